package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.syralio.homeEasy.handover.HandoverCreateDefect;

/**
 * The remarks input sits inside the page's ScrollView: while a finger is on it, the ScrollView
 * must not take the gesture, so the input's own text can scroll. The touch then goes on to the
 * input as usual.
 */
public class DescriptionTouchListener implements View.OnTouchListener {
    public final HandoverCreateDefect defect;

    public DescriptionTouchListener(HandoverCreateDefect defect) {
        this.defect = defect;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == defect.descriptionInput.getId()) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }
}
