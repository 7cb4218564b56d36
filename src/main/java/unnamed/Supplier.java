package unnamed;

public interface Supplier
{
    /**
     * Gets a result.
     *
     * @return a result
     */
    Object get();
}
