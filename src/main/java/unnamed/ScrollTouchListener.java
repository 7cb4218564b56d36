package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.syralio.homeEasy.handover.HandoverCreateDefect;

/**
 * The page's content inside the ScrollView fills it, so touches on it do not reach the root
 * layout: a touch there hides the soft keyboard too. Returning false lets the touch carry on, so
 * clicks and scrolling still work.
 */
public class ScrollTouchListener implements View.OnTouchListener {
    public final HandoverCreateDefect defect;

    public ScrollTouchListener(HandoverCreateDefect defect) {
        this.defect = defect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) defect.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText() && ((Activity) defect.context).getWindow().getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(((Activity) defect.context).getWindow().getCurrentFocus().getWindowToken(), 0);
        }
        return false;
    }
}
