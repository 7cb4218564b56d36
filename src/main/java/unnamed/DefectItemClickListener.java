package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.handover.HandoverCreateDefect;
import com.syralio.homeEasy.handover.object.HandoverDefectItemObject;

/**
 * A tap on a row of a HandoverDefectPanel: the entry becomes the selection of the panel's level
 * (mode 1 location, 2 category, 3 items, 4 defect) and its name is shown. A new category clears
 * the items and defect below it and binds the items selector to its children; a new item clears
 * the defect and binds the defect selector to its children. The panel then slides out.
 */
public class DefectItemClickListener implements AdapterView.OnItemClickListener {
    public final HandoverDefectPanel panel;
    public final HandoverCreateDefect act;
    public final RelativeLayout pane;

    public DefectItemClickListener(HandoverDefectPanel panel, HandoverCreateDefect act, RelativeLayout pane) {
        this.panel = panel;
        this.act = act;
        this.pane = pane;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HandoverDefectItemObject selected = panel.items.get(position);
        String name = selected.getLocalizedName();

        if (panel.mode == 1) {
            act.selectedLocation = selected;
            act.locationValue.setText(name);
        }
        else if (panel.mode == 2) {
            act.selectedType = selected;
            act.categoryValue.setText(name);

            act.selectedItem = new HandoverDefectItemObject();
            act.itemsValue.setText(act.getString(R.string.please_select));
            act.selectedDefect = new HandoverDefectItemObject();
            act.defectValue.setText(act.getString(R.string.please_select));
            act.defectIcon.setOnClickListener(new DefectItemsClickListener(act));

            act.bindSelector("C", selected.code);
        }
        else if (panel.mode == 3) {
            act.selectedItem = selected;
            act.itemsValue.setText(name);

            act.selectedDefect = new HandoverDefectItemObject();
            act.defectValue.setText(act.getString(R.string.please_select));

            act.bindSelector("D", selected.code);
        }
        else if (panel.mode == 4) {
            act.selectedDefect = selected;
            act.defectValue.setText(name);
        }

        if (!panel.hidden) {
            panel.hidden = true;
            panel.hide(pane);
        }
    }
}
