/*
 * Drives the main screen's defect report page through a logged-in session and checks the rows the
 * list lays out. The helpers turn each laid-out row into its TextView texts joined by " | ", so
 * whole rows can be compared as strings. Both tap and rows wait for layout, so a check made right
 * after a tap sees the new rows. Switching tabs reloads the list. That lets a test add one defect
 * on the phone and one on the server, then see both.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;
import unnamed.AppConfig;
import unnamed.BitmapUtils;
import unnamed.DefectDatabase;
import unnamed.DefectReportUtil;
import unnamed.HttpClientHolder;
import unnamed.MyDefectReportFragment;

/** The defect report list of the main screen (a tall screen, so every row is laid out). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DefectReportListTest {
    /**
     * A JUnit rule holding the stub server that the app's requests reach in each test.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** The report page once its list is built (at least one row). */
    static MyDefectReportFragment report(HandoverMain main) {
        // The list fills only after the server replies, so this waits until the adapter exists and
        // has a row. The label names what is awaited.
        MyDefectReportFragment page = AppDriver.reportPage(main);
        AppDriver.waitUntil("the report list", () -> page.adapter != null && page.adapter.getItemCount() > 0);
        return page;
    }

    /** Goes to the other tab and back, which loads the list again. */
    static void switchTabs(HandoverMain main) {
        // The button with id 101 opens the info tab, whose fragment is tagged "101". Waiting for
        // that fragment makes sure the first switch is complete before the click on 100 switches
        // back.
        main.findViewById(101).performClick();
        AppDriver.waitUntil("the info tab", () -> main.getSupportFragmentManager().findFragmentByTag("101") != null);
        main.findViewById(100).performClick();
    }

    /**
     * Returns the report page as rebuilt after the round trip. Call it after changing data on the
     * phone or the server, so the list includes the change.
     */
    static MyDefectReportFragment reload(HandoverMain main) {
        switchTabs(main);
        return report(main);
    }

    /** The rows as laid out, each as its texts joined by " | ". */
    static List<String> rows(RecyclerView list) {
        // Children read before layout would be stale or missing. Only children the RecyclerView
        // has laid out are counted, which is why the class runs on a tall screen.
        AppDriver.waitUntil("the list's layout", () -> !list.isLayoutRequested());
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    /**
     * Depth-first walk in child order that appends each TextView's text, with " | " before every
     * text but the first. Other leaf views add nothing. For example, a header holding "Batch 1 : 2
     * Defect" and a date becomes "Batch 1 : 2 Defect | " followed by the date.
     */
    static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Taps the row (a batch header or a defect) at the position. */
    static void tap(MyDefectReportFragment page, int row) {
        // Lays the list out first, so the child at this position exists and matches what the test
        // last read.
        rows(page.recyclerView);
        View view = page.recyclerView.getChildAt(row);
        // When the row has an R.id.itemLayout child the click goes to it, otherwise to the row
        // view itself.
        View target = view.findViewById(R.id.itemLayout);
        (target != null ? target : view).performClick();
        // Waits for the layout after the click, so callers can read the rows at once.
        rows(page.recyclerView);
    }

    /** A 40 x 30 PNG photo as Base64, as the create page stores it. */
    static String photo() {
        // A blank bitmap compressed losslessly. NO_WRAP keeps the Base64 on one line so it can sit
        // inside the hand-built JSON of uploadToOpenForm.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Saves a defect on the phone for the logged-in member, as the create page's save does. */
    static void savePending(HandoverMain main, String photo) {
        // These codes produce the pending row at position 1 of the later list. The remarks come
        // back in the submit form's parcel.
        HandoverDefectObject defect = new HandoverDefectObject();
        defect.location = "LOC02";
        defect.type = "CAT01";
        defect.item = "ITM01";
        defect.desc = "DEF02";
        defect.remarks = "Behind the fridge";
        defect.photo = photo;
        // Opened and closed around the single insert. The row shows up only when the list is next
        // loaded, through reload.
        DefectDatabase db = new DefectDatabase(main, 2);
        db.insert(defect);
        db.close();
    }

    /** Uploads a defect (Bathroom, Floor) to the member's open form on the server, form not submitted. */
    static void uploadToOpenForm(String photo) throws Exception {
        // The JSON is left without its closing brace so that each request can append its own
        // fields before closing it.
        String session = "{\"sessionId\":\"" + DefectReportUtil.sessionId + "\"";
        // The reply of createDefectForm carries the defectFormId that the next call uploads into.
        JSONObject form = new JSONObject(HttpClientHolder.client.postJson(AppConfig.getServerUrl() + "/createDefectForm", session + "}", AppConfig.apiKey));
        // The form is never submitted, so the list shows this defect in a second pending group.
        HttpClientHolder.client.postJson(AppConfig.getServerUrl() + "/submitDefect", session + ",\"defectFormId\":" + form.getInt("defectFormId")
                + ",\"location\":\"LOC03\",\"type\":\"CAT02\",\"item\":\"ITM03\",\"desc\":\"DEF04\",\"remarks\":\"\",\"photo\":\"" + photo + "\"}", AppConfig.apiKey);
    }

    /**
     * True once the row's photo drawable is 40 wide, the width photo() gives its bitmap. Any other
     * drawable returns false.
     */
    static boolean photoShown(RecyclerView list, int row) {
        ImageView photo = list.getChildAt(row).findViewById(R.id.photoView);
        return photo.getDrawable().getIntrinsicWidth() == 40;
    }

    @Test
    public void theListShowsTheMembersBatchWhichOpensIntoItsOutstandingDefects() {
        MyDefectReportFragment page = report(AppDriver.loginToMain("owner1", "pass1"));

        assertEquals("2 / 4", page.reportWidget.countText.getText().toString());
        assertEquals(List.of("Batch 1 : 2 Defect | 2024-03-15"), rows(page.recyclerView));
        // A zero height hides the submit bar while nothing is pending on the phone. The pending
        // test expects it to grow.
        assertEquals(0, page.submitContainer.getLayoutParams().height);

        // Tapping the batch header opens it into its defects under the default outstanding filter.
        tap(page, 0);
        assertEquals(List.of("Batch 1 : 2 Defect | 2024-03-15", "Living room, Wall | Submitted", "Kitchen, Floor | Repair arranged"),
                rows(page.recyclerView));
        // Row 2 is the repair-arranged defect. sameAs compares its icon pixel by pixel with the
        // working icon, and it must not match the pending one.
        ImageView statusIcon = page.recyclerView.getChildAt(2).findViewById(R.id.statusIcon);
        Bitmap icon = ((BitmapDrawable) statusIcon.getDrawable()).getBitmap();
        assertTrue(icon.sameAs(BitmapUtils.loadRawBitmap(page.requireContext(), R.drawable.ico_status_type_working_1)));
        assertFalse(icon.sameAs(BitmapUtils.loadRawBitmap(page.requireContext(), R.drawable.ico_status_type_pending_1)));

        // A second tap closes the batch back to its header.
        tap(page, 0);
        assertEquals(1, rows(page.recyclerView).size());
    }

    @Test
    public void theFiltersToggleOutstandingAndCompletedAndTheSearchMatchesLocationOrCategoryInEachLanguage() {
        MyDefectReportFragment page = report(AppDriver.loginToMain("owner1", "pass1"));

        // Completed is added while outstanding stays on, so the open batch shows all four defects:
        // five rows with the header. Each filter or search change leaves the batch closed, hence
        // the tap after each.
        page.filterWidget.completedButton.performClick();
        tap(page, 0);
        assertEquals(5, rows(page.recyclerView).size());
        // Turning outstanding off leaves only the completed and cancelled defects.
        page.filterWidget.outstandingButton.performClick();
        tap(page, 0);
        assertEquals(List.of("Batch 1 : 2 Defect | 2024-03-15", "Bathroom, Wall | Completed", "Master bedroom, Door and window | Cancelled"),
                rows(page.recyclerView));

        // Outstanding goes back on, so the searches below run over both states.
        page.filterWidget.outstandingButton.performClick();
        // An upper-case query still finds the kitchen row, so matching ignores case.
        page.filterWidget.searchEditText.setText("KITCH");
        tap(page, 0);
        assertEquals("Kitchen, Floor | Repair arranged", rows(page.recyclerView).get(1));
        // A Traditional Chinese and then a Simplified Chinese term match rows shown in English.
        // The search therefore checks the names in each language, not only the shown one.
        page.filterWidget.searchEditText.setText("門窗");
        tap(page, 0);
        assertEquals("Master bedroom, Door and window | Cancelled", rows(page.recyclerView).get(1));
        page.filterWidget.searchEditText.setText("墙身");
        tap(page, 0);
        assertEquals(List.of("Batch 1 : 2 Defect | 2024-03-15", "Living room, Wall | Submitted", "Bathroom, Wall | Completed"),
                rows(page.recyclerView));
        // With no match not even the batch header remains, so there is nothing to tap.
        page.filterWidget.searchEditText.setText("Garden");
        assertEquals(List.of(), rows(page.recyclerView));
    }

    @Test
    public void defectsPendingOnThePhoneComeFirstWithTheirPhotoAndTapToSubmitOpensTheForm() throws Exception {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        report(main);
        savePending(main, photo());
        uploadToOpenForm(photo());
        // One defect now waits on the phone and one sits in an open form on the server. The reload
        // shows both.
        MyDefectReportFragment page = reload(main);

        // The phone's pending group comes first, then the batch, then the server's open form as a
        // pending group of its own.
        assertEquals(List.of("1 Defect | Pending submission", "Kitchen, Wall | Pending submission", "Batch 1 : 2 Defect | 2024-03-15",
                "1 Defect | Pending submission", "Bathroom, Floor | Pending submission"), rows(page.recyclerView));
        // The two added defects raise the second number from 4 to 6, while the first stays 2.
        assertEquals("2 / 6", page.reportWidget.countText.getText().toString());
        // Rows 1 and 4 are the two pending defects. Their photos appear later than the rows, hence
        // the wait.
        AppDriver.waitUntil("both photos", () -> photoShown(page.recyclerView, 1) && photoShown(page.recyclerView, 4));
        assertTrue(page.submitContainer.getLayoutParams().height > 0);

        // Submitting opens the create form with the phone's pending defects. Its parcel holds
        // formId 0 and the remarks that savePending stored.
        page.submitButtonText.performClick();
        Intent form = shadowOf(main).getNextStartedActivity();
        assertEquals(HandoverCreateDefectForm.class.getName(), form.getComponent().getClassName());
        HandoverDefectFormJson pending = form.getParcelableExtra("defectForm");
        assertEquals(0, pending.formId);
        assertEquals("Behind the fridge", pending.defectList.get(0).residentRemarks);
    }

    @Test
    public void noReplyShowsTheErrorDialogAndAnExpiredSessionTheExpiredDialog() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        report(main);
        // Kept so the second half can point back at the stub server.
        String url = AppConfig.serverUrl;

        // An address from which the test expects no reply, so the reload ends in the internet
        // error dialog.
        AppConfig.serverUrl = "http://127.0.0.1:1/none";
        switchTabs(main);
        AppDriver.waitUntil("the error dialog", () -> message().equals(main.getString(R.string.msg_internet_error)));

        AppConfig.serverUrl = url;
        // The server answers again, but every session is expired, so the reload gets the
        // login-expired answer.
        StubServer.expireSessions();
        switchTabs(main);
        AppDriver.waitUntil("the expired dialog", () -> message().equals(main.getString(R.string.login_expire)));
    }

    /**
     * The latest dialog's message while that dialog is showing, else an empty string, so waitUntil
     * can poll with equals.
     */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }
}
