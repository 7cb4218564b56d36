package unnamed;

import android.content.DialogInterface;

/**
 * Button listener of the error dialogs (DefectReportUtil.createErrorDialog): the button only
 * closes the dialog.
 */
public class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
