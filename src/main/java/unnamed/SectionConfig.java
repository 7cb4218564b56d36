package unnamed;

/**
 * Layouts of one list section: the header row and the item rows.
 */
public class SectionConfig {
    public final int itemResourceId;
    public final int headerResourceId;

    public SectionConfig(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static class Builder {
        public int itemResourceId;
        public int headerResourceId;

        public Builder() {
        }
    }
}
