package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

/**
 * Hides the panel's header row as its list starts to slide out, and takes the overlay, header and
 * list off the pane once it is out.
 */
public class HidePanelAnimationListener implements Animation.AnimationListener {
    public final HandoverDefectPanel panel;
    public final RelativeLayout pane;

    public HidePanelAnimationListener(HandoverDefectPanel panel, RelativeLayout pane) {
        this.panel = panel;
        this.pane = pane;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.iconView.setVisibility(View.GONE);
        panel.titleView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Views are removed after the current draw pass, not inside it.
        pane.post(new Runnable() {
            @Override
            public void run() {
                pane.removeView(panel.listView);
                pane.removeView(panel.titleView);
                pane.removeView(panel.iconView);
                pane.removeView(panel.overlayButton);
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
