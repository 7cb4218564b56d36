package unnamed;

import android.view.View;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;

public class AppointmentOptionListener implements View.OnClickListener {
    public final HandoverCreateDefectForm form;

    public AppointmentOptionListener(HandoverCreateDefectForm form) {
        this.form = form;
    }

    /**
     * Every click passes 3 (appointment) to selectAccessOption on the form given at construction.
     */
    @Override
    public void onClick(View view) {
        HandoverCreateDefectForm.selectAccessOption(this.form, 3);
    }
}
