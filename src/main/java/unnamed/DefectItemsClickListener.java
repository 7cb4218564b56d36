/*
 * Click handler that, through the owning Base activity, shows a prompt telling the user to select
 * handover items. The prompt joins two string resources, with a space between them only when the
 * language is English.
 */
package unnamed;

import android.view.View;

import com.syralio.homeEasy.R;
import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.handover.HandoverCreateDefect;

public class DefectItemsClickListener implements View.OnClickListener {
    public final HandoverCreateDefect defect;
    public DefectItemsClickListener(HandoverCreateDefect defect) {
        this.defect = defect;
    }

    @Override
    public void onClick(View v) {
        ((Base)HandoverCreateDefect.getOwnerContext(defect)).showMessage(defect.getString(R.string.please_select) +
                (DefectReportUtil.isEnglish() ? " " : "") +  defect.getString(R.string.handover_items));
    }
}
