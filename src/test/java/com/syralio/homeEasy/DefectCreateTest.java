/*
 * Robolectric tests of defect creation. Each test logs in through AppDriver against the stub
 * server, opens the create page with openCreate, fills the four lookup rows with pick or save, and
 * reads the saved HoDefect rows back with stored(). Camera tests open TextureCamera2Activity on a
 * FileProvider output file and hand it a surface. The Session and JpegImage shadows make a capture
 * yield a JPEG of the SCENE colour, and settle pumps the main and camera loopers between steps.
 * Reminder tests run job 1102 through runReminder. Tests change the static AppConfig fields and
 * share the output field with cameraIntent.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.*;
import android.media.*;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import androidx.core.content.FileProvider;

import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.handover.*;
import com.syralio.homeEasy.util.TextureCamera2Activity;

import java.io.*;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import unnamed.*;

/** Creating a defect with its photo (from the library, or the camera with a drawing), saved as pending, and its reminders. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DefectCreateTest.Session.class, DefectCreateTest.JpegImage.class})
public class DefectCreateTest {
    // The order matters: the request is compared whole with assertArrayEquals, and the grant
    // results passed back are matched to these entries by index.
    static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    // A loopback address on port 1. Requests made while it is set fail, and the tests then wait
    // for the list's error or the internet error.
    static final String NO_SERVER = "http://127.0.0.1:1/qcsystem/horapp";
    // Each test's login, lookups and list are answered by this rule's server.
    @Rule
    public StubServerRule stub = new StubServerRule();
    final Context app = RuntimeEnvironment.getApplication();
    // Reminder job 1102 is read from and cancelled through this scheduler.
    final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    /** The colour the camera sees. */
    static final int SCENE = Color.GREEN;
    // Set by cameraIntent, so that the close and back tests can check the camera page deleted that
    // same file.
    File output;

    /** A front and a back camera. */
    @Before
    public void phone() {
        for (int facing = 0; facing < 2; facing++) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(app.getSystemService(CameraManager.class)).addCamera(String.valueOf(1 - facing), camera);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aDefectMadeFromTheListIsSavedAsPendingAndShownThere() {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain("owner1", "pass1"));
        page.descriptionInput.setText("Crack by the window");
        save(page, "Kitchen", "Wall", "Paint", "Stain");
        assertEquals(List.of("1001|LOC02|CAT01|ITM01|DEF02|Crack by the window|"), stored());
        // Saving schedules reminder job 1102 with a latency of 3600000 ms, which is one hour.
        assertEquals(3600000L, scheduler.getPendingJob(1102).getMinLatencyMillis());

        HandoverSubmitDefectSuccessful done = AppDriver.next(page, HandoverSubmitDefectSuccessful.class);
        done.reviewButton.performClick();
        View list = AppDriver.next(done, HandoverMain.class).getWindow().getDecorView();
        AppDriver.waitUntil("the defect in the list", () -> texts(list).contains("Kitchen, Wall"));
        // texts lists views in tree order, so the status label is the text just before the row's
        // "Kitchen, Wall".
        assertEquals("Pending submission", texts(list).get(texts(list).indexOf("Kitchen, Wall") - 1));
    }

    @Test
    public void eachPanelListsItsParentsChildrenAndSaveNeedsAllFour() {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain("owner1", "pass1"));
        // 75 characters typed come back as 70, so the input holds at most 70.
        page.descriptionInput.setText("x".repeat(75));
        assertEquals(70, page.descriptionInput.getText().length());
        page.itemsIcon.performClick();
        assertEquals("Please select Category", message());
        page.defectIcon.performClick();
        assertEquals("Please select Items", message());
        // Each entry holds the level the save prompt names, the name to pick, and the names its
        // panel must list given the picks above it.
        String[][] levels = {{"Location", "Bathroom", "[Living room, Kitchen, Bathroom, Master bedroom]"},
                {"Category", "Wall", "[Wall, Floor, Door and window]"}, {"Items", "Wall tiles", "[Paint, Wall tiles]"}, {"Defect", "Hollow tile", "[Hollow tile]"}};
        View[] rows = {page.locationIcon, page.categoryIcon, page.itemsIcon, page.defectIcon};
        // On each pass, save complains about the first level still unpicked, so the prompts run
        // Location, Category, Items, Defect in that order.
        for (int i = 0; i < 4; i++) {
            page.saveButton.performClick();
            assertEquals("Please select " + levels[i][0], message());
            assertEquals(levels[i][2], pick(page, rows[i], levels[i][1]).toString());
        }
        // Another category clears the item and defect below it.
        pick(page, page.categoryIcon, "Floor");
        assertEquals("Please select|Please select", page.itemsValue.getText() + "|" + page.defectValue.getText());
        page.defectIcon.performClick();
        assertEquals("Please select Items", message());
        // The nulls keep Bathroom and Floor, and only items and defect are picked again.
        save(page, null, null, "Timber floor", "Scratch");
        assertEquals(List.of("1001|LOC03|CAT02|ITM04|DEF05|" + "x".repeat(70) + "|"), stored());

        HandoverSubmitDefectSuccessful done = AppDriver.next(page, HandoverSubmitDefectSuccessful.class);
        done.createButton.performClick();
        // A new create page started from the success page comes with the last location, category
        // and item already chosen, but not the defect.
        HandoverCreateDefect again = AppDriver.next(done, HandoverCreateDefect.class);
        AppDriver.waitUntil("the lookup list", () -> again.locationIcon.hasOnClickListeners());
        assertEquals("Bathroom Floor Timber floor", again.locationValue.getText() + " " + again.categoryValue.getText() + " " + again.itemsValue.getText());
        again.saveButton.performClick();
        assertEquals("Please select Defect", message());
        assertEquals("[Scratch]", pick(again, again.defectIcon, "Scratch").toString());
        assertEquals("[Floor tiles, Timber floor]", pick(again, again.itemsIcon, "Floor tiles").toString());
    }

    @Test
    public void theLookupListIsKeptOnTheSameVersionOrNoAnswerAndReplacedByANewerOne() {
        // The server goes away right after the login, before the list has loaded any lookup rows.
        LoginActivity login = AppDriver.typeLogin("owner1", "pass1");
        // The login must finish against the real stub before the server is switched off, or the
        // login itself would fail.
        AppDriver.waitUntil("the login", () -> DefectReportUtil.memberId != null);
        String server = AppConfig.serverUrl;
        AppConfig.serverUrl = NO_SERVER;
        HandoverMain main = AppDriver.next(login, HandoverMain.class);
        AppDriver.waitUntil("the list's error", () -> message() != null);
        main.findViewById(R.id.btnCreateNewDefect).performClick();
        AppDriver.next(main, HandoverCreateDefect.class);
        AppDriver.waitUntil("the internet error", () -> app.getString(R.string.msg_internet_error).equals(message()));

        AppConfig.serverUrl = server;
        openCreate(main);
        // Once the lookup list has loaded, its version, 3, is kept in the "pref" preferences under
        // term_ho_ver.
        assertEquals(3, pref("term_ho_ver"));
        HandoverDefectDao dao = new HandoverDefectDao(app, 3);
        // Marks every local name with "Old ", so a list reloaded from the server shows plain names
        // again.
        dao.db.execSQL("UPDATE HoDefectItemsLookup SET name_en = 'Old ' || name_en");
        dao.close();
        // Clearing the flag makes the next create page ask again instead of taking the loaded list
        // as is.
        AppConfig.defectLookupLoaded = false;
        HandoverCreateDefect page = openCreate(main);
        // get(1) is the second listed location, Kitchen in the server's order, now "Old Kitchen"
        // because the same version 3 keeps the local rows.
        assertEquals("kept on version 3", "Old Kitchen", pick(page, page.locationIcon, "Old Kitchen").get(1));
        AppConfig.serverUrl = NO_SERVER;
        page = openCreate(main);
        assertEquals("kept with no answer", "Old Kitchen", pick(page, page.locationIcon, "Old Kitchen").get(1));

        AppConfig.serverUrl = server;
        AppConfig.defectLookupLoaded = false;
        // With version 2 stored, the server's 3 is newer, so the rows are replaced (20 of them)
        // and the pref is raised to 3.
        app.getSharedPreferences("pref", 0).edit().putInt("term_ho_ver", 2).commit();
        page = openCreate(main);
        assertEquals("replaced from version 2", "Kitchen", pick(page, page.locationIcon, "Kitchen").get(1));
        assertEquals(3, pref("term_ho_ver"));
        assertEquals(20, new HandoverDefectDao(app, 3).count());
    }

    @Test
    public void aPictureFromTheLibraryShowsRoundedAndIsSavedWithTheDefect() {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain("owner1", "pass1"));
        page.photoIcon.performClick();
        // Without the permissions, tapping the photo asks for both with request code 100.
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Discards any started activity recorded so far, so the next read at the settings step
        // finds only what the dialog's button starts.
        shadowOf(page).getNextStartedActivity();
        // Refused for good, the dialog offers the app's settings.
        page.onRequestPermissionsResult(100, PERMISSIONS, new int[]{-1, -1});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.without_camera_permission), shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work so the settings intent is started.
        idle(0);
        Intent settings = shadowOf(page).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.syralio.homeEasy", settings.getAction() + " " + settings.getData());

        shadowOf((Application) app).grantPermissions(PERMISSIONS);
        page.photoIcon.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("[Take Photo, Choose from Library, Cancel]", Arrays.toString(shadowOf(choice).getItems()));
        shadowOf(choice).clickOnItem(1);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/* 2", get.getAction() + " " + get.getType() + " " + chooser.requestCode);
        Uri picked = Uri.parse("content://media/external/images/media/77");
        // A 200x300 PNG is served for the picked URI, so the saved size can be traced: halved, it
        // gives the 100x150 checked at the end.
        Bitmap blue = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The count goes up when the picture's stream is opened and down when it is closed, so 0
        // at the end means every stream the page opened was closed.
        AtomicInteger open = new AtomicInteger();
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> {
            open.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    open.decrementAndGet();
                }
            };
        });
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = slotPhoto(page);
        assertTrue("the picked image in the slot", shown.getWidth() > 0 && shown.getHeight() > 0);

        // Take Photo, then the camera's close: the picture shown stays the one saved.
        page.photoIcon.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult take = shadowOf(page).getNextStartedActivityForResult();
        TextureCamera2Activity camera = openCamera(take.intent);
        camera.closeIv.performClick();
        // The camera page's own result code, from its close button, goes back to the create page
        // with no data.
        shadowOf(page).receiveResult(take.intent, shadowOf(camera).getResultCode(), null);

        save(page, "Kitchen", "Wall", "Paint", "Crack");
        assertEquals("streams of the picture left open", 0, open.get());
        // Field 6 of the stored row is the photo, as Base64 text.
        byte[] photo = Base64.decode(stored().get(0).split("\\|")[6], Base64.DEFAULT);
        Bitmap saved = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals("100x150", size(saved));
    }

    @Test
    public void aSavedDefectIsRemindedHourlyAtMostThreeTimesByANoticeOpeningTheApp() throws Exception {
        // With nothing saved, the first run posts no notice.
        DefectReportUtil.scheduleDefectJob(app);
        assertEquals("nothing pending, nothing posted", 0, runReminder().size());
        save(openCreate(AppDriver.loginToMain("owner1", "pass1")), "Kitchen", "Wall", "Paint", "Crack");
        // The notice is posted under id 1102 and opens StartActivity.
        Notification reminder = runReminder().getNotification(1102);
        assertEquals(app.getString(R.string.local_push_msg), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(com.syralio.homeEasy.activity.StartActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        // Run r of the loop is the (r+1)th run in all. min(r+1, 3) gives 2, 3, 3, so the fourth
        // run posts nothing new. After it the count is back to 0 and no job is pending.
        for (int run = 1; run <= 3; run++) {
            assertEquals(run, pref("prompt_count"));
            assertEquals("again in an hour", 3600000L, scheduler.getPendingJob(1102).getMinLatencyMillis());
            assertEquals("at most three", Math.min(run + 1, 3), runReminder().size());
        }
        assertEquals(0, pref("prompt_count"));
        assertNull(scheduler.getPendingJob(1102));
    }

    @Test
    public void aPhotoTakenAndDrawnOnComesBackToTheCreatePage() throws Exception {
        shadowOf((Application) app).grantPermissions(PERMISSIONS);
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain("owner1", "pass1"));
        page.photoIcon.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult take = shadowOf(page).getNextStartedActivityForResult();
        TextureCamera2Activity camera = openCamera(take.intent);
        assertEquals("the back camera", "0", camera.cameraProxy.mCameraDevice.getId());
        assertTrue(camera.cameraProxy.mPreviewRunning);
        takePicture(camera);
        assertPicture(camera);
        // The drawing view starts in TEXT mode, where touches leave no stroke; edit switches it to
        // drawing.
        camera.editIv.performClick();
        stroke(camera, 100);
        // One red stroke (ffff0000) whose bounds start at the height drawn, 100.
        assertEquals("[ffff0000 at 100]", strokes(camera).toString());

        camera.confirmView.performClick();
        AppDriver.waitUntil("the camera page to finish", camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        byte[] png = app.getContentResolver().openInputStream(page.captureUri).readAllBytes();
        // Bytes 1 to 3 of the PNG signature read "PNG", so the confirmed picture was written as
        // PNG, not JPEG, into the create page's captureUri.
        assertEquals("PNG", new String(png, 1, 3));
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(camera.drawView.getWidth() + "x" + camera.drawView.getHeight(), size(saved));

        shadowOf(page).receiveResult(take.intent, Activity.RESULT_OK, null);
        // The slot shows the picture at half its width and height.
        assertEquals(saved.getWidth() / 2 + "x" + saved.getHeight() / 2, size(slotPhoto(page)));
    }

    @Test
    public void editSwitchesDrawAndTextUndoHidesTheLastStrokeAndCancelReturnsToThePreview() throws Exception {
        TextureCamera2Activity camera = openCamera(cameraIntent());
        takePicture(camera);
        // After a capture the preview is stopped and the still shows under the drawing view.
        assertFalse("the preview holds", camera.cameraProxy.mPreviewRunning);
        assertEquals(DrawingMode.TEXT, camera.drawView.getDrawingMode());
        stroke(camera, 50);
        assertEquals("no stroke in text mode", List.of(), strokes(camera));
        camera.editIv.performClick();
        stroke(camera, 100);
        stroke(camera, 200);
        // Undo hides only the last stroke, the one at 200.
        camera.undoIv.performClick();
        assertEquals("[ffff0000 at 100]", strokes(camera).toString());
        camera.editIv.performClick();
        assertEquals(DrawingMode.TEXT, camera.drawView.getDrawingMode());

        // Cancel restarts the preview, hides the drawing view, and clears the strokes, as the next
        // capture shows.
        camera.cancelView.performClick();
        settle(camera);
        assertTrue("the preview runs", camera.cameraProxy.mPreviewRunning);
        assertEquals(View.INVISIBLE, camera.drawView.getVisibility());
        takePicture(camera);
        assertPicture(camera);
        assertEquals("the drawing is cleared", List.of(), strokes(camera));
    }

    @Test
    public void closeAndBackDeleteTheOutput() throws Exception {
        TextureCamera2Activity camera = openCamera(cameraIntent());
        // Closing before any capture still deletes the output file and releases the camera device.
        camera.closeIv.performClick();
        assertTrue(camera.isFinishing());
        assertFalse(output.exists());
        assertNull("the camera is released", camera.cameraProxy.mCameraDevice);

        camera = openCamera(cameraIntent());
        takePicture(camera);
        // A full back press, down then up, after a capture also finishes the page and deletes the
        // file.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
        assertFalse(output.exists());
    }

    /** As the create page sends it: a new file shared through the FileProvider. */
    Intent cameraIntent() throws IOException {
        File dir = new File(app.getExternalCacheDir(), "homeEasy");
        dir.mkdirs();
        output = File.createTempFile("defect_img", ".jpg", dir);
        Uri uri = FileProvider.getUriForFile(app, "com.syralio.homeEasy.fileProvider", output);
        return new Intent(app, TextureCamera2Activity.class).putExtra(MediaStore.EXTRA_OUTPUT, uri);
    }

    /** The preview's surface comes as on a device (Robolectric gives none). */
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

    /** The camera's picture, whole, under the drawing view. */
    static void assertPicture(TextureCamera2Activity camera) {
        assertEquals(View.VISIBLE, camera.drawView.getVisibility());
        Bitmap picture = ((BitmapDrawable) camera.drawView.getBackground()).getBitmap();
        // The still must be the size the image reader was set to, with no cropping or scaling.
        ImageReader reader = camera.cameraProxy.mImageReader;
        assertEquals(reader.getWidth() + "x" + reader.getHeight(), size(picture));
        assertNear(SCENE, picture.getPixel(5, 5));
    }

    /** The strokes drawn over the picture, as colour at height (default graphics record them, paint no pixels). */
    static List<String> strokes(TextureCamera2Activity camera) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(camera.drawView.getWidth(), camera.drawView.getHeight(), Bitmap.Config.ARGB_8888));
        camera.drawView.draw(canvas);
        List<String> strokes = new ArrayList<>();
        for (int i = 0; i < shadowOf(canvas).getPathPaintHistoryCount(); i++) {
            RectF box = new RectF();
            shadowOf(canvas).getDrawnPath(i).computeBounds(box, true);
            strokes.add(Integer.toHexString(shadowOf(canvas).getDrawnPathPaint(i).getColor()) + " at " + Math.round(box.top));
        }
        return strokes;
    }

    /** Robolectric's session fakes no abortCaptures nor frames: here a capture posts a frame to its targets. */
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

    /** Robolectric's image from a reader has no planes: here its one plane holds the scene as JPEG. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            Bitmap scene = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            scene.eraseColor(SCENE);
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            scene.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() { return 0; }
                public int getPixelStride() { return 0; }
                public ByteBuffer getBuffer() { return ByteBuffer.wrap(jpeg.toByteArray()); }
            }};
        }
    }

    /** Runs job 1102 as the system does when its time comes (no longer pending then). */
    ShadowNotificationManager runReminder() throws Exception {
        JobInfo job = scheduler.getPendingJob(1102);
        scheduler.cancel(1102);
        JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        ShadowJobService shadow = Shadow.extract(service);
        // The job counts on AsyncTask's serial executor, held busy here: the job is not done before its count.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        // With the executor blocked, the main looper idles and the job must still not be done. The
        // latch is released in finally, so a failed check does not leave the executor blocked.
        service.onStartJob(null);
        try {
            idle(0);
            assertFalse(shadow.getIsJobFinished());
        } finally {
            hold.countDown();
        }
        AppDriver.waitUntil("the reminder job", shadow::getIsJobFinished);
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    int pref(String key) {
        // -1 when the key was never written.
        return app.getSharedPreferences("pref", 0).getInt(key, -1);
    }

    static HandoverCreateDefect openCreate(HandoverMain main) {
        main.findViewById(R.id.btnCreateNewDefect).performClick();
        HandoverCreateDefect page = AppDriver.next(main, HandoverCreateDefect.class);
        // The location row gets its click listener only once the lookup list is ready, so the wait
        // holds until then.
        AppDriver.waitUntil("the lookup list", () -> page.locationIcon.hasOnClickListeners());
        return page;
    }

    /** Picks the names given (null: keeps that row) and saves. */
    static void save(HandoverCreateDefect page, String... names) {
        View[] rows = {page.locationIcon, page.categoryIcon, page.itemsIcon, page.defectIcon};
        for (int i = 0; i < 4; i++) {
            if (names[i] != null) {
                pick(page, rows[i], names[i]);
            }
        }
        page.saveButton.performClick();
    }

    /** Taps a row, picks the name in the panel that slides in; returns the names it lists. */
    static List<String> pick(HandoverCreateDefect page, View row, String name) {
        row.performClick();
        // 600 ms lets the panel slide in. The names are the first text of each adapter view, and
        // the pick goes by their index.
        idle(600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < panelList(page).getAdapter().getCount(); i++) {
            names.add(texts(panelList(page).getAdapter().getView(i, null, panelList(page))).get(0));
        }
        assertTrue(name + " in " + names, names.contains(name));
        panelList(page).performItemClick(null, names.indexOf(name), 0);
        idle(600);
        // Once slid out, the panel's ListView is no longer a child of rootLayout, so panelList
        // returns null.
        assertNull("the panel slid out", panelList(page));
        return names;
    }

    static ListView panelList(HandoverCreateDefect page) {
        // The first ListView child of rootLayout is the open panel; with none, null.
        for (int i = 0; i < page.rootLayout.getChildCount(); i++) {
            if (page.rootLayout.getChildAt(i) instanceof ListView) {
                return (ListView) page.rootLayout.getChildAt(i);
            }
        }
        return null;
    }

    /** Every HoDefect row: member|location|type|item|defect|remarks|photo. */
    static List<String> stored() {
        // The query below reads the static DefectDatabase.database, so an instance (version 2) is
        // made first. In SQLite, a null in any column makes the whole joined row null.
        new DefectDatabase(RuntimeEnvironment.getApplication(), 2);
        List<String> rows = new ArrayList<>();
        try (Cursor c = DefectDatabase.database.rawQuery("SELECT member_id||'|'||location||'|'||type||'|'||item||'|'||description||'|'||remarks||'|'||photo FROM HoDefect", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

    // Depth first, each view's own text before its children's.
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** The slot's picture once Picasso has put it in place of the upload button. */
    static Bitmap slotPhoto(HandoverCreateDefect page) {
        // The exact-class test rules out a plain BitmapDrawable, so only a subclass, as Picasso
        // sets, ends the wait.
        AppDriver.waitUntil("the photo in the slot", () -> page.photoIcon.getDrawable() instanceof BitmapDrawable && page.photoIcon.getDrawable().getClass() != BitmapDrawable.class);
        return ((BitmapDrawable) page.photoIcon.getDrawable()).getBitmap();
    }

    static String size(Bitmap b) {
        return b.getWidth() + "x" + b.getHeight();
    }

    /** The colour, give or take what JPEG loses. */
    static void assertNear(int expected, int pixel) {
        // Sums the absolute differences of the four 8-bit channels, and JPEG's drift stays under
        // 24. For example, ff00ff00 against ff03fc02 is off by 0+3+3+2 = 8 and passes.
        int off = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            off += Math.abs((expected >>> shift & 0xFF) - (pixel >>> shift & 0xFF));
        }
        assertTrue(Integer.toHexString(pixel) + " is not near " + Integer.toHexString(expected), off < 24);
    }

    static void idle(long ms) {
        // Moves the clock forward by ms, then runs anything due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog shown since the last call, or null. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
        // The reset lets the next call see only dialogs shown after this one; a dismissed dialog
        // gives null.
        ShadowAlertDialog.reset();
        return message;
    }
}
