package com.syralio.homeEasy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.activity.StartActivity;

import com.syralio.homeEasy.util.TextureCamera2Activity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import unnamed.AppConfig;
import unnamed.DefectDatabase;
import unnamed.DefectReportUtil;
import unnamed.FragmentHelper;
import unnamed.HandoverDefectOpenHelper;
import unnamed.MyDefectReportFragment;
import unnamed.OwnerInfoDbHelper;
import unnamed.SessionState;

/**
 * Drives the app as a person would: starts activities the way the app starts them and waits for
 * the tasks that talk to the stub server (real background threads, results posted to the main
 * looper).
 */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Robolectric gives each test a fresh application and data folder, but the app's static state
     * lives on in the class loader: clear it as a new process would have it.
     */
    public static void freshProcess() {
        DefectReportUtil.memberId = null;
        DefectReportUtil.propertyId = null;
        DefectReportUtil.contactNum = null;
        DefectReportUtil.contactName = null;
        DefectReportUtil.propertyNameEn = null;
        DefectReportUtil.propertyNameZht = null;
        DefectReportUtil.propertyNameZhs = null;
        DefectReportUtil.sessionId = null;
        DefectReportUtil.propertyAccessType = 0;
        DefectReportUtil.language = null;
        DefectReportUtil.screenWidth = 0;
        SessionState.status = null;
        AppConfig.popupOpen = false;
        AppConfig.backPressed = false;
        AppConfig.loginInProgress = false;
        AppConfig.sessionExpired = false;
        AppConfig.defectLookupLoaded = false;
        AppConfig.lastActivityTimestamp = 0;
        DefectDatabase.database = null;
        HandoverDefectOpenHelper.database = null;
        OwnerInfoDbHelper.database = null;
        MyDefectReportFragment.reloadTask = null;
        FragmentHelper.fragments.clear();
        TextureCamera2Activity.outputUri = null;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another one, then creates, starts and resumes it. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** Starts the app (StartActivity) and returns the login page it leads to. */
    public static LoginActivity startToLogin() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        return next(start, LoginActivity.class);
    }

    /** From the app's start, logs in with the login page's fields and button; returns the page. */
    public static LoginActivity typeLogin(String loginId, String password) {
        LoginActivity login = startToLogin();
        LoginActivity.usernameInput.setText(loginId);
        LoginActivity.passwordInput.setText(password);
        login.loginButton.performClick();
        return login;
    }

    /** From the app's start, logs in as owner1 and returns the main page (the defect list tab). */
    public static com.syralio.homeEasy.handover.HandoverMain loginToMain() {
        LoginActivity login = typeLogin("owner1", "pass1");
        return next(login, com.syralio.homeEasy.handover.HandoverMain.class);
    }
}
