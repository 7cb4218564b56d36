/*
 * Robolectric tests of the detail page. A row tapped in the report list, through
 * DefectReportListTest's helpers, puts a fragment tagged "detail" over the list in HandoverMain.
 * The back button removes it and resumes the list. Deleting, after a confirmation, removes a
 * pending defect kept on the phone from DefectDatabase, or one already on the stub server from its
 * form, and the list then comes back in a new HandoverMain.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syralio.homeEasy.handover.HandoverMain;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;
import unnamed.AppConfig;
import unnamed.DefectDatabase;
import unnamed.DefectDetailFragment;
import unnamed.MyDefectReportFragment;

/** A defect's detail page over the list, and deleting a pending defect from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class DefectDetailTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Taps the defect row and returns the detail page it opens. */
    static DefectDetailFragment open(HandoverMain main, MyDefectReportFragment page, int row) {
        DefectReportListTest.tap(page, row);
        AppDriver.waitUntil("the detail page", () -> main.getSupportFragmentManager().findFragmentByTag("detail") != null);
        return (DefectDetailFragment) main.getSupportFragmentManager().findFragmentByTag("detail");
    }

    static String texts(Fragment fragment) {
        StringBuilder sb = new StringBuilder();
        DefectReportListTest.texts(fragment.requireView(), sb);
        return sb.toString();
    }

    static View deleteButton(DefectDetailFragment detail) {
        // The delete button is found by its numeric view id within the detail view.
        return detail.requireView().findViewById(9500);
    }

    /** Taps delete and answers the confirmation. */
    static void delete(DefectDetailFragment detail, int button) {
        deleteButton(detail).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(detail.getString(R.string.confirm_delete), shadowOf(confirm).getMessage().toString());
        confirm.getButton(button).performClick();
        AppDriver.waitUntil("the dialog to close", () -> !confirm.isShowing());
    }

    static int savedOnPhone(HandoverMain main) {
        // Opened just to count getDefects and then closed.
        DefectDatabase db = new DefectDatabase(main, 2);
        int count = db.getDefects().size();
        db.close();
        return count;
    }

    @Test
    public void tappingADefectShowsItsDetailOverTheListAndBackReturnsToTheList() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        MyDefectReportFragment page = DefectReportListTest.report(main);
        DefectReportListTest.tap(page, 0);
        DefectDetailFragment detail = open(main, page, 2);

        assertEquals("Delete | Kitchen, Floor | 2024-03-15 | Status: Repair arranged | Location: Kitchen | Category: Floor"
                + " | Items: Floor tiles | Defect: Chipped | Remarks: \nNear the sink", texts(detail));
        // The detail view is the last child of the holder with id 2, so it draws over the list.
        ViewGroup holder = main.findViewById(2);
        assertEquals(detail.requireView(), holder.getChildAt(holder.getChildCount() - 1));
        // For this defect the delete button takes no height.
        assertEquals(0, deleteButton(detail).getLayoutParams().height);
        assertEquals(View.VISIBLE, main.backButton.getVisibility());

        main.backButton.performClick();
        AppDriver.waitUntil("the list again", () -> main.getSupportFragmentManager().findFragmentByTag("detail") == null);
        assertTrue(page.isResumed());
        assertEquals(View.VISIBLE, main.settingButton.getVisibility());
        assertEquals(View.GONE, main.backButton.getVisibility());

        // With a detail open, a tab switch and back: a row opens its detail again.
        DefectDetailFragment before = open(main, page, 2);
        MyDefectReportFragment again = DefectReportListTest.reload(main);
        DefectReportListTest.tap(again, 0);
        DefectReportListTest.tap(again, 2);
        AppDriver.waitUntil("a new detail page", () -> {
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag("detail");
            return shown != null && shown != before && shown.isResumed();
        });
        main.backButton.performClick();
        AppDriver.waitUntil("the list again", () -> main.getSupportFragmentManager().findFragmentByTag("detail") == null);
        assertTrue(again.isResumed());
    }

    @Test
    public void deletingADefectKeptOnThePhoneRemovesItAndReloadsTheList() {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        DefectReportListTest.report(main);
        DefectReportListTest.savePending(main, DefectReportListTest.photo());
        MyDefectReportFragment page = DefectReportListTest.reload(main);

        DefectDetailFragment detail = open(main, page, 1);
        // 40 is the photo's width once it has loaded, so the delete starts only after the photo is
        // in place.
        AppDriver.waitUntil("its photo", () -> detail.photoView.getDrawable().getIntrinsicWidth() == 40);
        delete(detail, DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, savedOnPhone(main));
        HandoverMain again = AppDriver.next(main, HandoverMain.class);
        // After the delete, a new HandoverMain starts, and its list has only the batch row left.
        assertEquals(List.of("Batch 1 : 2 Defect | 2024-03-15"), DefectReportListTest.rows(DefectReportListTest.report(again).recyclerView));
    }

    @Test
    public void aPendingDefectOnTheServerIsDeletedThereAndCancelKeepsIt() throws Exception {
        HandoverMain main = AppDriver.loginToMain("owner1", "pass1");
        DefectReportListTest.report(main);
        DefectReportListTest.uploadToOpenForm(DefectReportListTest.photo());
        MyDefectReportFragment page = DefectReportListTest.reload(main);

        DefectDetailFragment detail = open(main, page, 2);
        AppDriver.waitUntil("its photo", () -> detail.photoView.getDrawable().getIntrinsicWidth() == 40);
        // Cancel starts no activity and leaves the server's form with its one defect.
        delete(detail, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(1, ((List<?>) StubServer.forms("owner1").get(1).get("defects")).size());

        // A delete that fails shows the error; confirmed again once the server is back, it deletes.
        AppConfig.serverUrl = SubmitDefectFormTest.DEAD_SERVER;
        delete(detail, DialogInterface.BUTTON_POSITIVE);
        SubmitDefectFormTest.awaitDialog(main, R.string.msg_internet_error).dismiss();
        AppConfig.serverUrl = stub.url();
        delete(detail, DialogInterface.BUTTON_POSITIVE);
        HandoverMain again = AppDriver.next(main, HandoverMain.class);
        assertEquals(0, ((List<?>) StubServer.forms("owner1").get(1).get("defects")).size());
        assertEquals(List.of("Batch 1 : 2 Defect | 2024-03-15"), DefectReportListTest.rows(DefectReportListTest.report(again).recyclerView));
    }
}
