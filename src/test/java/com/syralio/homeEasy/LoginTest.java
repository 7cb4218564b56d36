/*
 * Covers the login page against the stub server. The first test follows a right login to the main
 * page and checks that the login ID is kept. The second covers each refused login and the dialog
 * it brings. The third covers the back key on a page without a title bar. refusedLogin waits past
 * the progress dialog, then clears the shadow's dialog record. That way each later call reads only
 * its own answer.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.handover.HandoverMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.DefectReportUtil;
import unnamed.SessionState;

/** Job 2: the login page. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void rightLoginOpensTheMainPageWithThePropertyName() {
        LoginActivity login = AppDriver.typeLogin("owner1", "pass1");
        HandoverMain main = AppDriver.next(login, HandoverMain.class);
        assertEquals("Harbour View, Tower 1, 12/F, Flat A", main.titleTextView.getText().toString());
        // Both inputs are static fields on LoginActivity, and a successful login leaves them
        // empty.
        assertEquals("", LoginActivity.usernameInput.getText().toString());
        assertEquals("", LoginActivity.passwordInput.getText().toString());
        SharedPreferences pref = login.getSharedPreferences("pref", Context.MODE_PRIVATE);
        assertEquals("owner1", pref.getString("login_id", null));
        assertTrue(login.getFileStreamPath("login_save_info_take_easy").exists());
        // The auto login box was not ticked: the next start shows the login screen again.
        assertFalse(pref.getBoolean("auto_login", false));
        // After a restart the login screen comes back with the saved ID already filled in.
        AppDriver.freshProcess();
        assertEquals("owner1", AppDriver.startToLogin().usernameInput.getText().toString());
    }

    /** Types the login, waits for its answer and returns the dialog's message. */
    private String refusedLogin(String loginId, String password) {
        LoginActivity login = AppDriver.typeLogin(loginId, password);
        // The first dialog is the progress one. The answer is the first message that does not
        // start with "Logging".
        AppDriver.waitUntil("the login's answer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null
                && !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Logging"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // No activity was started, so the refused login stayed on this page.
        assertNull(shadowOf(login).getNextStartedActivity());
        String message = shadowOf(dialog).getMessage().toString();
        // Without this reset the next refusedLogin would see this dialog at once and return its
        // message.
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void refusedLoginsShowTheirDialogs() {
        assertEquals("Incorrect login ID or password", refusedLogin("owner1", "wrong"));
        // A wrong password leaves the session status at LOGOUT. The account that may not log in
        // leaves it at SUSPEND.
        assertEquals(DefectReportUtil.ResultStatus.LOGOUT, SessionState.status);
        assertEquals("This account is not allowed to log in.", refusedLogin("owner2", "pass2"));
        assertEquals(DefectReportUtil.ResultStatus.SUSPEND, SessionState.status);
        assertEquals("Login failed", refusedLogin("nobody", "pass1"));
        // With the stub server stopped the request cannot connect, which brings the connection
        // error message.
        stub.server.stop();
        assertEquals("Unable to connect to the server. Please check your internet connection.", refusedLogin("owner1", "pass1"));
    }

    @Test
    public void theBackKeyClosesAPageWithoutTitleBar() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // Set on the built but not yet created activity, so that setup's create, start and resume
        // already see it.
        controller.get().titleBarHidden = true;
        LoginActivity login = controller.setup().get();
        login.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(login.isFinishing());
    }
}
