package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter's sections by tag, kept in the order of `keys`.
 */
public class IndexedMap {
    public List<String> keys = new ArrayList<String>();
    public Map<String, SectionAdapter> map = new HashMap<String, SectionAdapter>();

    public int size() {
        return keys.size();
    }

    public SectionAdapter get(int index) {
        return map.get(keys.get(index));
    }

    public void clear() {
        keys.clear();
        map.clear();
    }
}
