package unnamed;

import android.view.View;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;

public class KeyCardOptionListener implements View.OnClickListener {
    public final HandoverCreateDefectForm form;

    public KeyCardOptionListener(HandoverCreateDefectForm form) {
        this.form = form;
    }

    /**
     * Every click passes 2 (key card) to selectAccessOption on the form given at construction.
     */
    @Override
    public void onClick(View view) {
        HandoverCreateDefectForm.selectAccessOption(this.form, 2);
    }
}
