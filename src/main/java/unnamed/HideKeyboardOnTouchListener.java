/*
 * Touch listener that hides the soft keyboard when an input method is taking text and the defect
 * screen's window has a focused view, taking the service from the screen's owner context and the
 * window from its context, which must be an Activity.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syralio.homeEasy.handover.HandoverCreateDefect;

public class HideKeyboardOnTouchListener implements View.OnTouchListener {

    public final HandoverCreateDefect defect;

    public HideKeyboardOnTouchListener(HandoverCreateDefect defect) {
        this.defect = defect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        InputMethodManager imm = (InputMethodManager) HandoverCreateDefect.getOwnerContext(defect).getSystemService(Context.INPUT_METHOD_SERVICE);

        if(imm.isAcceptingText()){
            if(((Activity)defect.context).getWindow().getCurrentFocus() != null){
                imm.hideSoftInputFromWindow(((Activity)defect.context).getWindow().getCurrentFocus().getWindowToken(), 0);

            }
        }
        // Returning false leaves the touch unconsumed, so the touched view still handles it as
        // usual.
        return false;
    }
}
