/*
 * Holds the views of one defect row, found by id once when the holder is made, so binding a
 * recycled row reuses them instead of searching the layout again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralio.homeEasy.R;

/**
 * Views of one defect row (layout batch_section_item).
 */
public class DefectItemHolder extends RecyclerView.ViewHolder {
    public View itemLayout;
    public TextView titleView;
    public TextView statusView;
    public ImageView photoView;
    public ImageView arrowView;
    public ImageView statusIcon;
    public View topDivider;
    public View bottomDivider;

    /**
     * Each lookup gives null when the inflated layout has no view with that id, so binding code
     * must not assume every field is set.
     */
    public DefectItemHolder(View view) {
        super(view);
        itemLayout = view.findViewById(R.id.itemLayout);
        titleView = view.findViewById(R.id.titleView);
        statusView = view.findViewById(R.id.statusView);
        photoView = view.findViewById(R.id.photoView);
        arrowView = view.findViewById(R.id.arrowView);
        statusIcon = view.findViewById(R.id.statusIcon);
        topDivider = view.findViewById(R.id.topDivider);
        bottomDivider = view.findViewById(R.id.bottomDivider);
    }
}
