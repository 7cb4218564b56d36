/*
 * Checks the 30-minute idle limit held in AppConfig.lastActivityTimestamp. The first two tests
 * push that timestamp back while the main screen is paused, then resume it. Without auto login the
 * expired dialog appears, and its OK clears the session and leads to the login screen. With auto
 * login a new main screen replaces the old one, and the timestamp is renewed. The third test calls
 * Base.isSessionTimedOut directly, including a timestamp in the future.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.handover.HandoverMain;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppConfig;
import unnamed.DefectReportUtil;

/** Job 3: the session expires after 30 minutes idle. */
@RunWith(RobolectricTestRunner.class)
public class SessionTimeoutTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Milliseconds in a minute, the unit of lastActivityTimestamp.
     */
    private static final long MINUTE = 60000;

    /**
     * Also used by SettingsTest. True only for a dialog that is showing the expired text.
     */
    static boolean expiredDialogShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && "Your login has expired. Please log in again.".equals(String.valueOf(shadowOf(dialog).getMessage()));
    }

    @Test
    public void pageResumedAfterHalfAnHourIdleLeadsToTheLoginScreen() {
        ActivityController<HandoverMain> main = AppDriver.loginController(false);
        main.pause();
        // 31 minutes is past the limit. It is set while paused so that resume sees it.
        AppConfig.lastActivityTimestamp = System.currentTimeMillis() - 31 * MINUTE;
        main.resume();
        assertTrue(expiredDialogShown());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted before the state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(DefectReportUtil.sessionId);
        assertEquals(0, AppConfig.lastActivityTimestamp);
        AppDriver.next(main.get(), LoginActivity.class);
    }

    @Test
    public void withAutoLoginTheSessionIsRenewedInsteadOfExpiring() {
        ActivityController<HandoverMain> main = AppDriver.loginController(true);
        main.pause();
        long idleSince = System.currentTimeMillis() - 31 * MINUTE;
        AppConfig.lastActivityTimestamp = idleSince;
        main.resume();
        assertFalse(expiredDialogShown());
        // With auto login a new main screen starts in place of the dialog, and the old one
        // finishes.
        HandoverMain renewed = AppDriver.next(main.get(), HandoverMain.class);
        assertFalse(expiredDialogShown());
        assertTrue(main.get().isFinishing());
        // The renewed timestamp is close to now, so it lies well past the old one plus 30 minutes.
        assertTrue(AppConfig.lastActivityTimestamp > idleSince + 30 * MINUTE);
        assertEquals("Harbour View, Tower 1, 12/F, Flat A", renewed.titleTextView.getText().toString());
    }

    /** updateTimestamp writes the one timestamp isSessionTimedOut reads. */
    @Test
    public void sessionTimesOutAfterThirtyMinutesOrWhenTheClockWentBack() {
        assertFalse("no activity recorded yet", Base.isSessionTimedOut());
        DefectReportUtil.updateTimestamp();
        assertFalse(Base.isSessionTimedOut());
        // 29 minutes idle is inside the limit, 31 past it.
        AppConfig.lastActivityTimestamp = System.currentTimeMillis() - 29 * MINUTE;
        assertFalse(Base.isSessionTimedOut());
        AppConfig.lastActivityTimestamp = System.currentTimeMillis() - 31 * MINUTE;
        assertTrue(Base.isSessionTimedOut());
        // A timestamp one minute ahead of now, as after the clock went back, also counts as timed
        // out.
        AppConfig.lastActivityTimestamp = System.currentTimeMillis() + MINUTE;
        assertTrue(Base.isSessionTimedOut());
    }
}
