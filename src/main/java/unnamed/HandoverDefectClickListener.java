package unnamed;

import android.view.View;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;

public class HandoverDefectClickListener implements View.OnClickListener {
    public final HandoverCreateDefectForm form;

    public HandoverDefectClickListener(HandoverCreateDefectForm form) {
        this.form = form;
    }

    /**
     * Every click passes 1 to setTitleSelection on the form given at construction.
     */
    @Override
    public void onClick(View view) {
        HandoverCreateDefectForm.setTitleSelection(this.form, 1);
    }
}
