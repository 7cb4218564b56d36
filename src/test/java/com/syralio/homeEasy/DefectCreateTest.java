package com.syralio.homeEasy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.*;
import android.content.*;
import android.database.Cursor;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.Base64;
import android.view.*;
import android.widget.*;

import com.syralio.homeEasy.handover.*;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import unnamed.*;

/** Creating a defect with its photo, saved on the phone as pending, and its reminders. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DefectCreateTest {
    static final String[] PERMISSIONS = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
    static final String NO_SERVER = "http://127.0.0.1:1/qcsystem/horapp";
    @Rule
    public StubServerRule stub = new StubServerRule();
    final Context app = RuntimeEnvironment.getApplication();
    final JobScheduler scheduler = app.getSystemService(JobScheduler.class);

    /** Picasso's instance, with its memory cache, would outlive the test as no process does. */
    @Before
    public void freshPicasso() {
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
    }

    @Test
    @Config(qualifiers = "w360dp-h1200dp")
    public void aDefectMadeFromTheListIsSavedAsPendingAndShownThere() {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain());
        page.descriptionInput.setText("Crack by the window");
        save(page, "Kitchen", "Wall", "Paint", "Stain");
        assertEquals(List.of("1001|LOC02|CAT01|ITM01|DEF02|Crack by the window|"), stored());
        assertEquals(3600000L, scheduler.getPendingJob(1102).getMinLatencyMillis());
        assertTrue(page.isFinishing());

        HandoverSubmitDefectSuccessful done = AppDriver.next(page, HandoverSubmitDefectSuccessful.class);
        done.reviewButton.performClick();
        View list = AppDriver.next(done, HandoverMain.class).getWindow().getDecorView();
        AppDriver.waitUntil("the defect in the list", () -> texts(list).contains("Kitchen, Wall"));
        assertEquals("Pending submission", texts(list).get(texts(list).indexOf("Kitchen, Wall") - 1));
    }

    @Test
    public void eachPanelListsItsParentsChildrenAndSaveNeedsAllFour() {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain());
        page.descriptionInput.setText("x".repeat(75));
        assertEquals(70, page.descriptionInput.getText().length());
        page.itemsIcon.performClick();
        assertEquals("Please select Category", message());
        page.defectIcon.performClick();
        assertEquals("Please select Items", message());
        String[][] levels = {{"Location", "Bathroom", "[Living room, Kitchen, Bathroom, Master bedroom]"},
                {"Category", "Wall", "[Wall, Floor, Door and window]"}, {"Items", "Wall tiles", "[Paint, Wall tiles]"}, {"Defect", "Hollow tile", "[Hollow tile]"}};
        View[] rows = {page.locationIcon, page.categoryIcon, page.itemsIcon, page.defectIcon};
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
        save(page, null, null, "Timber floor", "Scratch");
        assertEquals(List.of("1001|LOC03|CAT02|ITM04|DEF05|" + "x".repeat(70) + "|"), stored());

        HandoverSubmitDefectSuccessful done = AppDriver.next(page, HandoverSubmitDefectSuccessful.class);
        done.createButton.performClick();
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
        HandoverMain main = AppDriver.loginToMain();
        String server = AppConfig.serverUrl;
        AppConfig.serverUrl = NO_SERVER;
        main.findViewById(R.id.btnCreateNewDefect).performClick();
        HandoverCreateDefect page = AppDriver.next(main, HandoverCreateDefect.class);
        AppDriver.waitUntil("the internet error", () -> app.getString(R.string.msg_internet_error).equals(message()));
        assertFalse(page.locationIcon.hasOnClickListeners());

        AppConfig.serverUrl = server;
        openCreate(main);
        assertEquals(3, pref("term_ho_ver"));
        HandoverDefectDao dao = new HandoverDefectDao(app, 3);
        dao.db.execSQL("UPDATE HoDefectItemsLookup SET name_en = 'Old ' || name_en");
        dao.close();
        AppConfig.defectLookupLoaded = false;
        page = openCreate(main);
        assertEquals("kept on version 3", "Old Kitchen", pick(page, page.locationIcon, "Old Kitchen").get(1));
        AppConfig.serverUrl = NO_SERVER;
        page = openCreate(main);
        assertEquals("kept with no answer", "Old Kitchen", pick(page, page.locationIcon, "Old Kitchen").get(1));

        AppConfig.serverUrl = server;
        AppConfig.defectLookupLoaded = false;
        app.getSharedPreferences("pref", 0).edit().putInt("term_ho_ver", 2).commit();
        page = openCreate(main);
        assertEquals("replaced from version 2", "Kitchen", pick(page, page.locationIcon, "Kitchen").get(1));
        assertEquals(3, pref("term_ho_ver"));
        assertEquals(20, new HandoverDefectDao(app, 3).count());
    }

    @Test
    public void aPictureFromTheLibraryShowsRoundedAndIsSavedWithTheDefect() {
        HandoverCreateDefect page = openCreate(AppDriver.loginToMain());
        page.photoIcon.performClick();
        assertEquals(100, shadowOf(page).getLastRequestedPermission().requestCode);
        assertArrayEquals(PERMISSIONS, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        shadowOf(page).getNextStartedActivity();
        // Refused for good, the dialog offers the app's settings.
        page.onRequestPermissionsResult(100, PERMISSIONS, new int[]{-1, -1});
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.without_camera_permission), shadowOf(refused).getMessage().toString());
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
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
        Bitmap blue = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blue.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap shown = slotPhoto(page);
        assertEquals("rounded corners", Color.TRANSPARENT, shown.getPixel(0, 0));
        assertNear(Color.BLUE, shown.getPixel(50, 75));

        save(page, "Kitchen", "Wall", "Paint", "Crack");
        byte[] photo = Base64.decode(stored().get(0).split("\\|")[6], Base64.DEFAULT);
        Bitmap saved = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals("100x150", saved.getWidth() + "x" + saved.getHeight());
        assertNear(Color.BLUE, saved.getPixel(50, 75));
    }

    @Test
    public void aSavedDefectIsRemindedHourlyAtMostThreeTimesByANoticeOpeningTheApp() throws Exception {
        save(openCreate(AppDriver.loginToMain()), "Kitchen", "Wall", "Paint", "Crack");
        Notification reminder = runReminder().getNotification(1102);
        assertEquals(app.getString(R.string.local_push_msg), reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(com.syralio.homeEasy.activity.StartActivity.class.getName(),
                shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
        for (int run = 1; run <= 3; run++) {
            assertEquals(run, pref("prompt_count"));
            assertEquals("again in an hour", 3600000L, scheduler.getPendingJob(1102).getMinLatencyMillis());
            assertEquals("at most three", Math.min(run + 1, 3), runReminder().size());
        }
        assertEquals(0, pref("prompt_count"));
        assertNull(scheduler.getPendingJob(1102));
    }

    @Test
    public void withNothingPendingNoReminderIsPosted() throws Exception {
        DefectReportUtil.scheduleDefectJob(app);
        assertEquals(0, runReminder().size());
    }

    /** Runs job 1102 as the system does when its time comes (it is no longer pending then). */
    ShadowNotificationManager runReminder() throws Exception {
        JobInfo job = scheduler.getPendingJob(1102);
        scheduler.cancel(1102);
        JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class)).create().get();
        service.onStartJob(null);
        idle(0);
        // The job counts on AsyncTask's serial executor: a later task runs once its result is posted.
        AtomicBoolean counted = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> counted.set(true));
        AppDriver.waitUntil("the reminder job", counted::get);
        assertTrue(((ShadowJobService) Shadow.extract(service)).getIsJobFinished());
        return shadowOf(app.getSystemService(NotificationManager.class));
    }

    int pref(String key) {
        return app.getSharedPreferences("pref", 0).getInt(key, -1);
    }

    /** Taps the list's create button and waits for the create page's lookup list. */
    static HandoverCreateDefect openCreate(HandoverMain main) {
        main.findViewById(R.id.btnCreateNewDefect).performClick();
        HandoverCreateDefect page = AppDriver.next(main, HandoverCreateDefect.class);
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
        idle(600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < panelList(page).getAdapter().getCount(); i++) {
            names.add(texts(panelList(page).getAdapter().getView(i, null, panelList(page))).get(0));
        }
        assertTrue(name + " in " + names, names.contains(name));
        panelList(page).performItemClick(null, names.indexOf(name), 0);
        idle(600);
        assertNull("the panel slid out", panelList(page));
        return names;
    }

    static ListView panelList(HandoverCreateDefect page) {
        for (int i = 0; i < page.rootLayout.getChildCount(); i++) {
            if (page.rootLayout.getChildAt(i) instanceof ListView) {
                return (ListView) page.rootLayout.getChildAt(i);
            }
        }
        return null;
    }

    /** Every HoDefect row: member|location|type|item|defect|remarks|photo. */
    static List<String> stored() {
        new DefectDatabase(RuntimeEnvironment.getApplication(), 2);
        List<String> rows = new ArrayList<>();
        try (Cursor c = DefectDatabase.database.rawQuery("SELECT member_id||'|'||location||'|'||type||'|'||item||'|'||description||'|'||remarks||'|'||photo FROM HoDefect", null)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        }
        return rows;
    }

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
        AppDriver.waitUntil("the photo in the slot", () -> page.photoIcon.getDrawable() instanceof BitmapDrawable && page.photoIcon.getDrawable().getClass() != BitmapDrawable.class);
        return ((BitmapDrawable) page.photoIcon.getDrawable()).getBitmap();
    }

    /** The colour, give or take what JPEG loses. */
    static void assertNear(int expected, int pixel) {
        int off = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            off += Math.abs((expected >>> shift & 0xFF) - (pixel >>> shift & 0xFF));
        }
        assertTrue(Integer.toHexString(pixel) + " is not near " + Integer.toHexString(expected), off < 24);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the alert dialog shown since the last call, or null. */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
        ShadowAlertDialog.reset();
        return message;
    }
}
