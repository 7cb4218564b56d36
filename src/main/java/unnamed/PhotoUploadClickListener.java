package unnamed;

import android.view.View;

import com.syralio.homeEasy.handover.HandoverCreateDefect;

/**
 * The photo slot: asks for the camera and storage permissions if needed, then offers the photo
 * sources.
 */
public class PhotoUploadClickListener implements View.OnClickListener {
    public final HandoverCreateDefect defect;

    public PhotoUploadClickListener(HandoverCreateDefect defect) {
        this.defect = defect;
    }

    @Override
    public void onClick(View v) {
        HandoverCreateDefect.ensurePermissions(defect);
    }
}
