/*
 * Click handler that, on each click, reads DefectReportUtil.contactNum and dials it through the
 * host screen's context.
 */
package unnamed;

import android.view.View;

public class ButtonClickListener implements View.OnClickListener {
    public final HostScreen host;

    public ButtonClickListener(HostScreen host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        String number = DefectReportUtil.contactNum;
        DefectReportUtil.dial(host.requireContext(), number);
    }
}
