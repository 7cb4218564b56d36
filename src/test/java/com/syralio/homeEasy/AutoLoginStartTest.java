/*
 * Checks where StartActivity leads after an earlier login with auto login ticked. Each test logs
 * in through the stub server and may change that server. It then wipes static state as a new
 * process would, starts the app, and follows it either to the main page or, through the
 * session-expired dialog, to the login page.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.activity.StartActivity;
import com.syralio.homeEasy.handover.HandoverMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;
import unnamed.DefectReportUtil;

/** Job 1: a start with a saved login and auto login on. */
@RunWith(RobolectricTestRunner.class)
public class AutoLoginStartTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Logs in with the auto login box ticked, then starts the app again as a new process would. */
    private StartActivity restartWithSavedLogin(Runnable meanwhile) {
        AppDriver.loginController(true);
        // Runs between the login and the restart, so a test can expire sessions or stop the server
        // before the new start.
        meanwhile.run();
        // Clears the session fields the login set in memory; the settings saved on disk stay.
        AppDriver.freshProcess();
        Intent intent = new Intent().putExtra("needAppRating", true);
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    @Test
    public void savedLoginOpensTheMainPageWithoutTheLoginScreen() {
        HandoverMain main = AppDriver.next(restartWithSavedLogin(() -> { }), HandoverMain.class);
        // The start passes needAppRating on to the main page.
        assertTrue(main.getIntent().getBooleanExtra("needAppRating", false));
        assertEquals("Harbour View, Tower 1, 12/F, Flat A", main.titleTextView.getText().toString());
    }

    /** Taps OK on the session-expired dialog the start shows; checks it leads to the login screen. */
    private static void expiredDialogLeadsToTheLoginScreen(StartActivity start) {
        // The dialog may appear only after later main-looper work, so the test polls for it by its
        // message text.
        AppDriver.waitUntil("the expired dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your login has expired. Please log in again.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.next(start, LoginActivity.class);
        assertNull(DefectReportUtil.sessionId);
        // The default of true makes a missing key fail as well: auto login must be stored as
        // false.
        assertFalse(start.getSharedPreferences("pref", Context.MODE_PRIVATE).getBoolean("auto_login", true));
    }

    @Test
    public void refusedSessionLeadsThroughTheExpiredDialogToTheLoginScreen() {
        expiredDialogLeadsToTheLoginScreen(restartWithSavedLogin(StubServer::expireSessions));
    }

    @Test
    public void autoLoginWithNoSavedSettingsFileLeadsThroughTheExpiredDialog() {
        // Only the auto_login flag is written to the "pref" settings; nothing else from a login is
        // there.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putBoolean("auto_login", true).commit();
        expiredDialogLeadsToTheLoginScreen(Robolectric.buildActivity(StartActivity.class).setup().get());
    }

    @Test
    public void unreachableServerOpensTheMainPageFromTheSavedLogin() {
        // With the server stopped, the saved login still opens the main page. This differs from
        // the refused-session test above, which leads to the login page.
        HandoverMain main = AppDriver.next(restartWithSavedLogin(stub.server::stop), HandoverMain.class);
        assertEquals("Harbour View, Tower 1, 12/F, Flat A", main.titleTextView.getText().toString());
    }
}
