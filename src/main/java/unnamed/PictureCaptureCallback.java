package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.util.Log;

/**
 * Follows one still capture of TextureCamera2Activity. The picture itself arrives through the
 * image reader; a failed capture brings no picture, so the stopped preview is started again.
 */
public class PictureCaptureCallback extends CameraCaptureSession.CaptureCallback {

    private static final String TAG = "Camera2Proxy";

    private final Camera2Proxy cameraProxy;
    private final long captureStartTime;

    public PictureCaptureCallback(Camera2Proxy cameraProxy, long captureStartTime) {
        this.cameraProxy = cameraProxy;
        this.captureStartTime = captureStartTime;
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
        Log.d(TAG, "onCaptureCompleted, took " + (System.currentTimeMillis() - captureStartTime) + " ms");
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
        Log.w(TAG, "onCaptureFailed, reason: " + failure.getReason());
        cameraProxy.startPreview();
    }
}
