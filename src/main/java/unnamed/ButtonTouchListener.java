package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The dimming overlay of a HandoverDefectPanel: a touch on it (outside the list) slides the panel
 * out. The touch is consumed, so it does not reach the page under the overlay.
 */
public class ButtonTouchListener implements View.OnTouchListener {
    public final HandoverDefectPanel panel;
    public final RelativeLayout pane;

    public ButtonTouchListener(HandoverDefectPanel panel, RelativeLayout pane) {
        this.panel = panel;
        this.pane = pane;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the first touch hides it; the rest of the gesture finds it already hiding.
        if (!panel.hidden) {
            panel.hidden = true;
            panel.hide(pane);
        }
        return true;
    }
}
