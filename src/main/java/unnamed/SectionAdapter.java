package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a DefectSectionAdapter: a header row followed by its item rows. Subclasses give
 * the item count and bind the rows. An instance made with (adapter, section) is the adapter's
 * record of a section it holds.
 */
public class SectionAdapter {
    public SectionConfig config;
    public DefectSectionAdapter adapter;
    public SectionAdapter section;

    public SectionAdapter(SectionConfig config) {
        this.config = config;
    }

    public SectionAdapter(DefectSectionAdapter adapter, SectionAdapter section) {
        this.adapter = adapter;
        this.section = section;
        this.config = section.config;
    }

    /**
     * Item rows shown under the header.
     */
    public int getContentItemsTotal() {
        return 0;
    }

    /**
     * The header row plus the item rows.
     */
    public int getSectionItemsTotal() {
        return 1 + getContentItemsTotal();
    }

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new BatchHeaderHolder(view);
    }

    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new DefectItemHolder(view);
    }

    public void bindHeader(RecyclerView.ViewHolder holder) {
    }

    public void bindDefect(RecyclerView.ViewHolder holder, int pos) {
    }
}
