/*
 * Runs a camera preview, takes a still photo, and lets the user annotate it before it is written
 * to the uri passed in MediaStore.EXTRA_OUTPUT. Tapping the shutter registers
 * imageAvailableListener and issues a still capture; the listener decodes the image, sets it as
 * the DrawView background and switches the toolbar to review mode. Confirm snapshots the DrawView
 * into SaveImageTask, which writes PNG bytes, sets RESULT_OK and finishes. Cancel returns to
 * preview. Close, back, and destroying the activity before a save completes all delete the content
 * at the output uri. The static outputUri, the saved flag and saveTask are the state these paths
 * share.
 */
package com.syralio.homeEasy.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.byox.drawview.views.DrawView;
import com.syralio.homeEasy.R;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

import unnamed.DefectReportUtil;
import unnamed.LayoutUtils;
import unnamed.BitmapUtils;
import unnamed.PhotoDrawViewListener;
import unnamed.ImageUtils;
import unnamed.Camera2Proxy;
import unnamed.PictureCaptureCallback;
import unnamed.DrawMove;
import unnamed.DrawingMode;

/**
 * Takes a picture with the camera, lets the user draw on it and saves the result to the output uri.
 */
public class TextureCamera2Activity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "TextureCameraActivity";
    /**
     * Static, so every instance and SaveImageTask read the value from the most recent onCreate; it
     * is null when the intent had no EXTRA_OUTPUT.
     */
    public static Uri outputUri = null;
    /**
     * Set only in SaveImageTask.onPostExecute; onDestroy deletes the output unless this is true.
     */
    public boolean saved = false;
    // views
    public ImageView closeIv;
    public ImageView editIv;
    public ImageView undoIv;
    public ImageView takePictureIv;
    /**
     * Non-null from the first confirm tap until cancel, so repeated confirm taps start only one
     * save.
     */
    public AsyncTask<Object, Object, Object> saveTask;
    public Camera2TextureView cameraView;
    public DrawView drawView;
    public Bitmap resultBitmap;


    public TextView confirmView, cancelView;
    public Camera2Proxy cameraProxy;

    /**
     * Registered with a null handler from onClick, which runs on the main thread, so this callback
     * also runs there and may touch views directly.
     */
    public ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Log.d(TAG, "onImageAvailable");
            // Switches to review mode: hides the shutter and stops preview frames while the photo
            // is shown.
            takePictureIv.setVisibility(View.INVISIBLE);
            cameraView.previewEnabled = false;
            confirmView.setVisibility(View.VISIBLE);
            cancelView.setVisibility(View.VISIBLE);
            editIv.setVisibility(View.VISIBLE);
            undoIv.setVisibility(View.VISIBLE);

            Image image = reader.acquireLatestImage();
            // The first plane is treated as encoded image bytes, which BitmapFactory decodes; the
            // whole buffer capacity is copied.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.capacity()];
            buffer.get(bytes);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, BitmapUtils.decodeOptions());
            resultBitmap = ImageUtils.adjustBitmap(bmp, cameraProxy.mRotation, false, true);

            // show result image
            ViewGroup.LayoutParams layoutParams = drawView.getLayoutParams();
            // Sizing the DrawView to the camera view's ratio dimensions makes the photo background
            // occupy the same area as the preview.
            layoutParams.width = cameraView.getRatioWidth();
            layoutParams.height = cameraView.getRatioHeight();
            drawView.setLayoutParams(layoutParams);
            drawView.requestLayout();

            BitmapDrawable resultDrawable = new BitmapDrawable(TextureCamera2Activity.this.getResources(), resultBitmap);
            drawView.setVisibility(View.VISIBLE);
            drawView.setBackground(resultDrawable);

            // Closed only after the bytes are copied, because the buffer belongs to the Image and
            // is invalid once it is closed.
            image.close();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        setContentView(R.layout.activity_texture_camera2);

        closeIv = findViewById(R.id.toolbar_close_iv);
        closeIv.setOnClickListener(this);
        editIv = findViewById(R.id.toolbar_edit_iv);
        editIv.setOnClickListener(this);
        // Edit and undo only apply to a captured photo, so they stay hidden until onImageAvailable
        // shows them.
        editIv.setVisibility(View.INVISIBLE);
        undoIv = findViewById(R.id.toolbar_undo_iv);
        undoIv.setOnClickListener(this);
        undoIv.setVisibility(View.INVISIBLE);
        takePictureIv = findViewById(R.id.take_picture_iv);
        takePictureIv.setOnClickListener(this);
        // Fades the shutter while it is pressed; returning false leaves the event unconsumed, so
        // the click listener still fires.
        takePictureIv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        v.setAlpha(0.0f);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1.0f);
                    default:
                        break;
                }
                return false;
            }
        });


        confirmView = findViewById(R.id.confirm_iv);
        confirmView.setText(getString(R.string.confirm));
        confirmView.setTextColor(Color.WHITE);
        confirmView.setOnClickListener(this);
        confirmView.setVisibility(View.INVISIBLE);
        confirmView.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));


        cancelView = findViewById(R.id.cancel_iv);
        cancelView.setText(getString(R.string.cancel));
        cancelView.setTextColor(Color.WHITE);
        cancelView.setOnClickListener(this);
        cancelView.setVisibility(View.INVISIBLE);
        cancelView.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));

        cameraView = findViewById(R.id.camera_view);
        cameraProxy = cameraView.getCameraProxy();

        drawView = findViewById(R.id.draw_view);
        // text mode, red drawing color, drawing width 10
        drawView.drawingMode = DrawingMode.TEXT;
        drawView.drawColor = Color.RED;
        drawView.drawWidth = 10;
        drawView.setVisibility(View.INVISIBLE);
        drawView.setOnDrawViewListener(new PhotoDrawViewListener(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preview is re-enabled only if the proxy already built a preview request, that is, once
        // the camera has been set up.
        if (cameraView != null && cameraProxy != null) {
            if (cameraProxy.mPreviewRequest != null) {
                cameraView.previewEnabled = true;
            }
        }
    }

    public final void deleteOutputUri() {
        // Skips null and Uri.EMPTY so ContentResolver.delete is only called on a real target.
        if (outputUri != null && !outputUri.equals(Uri.EMPTY)) {
            getContentResolver().delete(outputUri, null, null);
        }
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        if(!saved) {
            deleteOutputUri();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            deleteOutputUri();
        }
        super.onKeyDown(keyCode, event);
        // The back key is always reported as handled after super runs, and the output is deleted
        // first.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_close_iv:
                // Releases the camera before finish() so the device is freed even though no result
                // is set.
                deleteOutputUri();
                cameraProxy.release();
                finish();
                break;
            case R.id.toolbar_edit_iv:
                if (drawView != null) {
                    // Toggles between TEXT and DRAW; the round red background on the edit icon
                    // marks DRAW mode, and a transparent one marks TEXT mode.
                    if (drawView.getDrawingMode() == DrawingMode.TEXT) {
                        GradientDrawable colorDrawable = new GradientDrawable();
                        colorDrawable.setColor(Color.RED);
                        colorDrawable.setCornerRadius(360);
                        drawView.drawingMode = DrawingMode.DRAW;
                        editIv.setBackground(colorDrawable);
                    } else {
                        drawView.drawingMode = DrawingMode.TEXT;
                        editIv.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
                break;
            case R.id.toolbar_undo_iv:
                if (drawView != null) {
                    // step back in the drawing history
                    if (drawView.historyIndex > -1 && drawView.drawMoves.size() > 0) {
                        drawView.historyIndex--;
                    }
                    drawView.invalidate();
                }
                break;
            case R.id.take_picture_iv: {
                // The listener is attached on every shutter tap, so the next image the reader
                // produces is routed to onImageAvailable.
                ImageReader imageReader = cameraProxy.mImageReader;
                if (imageReader == null) {
                    Log.w("Camera2Proxy", "setImageAvailableListener: mImageReader is null");
                } else {
                    imageReader.setOnImageAvailableListener(imageAvailableListener, null);
                }
                try {
                    // Without an open camera device the tap does nothing and the UI stays in
                    // preview.
                    if (cameraProxy.mCameraDevice != null) {
                        CaptureRequest.Builder captureBuilder =
                                cameraProxy.mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                        captureBuilder.addTarget(cameraProxy.mImageReader.getSurface());
                        captureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        // The JPEG orientation is derived from the current device orientation
                        // through the proxy.
                        captureBuilder.set(CaptureRequest.JPEG_ORIENTATION,
                                cameraProxy.getJpegOrientation(cameraProxy.mDeviceOrientation));
                        // use the same crop region as the preview
                        Rect cropRegion = cameraProxy.mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION);
                        if (cropRegion != null) {
                            captureBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
                        }
                        // Stopping the repeating preview and aborting in-flight requests clears
                        // the session queue so the still capture is processed next.
                        cameraProxy.mCaptureSession.stopRepeating();
                        cameraProxy.mCaptureSession.abortCaptures();
                        long captureStartTime = System.currentTimeMillis();
                        // Capture callbacks run on the proxy's background handler; the picture
                        // itself arrives through imageAvailableListener.
                        cameraProxy.mCaptureSession.capture(captureBuilder.build(),
                                new PictureCaptureCallback(cameraProxy, captureStartTime), cameraProxy.mBackgroundHandler);
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.confirm_iv:
                Log.d(TAG, "confirm save");
                if(saveTask == null) {
                    if (drawView != null) {
                        saveTask = new SaveImageTask();
                        // capture the draw view, photo background included, as a bitmap
                        drawView.setDrawingCacheEnabled(false);
                        drawView.setDrawingCacheEnabled(true);
                        // The bitmap is handed to the background thread, which recycles it after
                        // compressing.
                        saveTask.execute(drawView.getDrawingCache(true));
                    }
                }
                break;
            case R.id.cancel_iv:
                if(saveTask != null) {
                    // Clearing saveTask after cancelling lets a later confirm start a new save.
                    saveTask.cancel(true);
                    saveTask = null;
                }
                // Restores the preview toolbar: only the shutter is visible, and the edit icon
                // loses its DRAW marker.
                takePictureIv.setVisibility(View.VISIBLE);
                confirmView.setVisibility(View.INVISIBLE);
                editIv.setVisibility(View.INVISIBLE);
                editIv.setBackgroundColor(Color.TRANSPARENT);
                undoIv.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.INVISIBLE);
                drawView.setVisibility(View.INVISIBLE);
                // back to text mode and clear the drawing history
                drawView.drawingMode = DrawingMode.TEXT;
                List<DrawMove> drawMoves = drawView.drawMoves;
                if (drawMoves != null) {
                    drawMoves.clear();
                    // Resetting the history index together with clearing the list keeps undo's guard consistent.
                    drawView.historyIndex = -1;
                }
                drawView.invalidate();
                // Resumes preview frames that onImageAvailable stopped.
                cameraView.previewEnabled = true;
                break;
        }
    }

    public int dpToPx(int dp) {
        // Adds 0.5 before the int cast so a positive result rounds to the nearest pixel; for
        // example, 27.5 becomes 28 rather than 27.
        return (int) (DefectReportUtil.scaleForScreen(this, DefectReportUtil.screenDensity, dp) + 0.5);
    }

    public class SaveImageTask extends AsyncTask<Object, Object, Object> {

        @Override
        public Object doInBackground(Object... imgs) {
            Log.d(TAG, LayoutUtils.newBuilder("uriImg: ").append(outputUri).toString());
            // Expects exactly one argument, the DrawView snapshot passed in onClick.
            Bitmap img = (Bitmap) imgs[0];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value has no effect; the bitmap can be recycled once
            // its bytes are in the stream.
            img.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            img.recycle();
            ImageUtils.saveBytes(outputUri, byteArray);
            return null;
        }

        @Override
        public void onPostExecute(Object result) {
            // Runs on the main thread; saved is set before finish() so onDestroy keeps the written
            // file.
            saved = true;
            cameraProxy.release();
            setResult(RESULT_OK);
            finish();
        }
    }
}
