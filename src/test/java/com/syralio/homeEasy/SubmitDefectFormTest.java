/*
 * Drives the handover defect form end to end under Robolectric against the stub server. Each test
 * logs in with pending defects, opens the contact form from the report page, fills it and submits.
 * It then checks the screens, the dialogs, the device log, the local defect and owner tables, and
 * the forms the stub recorded. Shared helpers open the form and wait for its new id, read or await
 * the latest alert dialog, and fill a valid form. The failure tests swap AppConfig.serverUrl to a
 * refusing address or expire the stub's sessions between steps, so each depends on the exact order
 * of its taps and waits.
 */
package com.syralio.homeEasy;

import static com.syralio.homeEasy.AppDriver.defect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.syralio.homeEasy.handover.HandoverCreateDefectForm;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.handover.HandoverSubmitDefectFormSuccessful;
import com.syralio.homeEasy.handover.object.HandoverDefectFormJson;
import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubs.server.StubServer;
import unnamed.AppConfig;
import unnamed.DefectDatabase;
import unnamed.DefectReportUtil;
import unnamed.MyDefectReportFragment;
import unnamed.OwnerInfoDao;

@RunWith(RobolectricTestRunner.class)
public class SubmitDefectFormTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** From the list's "Tap to submit", opens the contact form on a new form id of the stub. */
    static HandoverCreateDefectForm openForm(HandoverMain main) {
        MyDefectReportFragment page = AppDriver.reportPage(main);
        page.submitButtonText.performClick();
        HandoverCreateDefectForm form = AppDriver.next(main, HandoverCreateDefectForm.class);
        // The form id arrives asynchronously from the stub; 0 means none yet, and 0 is also what
        // stays when the request fails, as the last test checks.
        AppDriver.waitUntil("the new form id", () -> form.defectForm.formId != 0);
        return form;
    }

    @Test
    public void pendingDefectsAreSubmittedWithTheContactForm() {
        HandoverDefectObject withPhoto = defect("LOC01", "CAT01", "ITM01", "DEF02", "Mark on the wall");
        withPhoto.photo = "AAAA";
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1", withPhoto,
                defect("LOC02", "CAT03", "ITM05", "DEF06", ""));
        HandoverCreateDefectForm form = openForm(main);
        assertEquals(502, form.defectForm.formId);
        // The pending form travels as a Parcelable, with its photos.
        Parcel parcel = Parcel.obtain();
        form.defectForm.writeToParcel(parcel, 0);
        // The parcel's read position must go back to the start after writing, or createFromParcel
        // would read from the end of the data.
        parcel.setDataPosition(0);
        HandoverDefectFormJson copy = HandoverDefectFormJson.CREATOR.createFromParcel(parcel);
        // Index 0 carries the photo set above and index 1 whatever defect() left, so both cases
        // must survive the round trip.
        for (int i = 0; i < 2; i++) {
            assertEquals(form.defectForm.defectList.get(i).photo, copy.defectList.get(i).photo);
        }

        // Mrs title, surname, an 8-digit contact number and the door-passcode option with a
        // 4-digit code, then the terms box: the stub later expects these as title "2", keyType "1"
        // and keyCode "2468".
        form.titleMrsOption.performClick();
        form.surnameInput.setText("Chan");
        form.contactNoInput.setText("91234567");
        form.doorPasscodeOption.performClick();
        form.doorPasscodeInput.setText("2468");
        form.tncCheckbox.performClick();
        // Read before the tap, so the log check below searches for the session id the upload
        // actually used.
        String session = DefectReportUtil.sessionId;
        form.findViewById(R.id.fill_handover_defect_form_submit).performClick();

        HandoverSubmitDefectFormSuccessful done = AppDriver.next(form, HandoverSubmitDefectFormSuccessful.class);
        // The upload writes neither the session nor the defects to the device log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DefectSubmitTask")) {
            assertFalse(item.msg, item.msg.contains(session) || item.msg.contains("Mark on the wall"));
        }
        // The expected text carries today's date as zero-padded day/month/year, the form the
        // success screen is expected to show.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertTrue(form.isFinishing());
        assertEquals("Your defect report was submitted on " + today + ".",
                ((TextView) done.findViewById(5003)).getText().toString());

        // On the stub: form 502 submitted with both defects and the contact details.
        Map<String, Object> sent = StubServer.forms("owner1").get(1);
        // The stub keeps the id as a Long, so comparing against the int 502 through
        // assertEquals(Object, Object) would fail.
        assertEquals(502L, sent.get("formId"));
        // Status 1 is expected once the contact form has gone through; the failure tests see 0
        // before that.
        assertEquals(1, ((Number) sent.get("status")).intValue());
        List<?> defects = (List<?>) sent.get("defects");
        assertEquals(2, defects.size());
        // Defects keep their local order: the remark of the first, and the defect code of the
        // second sent as desc.
        assertEquals("Mark on the wall", ((Map<?, ?>) defects.get(0)).get("residentRemarks"));
        assertEquals("DEF06", ((Map<?, ?>) defects.get(1)).get("desc"));
        Map<?, ?> contact = (Map<?, ?>) sent.get("contact");
        assertEquals("2", contact.get("title"));
        assertEquals("Chan", contact.get("surname"));
        assertEquals("91234567", contact.get("mobileNum"));
        assertEquals("1", contact.get("keyType"));
        assertEquals("2468", contact.get("keyCode"));

        // On the phone: nothing pending, the owner details kept for this member and property.
        assertEquals(0, new DefectDatabase(done, 2).getDefects().size());
        OwnerInfoDao dao = new OwnerInfoDao(done, 2);
        Cursor c = dao.db.query("HoOwnerInfo", null, null, null, null, null, null);
        // Exactly one owner row is stored, carrying the submitted surname and passcode and the
        // property id P-0101.
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Chan", c.getString(c.getColumnIndex("info_surname")));
        assertEquals("2468", c.getString(c.getColumnIndex("info_door_passcode")));
        assertEquals("P-0101", c.getString(c.getColumnIndex("property_id")));
        c.close();

        done.backButton2.performClick();
        HandoverMain back = AppDriver.next(done, HandoverMain.class);
        MyDefectReportFragment page = AppDriver.reportPage(back);
        // Back on the main screen, the report list shows the earlier form and, at index 1, form
        // 502 now with status 1.
        assertEquals(2, page.defectForms.size());
        assertEquals(502, page.defectForms.get(1).formId);
        assertEquals(1, page.defectForms.get(1).status);
        // With nothing pending, the submit area's height is expected to collapse to 0.
        assertEquals(0, page.submitContainer.getLayoutParams().height);
    }

    /** A server address that refuses every connection. */
    static final String DEAD_SERVER = "http://127.0.0.1:1/qcsystem/horapp";

    /** The message of the dialog shown last, which is then closed. */
    static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        // Dismissing here makes a later call that finds this same dialog fail the isShowing check,
        // instead of rereading an old message.
        dialog.dismiss();
        return message;
    }

    /** Waits until the dialog shown last is showing with this message; returns it. */
    static AlertDialog awaitDialog(Context context, int message) {
        String text = context.getString(message);
        // Polls until the latest alert dialog is showing with exactly this text; String.valueOf
        // turns a missing message into "null" instead of throwing, so the poll simply keeps
        // waiting.
        AppDriver.waitUntil("the dialog: " + text, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void assertMarked(EditText field) {
        // A field flagged as wrong gets its background from the red_edit_border drawable, and the
        // shadow records which resource created it.
        assertEquals(R.drawable.red_edit_border, shadowOf(field.getBackground()).getCreatedFromResId());
    }

    static List<?> sentDefects() {
        // The defects the stub recorded on owner1's form at index 1, the one these tests create.
        return (List<?>) StubServer.forms("owner1").get(1).get("defects");
    }

    @Test
    public void submitChecksTheFieldsInTheCodesOrderAndMarksTheWrongOne() {
        HandoverCreateDefectForm form = openForm(AppDriver.loginToMain("owner1", "pass1",
                defect("LOC01", "CAT01", "ITM01", "DEF01", "")));
        View submit = form.findViewById(R.id.fill_handover_defect_form_submit);
        // Nothing saved for this member: no title, appointment chosen, passcode disabled.
        assertFalse(form.titleMrOption.isSelected() || form.titleMrsOption.isSelected() || form.titleMsOption.isSelected());
        assertTrue(form.appointmentOption.isSelected());
        assertFalse(form.doorPasscodeInput.isEnabled());
        // Each title option shows its off picture; the form starts below the property line.
        for (ImageView option : new ImageView[]{form.titleMrOption, form.titleMrsOption, form.titleMsOption}) {
            // assertSame checks for the very bitmap object the form holds as its off picture, not
            // just an equal image.
            assertSame(form.radioOffBitmap, ((BitmapDrawable) option.getDrawable()).getBitmap());
        }
        assertTrue(form.scrollView.getTop() >= form.findViewById(1004).getBottom());

        Dialog before = ShadowDialog.getLatestDialog();
        submit.performClick();
        // With no title picked, the tap raises no dialog, unlike every later missing field; the
        // check is on dialog identity.
        assertSame(before, ShadowDialog.getLatestDialog());

        // From here, each tap fixes the last failure and brings up the next check, which proves
        // the order: surname, contact number, its length, email, passcode length, terms.
        form.titleMsOption.performClick();
        submit.performClick();
        assertEquals("Please input Surname", shownMessage());
        assertMarked(form.surnameInput);

        form.surnameInput.setText("Chan");
        submit.performClick();
        assertEquals("Please input Contact no.", shownMessage());
        assertMarked(form.contactNoInput);

        // Seven digits are rejected as too short, while the eleven below are accepted, as are the
        // eight digits the other tests use.
        form.contactNoInput.setText("1234567");
        submit.performClick();
        assertEquals("Please input valid Contact no.", shownMessage());
        assertMarked(form.contactNoInput);

        form.contactNoInput.setText("12345678901");
        form.emailInput.setText("chan@mail");
        submit.performClick();
        assertEquals("Please input valid Email", shownMessage());
        assertMarked(form.emailInput);

        form.emailInput.setText("chan@mail.com");
        form.doorPasscodeOption.performClick();
        assertTrue(form.doorPasscodeInput.isEnabled());
        // Three digits fail the 4 to 12 digit rule; four pass on the next tap.
        form.doorPasscodeInput.setText("123");
        submit.performClick();
        assertEquals("Please input a door passcode of 4 to 12 digits", shownMessage());
        assertMarked(form.doorPasscodeInput);

        form.doorPasscodeInput.setText("1234");
        submit.performClick();
        assertEquals("Please accept the terms and conditions", shownMessage());

        // Every tap stopped at a check, so no create task started, the stub holds no defects for
        // the form, and the one defect stays pending.
        assertNull(form.createTask);
        assertEquals(0, sentDefects().size());
        assertEquals(1, new DefectDatabase(form, 2).getDefects().size());

        // A finger on the title bar's back button closes the form.
        int[] at = new int[2];
        // Touching 5 pixels inside the button's window position and dispatching from the decor
        // view sends the event through normal hit testing, unlike performClick.
        form.backButton.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            form.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        // A click that follows a touch is posted by the view, so the main looper must run before
        // the form can be finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
    }

    @Test
    public void savedOwnerDetailsFillTheFormAndAreUpdatedOnSubmit() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1", defect("LOC01", "CAT01", "ITM01", "DEF01", ""));
        OwnerInfoDao dao = new OwnerInfoDao(main, 2);
        // Two saved owners share the property: row 1001 with Mrs (2), a passcode, a company and an
        // email, and row 1002 with only the basics; the form is expected to load row 1001.
        for (String[] row : new String[][] {{"1001", "2", "Wong", "61234567", "1357", "Acme Inspect", "wong@mail.com"},
                {"1002", "1", "Ho", "98765432", "", "", ""}}) {
            ContentValues cv = new ContentValues();
            cv.put("member_id", row[0]);
            cv.put("info_title", Integer.parseInt(row[1]));
            cv.put("info_surname", row[2]);
            cv.put("info_mobile_num", row[3]);
            cv.put("info_door_passcode", row[4]);
            cv.put("info_company_name", row[5]);
            cv.put("info_email", row[6]);
            cv.put("property_id", "P-0101");
            dao.db.insert("HoOwnerInfo", null, cv);
        }
        dao.close();

        HandoverCreateDefectForm form = openForm(main);
        assertTrue(form.titleMrsOption.isSelected());
        assertFalse(form.titleMrOption.isSelected() || form.titleMsOption.isSelected());
        assertEquals("Wong", form.surnameInput.getText().toString());
        assertEquals("61234567", form.contactNoInput.getText().toString());
        assertEquals("1357", form.doorPasscodeInput.getText().toString());
        assertEquals("Acme Inspect", form.companyNameInput.getText().toString());
        assertEquals("wong@mail.com", form.emailInput.getText().toString());
        // The saved passcode is loaded into its field, yet the appointment option stays selected.
        assertTrue(form.appointmentOption.isSelected());

        form.surnameInput.setText("Lee");
        form.tncCheckbox.performClick();
        form.findViewById(R.id.fill_handover_defect_form_submit).performClick();
        HandoverSubmitDefectFormSuccessful done = AppDriver.next(form, HandoverSubmitDefectFormSuccessful.class);

        dao = new OwnerInfoDao(done, 2);
        // Ordered by member_id, so row 1001 comes first and row 1002 second.
        Cursor c = dao.db.query("HoOwnerInfo", null, null, null, null, null, "member_id");
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals("Lee", c.getString(c.getColumnIndex("info_surname")));
        // Row 1001 took the new surname and kept title 2 from the loaded Mrs option; with the
        // appointment option chosen it now stores an empty passcode in place of 1357, while row
        // 1002 is left as it was.
        assertEquals(2, c.getInt(c.getColumnIndex("info_title")));
        assertEquals("", c.getString(c.getColumnIndex("info_door_passcode")));
        c.moveToNext();
        assertEquals("Ho", c.getString(c.getColumnIndex("info_surname")));
        c.close();
    }

    /** Fills the form validly (Mr, appointment) and taps Submit. */
    static void submitValid(HandoverCreateDefectForm form) {
        // The passcode option is not touched, so the appointment option, selected by default,
        // stays chosen.
        form.titleMrOption.performClick();
        form.surnameInput.setText("Chan");
        form.contactNoInput.setText("91234567");
        form.tncCheckbox.performClick();
        form.findViewById(R.id.fill_handover_defect_form_submit).performClick();
    }

    @Test
    public void aFailedUploadKeepsTheDefectsNotYetAcceptedAndShowsTheInternetError() {
        // The middle defect has an empty defect code, which the stub refuses, and sits between two
        // valid ones.
        HandoverCreateDefectForm form = openForm(AppDriver.loginToMain("owner1", "pass1",
                defect("LOC01", "CAT01", "ITM01", "DEF01", "first"),
                defect("LOC02", "CAT02", "ITM03", "", "refused: no defect chosen"),
                defect("LOC03", "CAT01", "ITM02", "DEF03", "third")));
        submitValid(form);
        awaitDialog(form, R.string.msg_internet_error).dismiss();
        assertFalse(form.isFinishing());
        assertNull(form.createTask);
        assertNull(form.submitTask);
        // Trace: the first defect is accepted (1 sent), the second is refused, and the third is
        // not accepted either. The form stays at status 0, and the refused and third defects stay
        // local, the refused one first.
        assertEquals(1, sentDefects().size());
        assertEquals(0, ((Number) StubServer.forms("owner1").get(1).get("status")).intValue());
        List<HandoverDefectObject> kept = new DefectDatabase(form, 2).getDefects();
        assertEquals(2, kept.size());
        assertEquals("refused: no defect chosen", kept.get(0).remarks);

        // A session ended on the server meanwhile: the expired-login dialog, the defects kept.
        StubServer.expireSessions();
        // The retry reaches the stub with an expired session and must bring the login_expire
        // dialog, not the internet error.
        form.findViewById(R.id.fill_handover_defect_form_submit).performClick();
        awaitDialog(form, R.string.login_expire);
        assertEquals(2, new DefectDatabase(form, 2).getDefects().size());
    }

    @Test
    public void aContactFormThatFailedIsSentAgainOnTheNextSubmit() throws Exception {
        HandoverCreateDefectForm form = openForm(AppDriver.loginToMain("owner1", "pass1",
                defect("LOC01", "CAT01", "ITM01", "DEF01", "")));
        String server = AppConfig.serverUrl;
        submitValid(form);
        // The upload's result is posted but not yet handled: the contact form then finds no server.
        form.createTask.get(10, TimeUnit.SECONDS);
        AppConfig.serverUrl = DEAD_SERVER;
        awaitDialog(form, R.string.msg_internet_error).dismiss();
        assertEquals(1, sentDefects().size());
        // The defects were accepted and removed locally even though the contact form then failed.
        assertEquals(0, new DefectDatabase(form, 2).getDefects().size());

        AppConfig.serverUrl = server;
        // With no defect left locally, this retry succeeds and the stub's form reaches status 1.
        form.findViewById(R.id.fill_handover_defect_form_submit).performClick();
        AppDriver.next(form, HandoverSubmitDefectFormSuccessful.class);
        assertEquals(1, ((Number) StubServer.forms("owner1").get(1).get("status")).intValue());
    }

    @Test
    public void aFormIdThatCannotBeHadShowsADialogWhoseOkLeaves() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1", defect("LOC01", "CAT01", "ITM01", "DEF01", ""));
        MyDefectReportFragment page = AppDriver.reportPage(main);
        String server = AppConfig.serverUrl;
        AppConfig.serverUrl = DEAD_SERVER;
        // The form id request fails against the refusing address, so the form screen opens with
        // the internet-error dialog.
        page.submitButtonText.performClick();
        HandoverCreateDefectForm form = AppDriver.next(main, HandoverCreateDefectForm.class);
        AlertDialog dialog = awaitDialog(form, R.string.msg_internet_error);
        // The dialog is not cancelable; its negative button is what closes the form, once the main
        // looper runs.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(form.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());

        // An unknown session: the expired-login dialog.
        AppConfig.serverUrl = server;
        StubServer.expireSessions();
        page.submitButtonText.performClick();
        HandoverCreateDefectForm again = AppDriver.next(main, HandoverCreateDefectForm.class);
        awaitDialog(again, R.string.login_expire);
        assertEquals(0, again.defectForm.formId);
    }
}
