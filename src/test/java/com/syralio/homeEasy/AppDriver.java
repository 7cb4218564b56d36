package com.syralio.homeEasy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.activity.StartActivity;
import com.syralio.homeEasy.handover.HandoverMain;
import com.syralio.homeEasy.handover.object.HandoverDefectObject;

import com.syralio.homeEasy.util.TextureCamera2Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConfig;
import unnamed.ContentFragment;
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
        // No Picasso (with its memory cache) nor FileProvider paths yet.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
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
        return nextController(from, expected).get();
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

    /** Like next, but returns the controller, for pausing and resuming the page. */
    public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        waitUntil(expected.getSimpleName() + " to start", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        if (!next[0].getComponent().getClassName().equals(expected.getName())) {
            fail("started " + next[0].getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    /** From the app's start, logs in as owner1 (auto login box ticked or not); returns the main page. */
    public static ActivityController<HandoverMain> loginController(boolean autoLogin) {
        LoginActivity login = startToLogin();
        LoginActivity.usernameInput.setText("owner1");
        LoginActivity.passwordInput.setText("pass1");
        if (autoLogin) {
            login.autoLoginCheck.performClick();
        }
        login.loginButton.performClick();
        return nextController(login, HandoverMain.class);
    }

    /**
     * From the app's start, logs in; once the login is accepted, saves the given defects on the
     * phone as the create page's save does (DefectDatabase.insert), then opens the main screen.
     */
    public static HandoverMain loginToMain(String loginId, String password, HandoverDefectObject... saved) {
        LoginActivity login = typeLogin(loginId, password);
        waitUntil("the login", () -> DefectReportUtil.memberId != null);
        for (HandoverDefectObject defect : saved) {
            DefectDatabase db = new DefectDatabase(login, 2);
            db.insert(defect);
            db.close();
        }
        return next(login, HandoverMain.class);
    }

    /** A defect as the create page saves it: lookup codes, remarks and no photo. */
    public static HandoverDefectObject defect(String location, String type, String item, String desc, String remarks) {
        HandoverDefectObject defect = new HandoverDefectObject();
        defect.location = location;
        defect.type = type;
        defect.item = item;
        defect.desc = desc;
        defect.remarks = remarks;
        return defect;
    }

    /** The defect report page of this main screen, once its list has loaded. */
    public static MyDefectReportFragment reportPage(HandoverMain main) {
        MyDefectReportFragment[] page = new MyDefectReportFragment[1];
        waitUntil("the defect list", () -> {
            for (WeakReference<Fragment> ref : FragmentHelper.fragments) {
                Fragment fragment = ref.get();
                if (fragment instanceof ContentFragment && ((ContentFragment) fragment).page instanceof MyDefectReportFragment
                        && ((ContentFragment) fragment).page.getActivity() == main) {
                    page[0] = (MyDefectReportFragment) ((ContentFragment) fragment).page;
                }
            }
            return page[0] != null && page[0].defectForms != null;
        });
        return page[0];
    }
}
