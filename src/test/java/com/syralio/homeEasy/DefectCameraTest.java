package com.syralio.homeEasy;

import static com.syralio.homeEasy.DefectCreateTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.hardware.camera2.*;
import android.media.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.*;

import androidx.core.content.FileProvider;

import com.syralio.homeEasy.handover.HandoverCreateDefect;
import com.syralio.homeEasy.util.TextureCamera2Activity;

import java.io.*;
import java.nio.ByteBuffer;
import java.util.Map;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import unnamed.vc;

/** A photo taken on the camera page and drawn on comes back to the create page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {DefectCameraTest.Session.class, DefectCameraTest.JpegReader.class})
public class DefectCameraTest {
    /** The colour the camera sees. */
    static final int SCENE = Color.GREEN;
    @Rule
    public StubServerRule stub = new StubServerRule();
    final Context app = RuntimeEnvironment.getApplication();
    File output;

    @Before
    public void cameras() {
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        for (int facing = 0; facing < 2; facing++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            // The front camera comes first.
            shadowOf(app.getSystemService(CameraManager.class)).addCamera(String.valueOf(1 - facing), camera);
        }
        shadowOf((android.app.Application) app).grantPermissions(PERMISSIONS);
    }

    @Test
    public void aPhotoTakenAndDrawnOnComesBackToTheCreatePage() throws Exception {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain());
        page.photoIcon.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult take = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, take.requestCode);
        assertEquals(page.photoUri, take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        TextureCamera2Activity camera = openCamera(take.intent);
        assertEquals("the back camera", "0", camera.cameraProxy.mCameraDevice.getId());
        assertTrue(camera.cameraProxy.mPreviewRunning);
        takePicture(camera);
        assertEquals(View.VISIBLE, camera.confirmView.getVisibility());
        assertEquals(SCENE, shot(camera, 5, 5));
        camera.editIv.performClick();
        stroke(camera, 100);
        assertEquals(Color.RED, shot(camera, 160, 100));

        camera.confirmView.performClick();
        AppDriver.waitUntil("the camera page to finish", camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        byte[] png;
        try (InputStream in = app.getContentResolver().openInputStream(page.photoUri)) {
            png = in.readAllBytes();
        }
        assertEquals("PNG", new String(png, 1, 3));

        shadowOf(page).receiveResult(take.intent, Activity.RESULT_OK, null);
        Bitmap slot = slotPhoto(page);
        assertEquals(BitmapFactory.decodeByteArray(png, 0, png.length).getWidth() / 2, slot.getWidth());
        assertNear(Color.RED, slot.getPixel(80, 50));
        assertNear(SCENE, slot.getPixel(80, 100));
    }

    @Test
    public void editSwitchesDrawAndTextUndoHidesTheLastStrokeAndCancelReturnsToThePreview() throws Exception {
        TextureCamera2Activity camera = openCamera(cameraIntent());
        takePicture(camera);
        assertFalse("the preview holds", camera.cameraProxy.mPreviewRunning);
        assertEquals(vc.TEXT, camera.drawView.getDrawingMode());
        stroke(camera, 50);
        assertEquals("no stroke in text mode", SCENE, shot(camera, 160, 50));
        camera.editIv.performClick();
        stroke(camera, 100);
        stroke(camera, 200);
        camera.undoIv.performClick();
        assertEquals(Color.RED, shot(camera, 160, 100));
        assertEquals(SCENE, shot(camera, 160, 200));
        camera.undoIv.performClick();
        camera.undoIv.performClick();
        assertEquals(SCENE, shot(camera, 160, 100));
        camera.editIv.performClick();
        stroke(camera, 300);
        assertEquals("text mode again", SCENE, shot(camera, 160, 300));
        camera.editIv.performClick();
        stroke(camera, 300);
        assertEquals(Color.RED, shot(camera, 160, 300));

        camera.cancelView.performClick();
        settle(camera);
        assertTrue("the preview runs", camera.cameraProxy.mPreviewRunning);
        assertEquals(View.INVISIBLE, camera.drawView.getVisibility());
        takePicture(camera);
        assertEquals("the drawing is cleared", SCENE, shot(camera, 160, 300));
        assertEquals(vc.TEXT, camera.drawView.getDrawingMode());
    }

    @Test
    public void closeAndBackDeleteTheOutput() throws Exception {
        TextureCamera2Activity camera = openCamera(cameraIntent());
        camera.closeIv.performClick();
        assertTrue(camera.isFinishing());
        assertFalse(output.exists());
        assertNull("the camera is released", camera.cameraProxy.mCameraDevice);

        camera = openCamera(cameraIntent());
        takePicture(camera);
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        assertFalse(output.exists());
    }

    /** What the create page sends: a new file in the app's cache, shared through its FileProvider. */
    Intent cameraIntent() throws IOException {
        File dir = new File(app.getExternalCacheDir(), "homeEasy");
        dir.mkdirs();
        output = File.createTempFile("defect_img", ".jpg", dir);
        Uri uri = FileProvider.getUriForFile(app, "com.syralio.homeEasy.fileProvider", output);
        return new Intent(app, TextureCamera2Activity.class).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /** Starts the page; its preview's surface comes as on a device (Robolectric gives none). */
    static TextureCamera2Activity openCamera(Intent intent) {
        TextureCamera2Activity camera = Robolectric.buildActivity(TextureCamera2Activity.class, intent).setup().get();
        camera.cameraView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 470);
        settle(camera);
        return camera;
    }

    static void takePicture(TextureCamera2Activity camera) {
        camera.takePictureIv.performClick();
        settle(camera);
    }

    /** Runs the main looper and the camera thread until both are idle. */
    static void settle(TextureCamera2Activity camera) {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (camera.cameraProxy.mBackgroundHandler != null) {
                shadowOf(camera.cameraProxy.mBackgroundHandler.getLooper()).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn across the drawing view at height y. */
    static void stroke(TextureCamera2Activity camera, float y) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            camera.drawView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10 + 140 * action, y, 0));
        }
    }

    /** The pixel the drawing view shows: the picture with the strokes over it. */
    static int shot(TextureCamera2Activity camera, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(camera.drawView.getWidth(), camera.drawView.getHeight(), Bitmap.Config.ARGB_8888);
        camera.drawView.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Robolectric's capture session fakes no abortCaptures; here a capture exposes a frame to its targets. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Implementation
        protected void abortCaptures() {
        }

        @Implementation
        @Override
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, android.os.Handler handler) {
            for (Surface target : request.getTargets()) {
                target.unlockCanvasAndPost(target.lockCanvas(null));
            }
            return 1;
        }
    }

    /** Robolectric's image reader reads no JPEG out of a frame: here its latest image is the scene as JPEG. */
    @Implements(value = ImageReader.class, isInAndroidSdk = false, callNativeMethodsByDefault = true)
    public static class JpegReader extends ShadowNativeImageReader {
        @Implementation
        protected Image acquireLatestImage() {
            ImageReader reader = ReflectionHelpers.getField(this, "realImageReader");
            Bitmap scene = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
            scene.eraseColor(SCENE);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            Image.Plane plane = new Image.Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg.toByteArray()); }
            };
            return new Image() {
                public int getFormat() { return ImageFormat.JPEG; }
                public int getWidth() { return reader.getWidth(); }
                public int getHeight() { return reader.getHeight(); }
                public long getTimestamp() { return 0; }
                public int getTransform() { return 0; }
                public int getScalingMode() { return 0; }
                public Image.Plane[] getPlanes() { return new Image.Plane[]{plane}; }
                public void close() { }
            };
        }
    }
}
