package unnamed;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the panel's header row (icon and title) once its list has slid in.
 */
public class PanelAnimationListener implements Animation.AnimationListener {
    public final HandoverDefectPanel panel;

    public PanelAnimationListener(HandoverDefectPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.iconView.setVisibility(View.VISIBLE);
        panel.titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
