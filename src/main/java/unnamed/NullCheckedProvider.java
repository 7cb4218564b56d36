package unnamed;

public final class NullCheckedProvider implements TypedProvider {
    public static final NullCheckedProvider INSTANCE = new NullCheckedProvider();

    @Override
    public Object get() {
        Injectable injectable = Injectable.INSTANCE;
        DefectReportUtil.requireNonNull(injectable, "Cannot return null from a non-@Nullable @Provides method");
        return injectable;
    }
}
