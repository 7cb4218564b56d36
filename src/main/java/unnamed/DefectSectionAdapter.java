/*
 * Flattens an ordered set of sections into one RecyclerView list. Each section's
 * getSectionItemsTotal counts its header row plus its item rows. The methods below walk the
 * sections in order and add up those counts to find which section owns a position. A view type
 * packs the section, by its number block, together with the row kind, by the offset within that
 * block.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

/**
 * The defect list: its sections in order, each a header row followed by its item rows. Every
 * section reserves a block of VIEW_TYPE_QTY view type numbers, starting at its number in
 * sectionViewTypeNumbers; the header takes the first of the block and the items the third.
 */
public class DefectSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Width of each section's view type block, so offsets 0 to 5 belong to one section. If two
     * sections' blocks overlap, onCreateViewHolder picks the first matching section in order.
     */
    public static final int VIEW_TYPE_QTY = 6;
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_ITEM = 2;

    public IndexedMap sections = new IndexedMap();
    /**
     * Every key in sections needs an entry here. The lookups unbox the value, so a missing tag
     * throws NullPointerException.
     */
    public Map<String, Integer> sectionViewTypeNumbers = new HashMap<String, Integer>();
    public Map<SectionAdapter, SectionAdapter> sectionAdapters = new HashMap<SectionAdapter, SectionAdapter>();
    public int viewTypeCount = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        for (String tag : sections.keys) {
            int first = sectionViewTypeNumbers.get(tag);
            // Any offset other than the header's inflates the item layout, although
            // getItemViewType only produces offset 0 or 2.
            if (viewType >= first && viewType < first + VIEW_TYPE_QTY) {
                SectionAdapter section = sections.map.get(tag);
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType - first == VIEW_TYPE_HEADER) {
                    View view = inflater.inflate(section.config.headerResourceId, parent, false);
                    return section.getHeaderViewHolder(view);
                }
                View view = inflater.inflate(section.config.itemResourceId, parent, false);
                return section.getItemViewHolder(view);
            }
        }
        throw new IllegalArgumentException("Invalid viewType: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            SectionAdapter section = sections.get(i);
            int count = section.getSectionItemsTotal();
            // Example: sections of 3 and 2 rows. Position 4 passes the first section (start
            // becomes 3) and falls in the second. It is not that section's start, so it binds item
            // index 4 - 3 - 1 = 0.
            if (position < start + count) {
                if (position == start) {
                    section.bindHeader(holder);
                } else {
                    section.bindDefect(holder, position - start - 1);
                }
                return;
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("Invalid position: " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            SectionAdapter section = sections.get(i);
            int count = section.getSectionItemsTotal();
            if (position < start + count) {
                int first = sectionViewTypeNumbers.get(sections.keys.get(i));
                // In that example, with blocks at 0 and 6, position 4 gives 6 + 2 = 8.
                // onCreateViewHolder maps 8 back to the second section's item layout.
                return first + (position == start ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM);
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("Invalid position: " + position);
    }

    @Override
    public int getItemCount() {
        // Headers are included, since each section's total counts its header row.
        int count = 0;
        for (int i = 0; i < sections.size(); i++) {
            count += sections.get(i).getSectionItemsTotal();
        }
        return count;
    }
}
