package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Click listener of the edit texts made by DefectReportUtil.createEditText: a tap focuses the
 * field and brings up the soft keyboard, also when the field already had the focus and the
 * keyboard was hidden since.
 */
public class EditTextClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        v.requestFocus();
        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
