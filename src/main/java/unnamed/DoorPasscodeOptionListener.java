package unnamed;

import android.view.View;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;

public class DoorPasscodeOptionListener implements View.OnClickListener {
    public final HandoverCreateDefectForm form;

    public DoorPasscodeOptionListener(HandoverCreateDefectForm form) {
        this.form = form;
    }

    /**
     * Every click passes 1 (door passcode) to selectAccessOption on the form given at construction.
     */
    @Override
    public void onClick(View view) {
        HandoverCreateDefectForm.selectAccessOption(this.form, 1);
    }
}
