/*
 * Cache flags as bit values; isCacheable is true only when neither bit is set, so 4 passes and 3
 * fails.
 */
package unnamed;

public enum CacheDirective
{
    NO_CACHE (1),
    NO_STORE (2);

    public final int bits;

    CacheDirective(int bits)
    {
        this.bits = bits;
    }

    public static boolean isCacheable(int value)
    {
        return (value & (NO_CACHE.bits | NO_STORE.bits)) == 0;
    }
}
