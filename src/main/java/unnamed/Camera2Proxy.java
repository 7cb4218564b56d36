package unnamed;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.util.Arrays;

/**
 * Opens the back camera with android.hardware.camera2 and streams its preview into the preview
 * view's SurfaceTexture. The session also holds a JPEG ImageReader, from which
 * TextureCamera2Activity takes the still picture.
 */
public class Camera2Proxy {

    private static final String TAG = "Camera2Proxy";
    /** Used when the camera lists no output sizes. */
    private static final Size DEFAULT_SIZE = new Size(1280, 960);
    /** The largest preview the camera2 guarantees for a preview stream. */
    private static final int MAX_PREVIEW_LONG = 1920;
    private static final int MAX_PREVIEW_SHORT = 1080;

    private final CameraManager mCameraManager;
    private final OrientationEventListener mOrientationEventListener;
    private String mCameraId;
    private CameraCharacteristics mCameraCharacteristics;
    private Size mPreviewSize;
    private SurfaceTexture mPreviewSurfaceTexture;
    private Surface mPreviewSurface;
    /** Runs from openCamera until release. */
    private volatile HandlerThread mBackgroundThread;

    public volatile CameraDevice mCameraDevice;
    public volatile CameraCaptureSession mCaptureSession;
    public CaptureRequest.Builder mPreviewRequestBuilder;
    /** Built once the session is configured; null until the preview can run. */
    public volatile CaptureRequest mPreviewRequest;
    public ImageReader mImageReader;
    /** Runs the camera callbacks. */
    public Handler mBackgroundHandler;
    /** How the device is held, in degrees (from the orientation sensor). */
    public volatile int mDeviceOrientation = 0;
    /**
     * Degrees the decoded picture must yet be turned by: none, since the still request asks the
     * camera for an upright JPEG through JPEG_ORIENTATION.
     */
    public int mRotation = 0;
    /** Whether the repeating preview request was last started (true) or stopped (false). */
    public volatile boolean mPreviewRunning = false;

    public Camera2Proxy(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mOrientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                mDeviceOrientation = orientation;
            }
        };
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            Log.d(TAG, "onOpened");
            if (mBackgroundThread == null) {
                // Released while it was opening.
                camera.close();
                return;
            }
            mCameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            Log.d(TAG, "onDisconnected");
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "Camera Open failed, error: " + error);
            camera.close();
            mCameraDevice = null;
        }
    };

    /** The preview is shown on this texture once the camera is open. */
    public void setPreviewSurface(SurfaceTexture surfaceTexture) {
        mPreviewSurfaceTexture = surfaceTexture;
    }

    /** Size of the preview stream (landscape, as the sensor gives it); null before openCamera. */
    public Size getPreviewSize() {
        return mPreviewSize;
    }

    /** Opens the first back-facing camera; the preview starts when it is open. */
    public void openCamera() {
        if (mBackgroundThread != null) {
            return;
        }
        startBackgroundThread();
        mOrientationEventListener.enable();
        try {
            String[] ids = mCameraManager.getCameraIdList();
            for (String id : ids) {
                Integer facing = mCameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    mCameraId = id;
                    break;
                }
            }
            if (mCameraId == null) {
                Log.w(TAG, "openCamera: no back camera");
                return;
            }
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(mCameraId);
            Size pictureSize = chooseSizes();
            mImageReader = ImageReader.newInstance(pictureSize.getWidth(), pictureSize.getHeight(), ImageFormat.JPEG, 2);
            mCameraManager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera failed", e);
        }
    }

    /**
     * Picks the largest JPEG size for the still, and for the preview the largest stream of the
     * same shape that a preview may have. Returns the still's size.
     */
    private Size chooseSizes() {
        StreamConfigurationMap map = mCameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] jpegSizes = map == null ? null : map.getOutputSizes(ImageFormat.JPEG);
        Size[] previewSizes = map == null ? null : map.getOutputSizes(SurfaceTexture.class);
        Size pictureSize = DEFAULT_SIZE;
        if (jpegSizes != null && jpegSizes.length > 0) {
            pictureSize = jpegSizes[0];
            for (Size size : jpegSizes) {
                if ((long) size.getWidth() * size.getHeight() > (long) pictureSize.getWidth() * pictureSize.getHeight()) {
                    pictureSize = size;
                }
            }
        }
        mPreviewSize = null;
        if (previewSizes != null) {
            for (Size size : previewSizes) {
                int longSide = Math.max(size.getWidth(), size.getHeight());
                int shortSide = Math.min(size.getWidth(), size.getHeight());
                boolean sameShape = (long) size.getWidth() * pictureSize.getHeight()
                        == (long) size.getHeight() * pictureSize.getWidth();
                if (sameShape && longSide <= MAX_PREVIEW_LONG && shortSide <= MAX_PREVIEW_SHORT
                        && (mPreviewSize == null || size.getWidth() > mPreviewSize.getWidth())) {
                    mPreviewSize = size;
                }
            }
            if (mPreviewSize == null && previewSizes.length > 0) {
                mPreviewSize = previewSizes[0];
            }
        }
        if (mPreviewSize == null) {
            mPreviewSize = pictureSize;
        }
        Log.d(TAG, "picture size: " + pictureSize + ", preview size: " + mPreviewSize);
        return pictureSize;
    }

    private void createPreviewSession() {
        if (mCameraDevice == null || mPreviewSurfaceTexture == null) {
            return;
        }
        try {
            mPreviewSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            mPreviewSurface = new Surface(mPreviewSurfaceTexture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(mPreviewSurface);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mCameraDevice.createCaptureSession(Arrays.asList(mPreviewSurface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            mPreviewRequest = mPreviewRequestBuilder.build();
                            startPreview();
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "ConfigureFailed. session: " + session);
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "createPreviewSession failed", e);
        }
    }

    /** Repeats the preview request, so the preview view shows the live picture. */
    public void startPreview() {
        if (mCaptureSession == null || mPreviewRequest == null) {
            return;
        }
        try {
            mCaptureSession.setRepeatingRequest(mPreviewRequest, null, mBackgroundHandler);
            mPreviewRunning = true;
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "startPreview failed", e);
        }
    }

    /** Stops the preview request; the preview view keeps its last frame. */
    public void stopPreview() {
        if (mCaptureSession == null) {
            return;
        }
        try {
            mCaptureSession.stopRepeating();
            mPreviewRunning = false;
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "stopPreview failed", e);
        }
    }

    /**
     * The JPEG orientation that makes the still upright for a device held at deviceOrientation
     * degrees: the sensor's own orientation plus the device's, rounded to a quarter turn.
     */
    public int getJpegOrientation(int deviceOrientation) {
        if (deviceOrientation == OrientationEventListener.ORIENTATION_UNKNOWN || mCameraCharacteristics == null) {
            return 0;
        }
        Integer sensor = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        int sensorOrientation = sensor == null ? 0 : sensor;
        deviceOrientation = (deviceOrientation + 45) / 90 * 90;
        Integer facing = mCameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
            deviceOrientation = -deviceOrientation;
        }
        return (sensorOrientation + deviceOrientation + 360) % 360;
    }

    /** Closes the session, the camera and the image reader, and stops the camera thread. */
    public void release() {
        Log.d(TAG, "release");
        mOrientationEventListener.disable();
        mPreviewRunning = false;
        mPreviewRequest = null;
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        stopBackgroundThread();
    }

    private void startBackgroundThread() {
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("CameraBackground");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
            } catch (InterruptedException e) {
                Log.e(TAG, "stopBackgroundThread", e);
            }
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }
}
