package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.activity.StartActivity;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.widget.AppRating;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.StubServer;
import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class AppRatingTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * owner1 has logged in with auto login before; the app process has ended since. The tap on a
     * push message then starts the app with needAppRating.
     */
    private AppRating openFromPush() {
        LoginActivity login = AppDriver.startToLogin();
        LoginActivity.usernameInput.setText("owner1");
        LoginActivity.passwordInput.setText("pass1");
        login.autoLoginCheck.performClick();
        login.loginButton.performClick();
        AppDriver.next(login, HandoverMain.class);
        AppDriver.freshProcess();

        Intent tap = new Intent(RuntimeEnvironment.getApplication(), StartActivity.class).putExtra("needAppRating", true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, tap).setup().get();
        HandoverMain main = AppDriver.next(start, HandoverMain.class);
        // The main page's list has loaded, so no call of its own is under way once a test cuts the server.
        AppDriver.reportPage(main);
        return AppDriver.next(main, AppRating.class);
    }

    @Test
    public void startedForARatingTheAppAsksForStarsAndSendsThem() {
        AppRating rating = openFromPush();
        assertEquals(5, rating.rb.getNumStars());

        rating.rb.setRating(4);
        rating.confirm_btn.performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        AppDriver.waitUntil("the rating to be sent", () -> !progress.isShowing());
        assertEquals(List.of("4"), StubServer.ratings());
        assertFalse(rating.isFinishing());

        rating.skip_btn.performClick();
        assertTrue(rating.isFinishing());
    }

    private static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void aRatingTheServerDoesNotTakeIsReported() {
        AppRating rating = openFromPush();
        rating.rb.setRating(5);

        // No server: the internet error, and the page stays for another try.
        String serverUrl = AppConfig.serverUrl;
        AppConfig.serverUrl = "http://127.0.0.1:1/qcsystem/horapp";
        rating.confirm_btn.performClick();
        AppDriver.waitUntil("the internet error", () -> rating.getString(R.string.msg_internet_error).equals(shownMessage()));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The session has ended on the server: the expired dialog leads to the login page.
        AppConfig.serverUrl = serverUrl;
        StubServer.expireSessions();
        rating.confirm_btn.performClick();
        AppDriver.waitUntil("the expired session dialog", () -> rating.getString(R.string.login_expire).equals(shownMessage()));
        assertEquals(List.of(), StubServer.ratings());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.next(rating, LoginActivity.class);
    }
}
