/*
 * Base for key/value pairs: the key is stored and returned directly, while subclasses supply
 * getValue, which toString prints as key=value.
 */
package unnamed;

public abstract class KeyValueEntry {
    public Object key;
    public Object value;

    public KeyValueEntry(Object key, Object value)
    {
        this.key = key;
        this.value = value;
    }

    public Object getKey()
    {
        return key;
    }
    public abstract Object getValue();

    @Override public String toString() { return key + "=" + getValue(); }
}
