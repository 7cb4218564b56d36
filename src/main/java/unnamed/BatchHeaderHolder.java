/*
 * Finds the five views of a batch header row once, when the holder is built, so binding can set
 * them without any further lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralio.homeEasy.R;

/**
 * Views of a batch header row (layout batch_section_header).
 */
public class BatchHeaderHolder extends RecyclerView.ViewHolder {
    public View headerLayout;
    public TextView titleView;
    public TextView statusView;
    public ImageView dateIcon;
    public ImageView arrowIcon;

    /**
     * A field stays null if the inflated row lacks that id.
     */
    public BatchHeaderHolder(View view) {
        super(view);
        headerLayout = view.findViewById(R.id.headerLayout);
        titleView = view.findViewById(R.id.titleView);
        statusView = view.findViewById(R.id.statusView);
        dateIcon = view.findViewById(R.id.dateIcon);
        arrowIcon = view.findViewById(R.id.arrowIcon);
    }
}
