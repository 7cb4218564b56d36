/*
 * Tests the setting button's dialog, used by both the main and login pages through Base. Its four
 * items are three languages then log out. Picking a language sends it to the stub server's
 * updateDeviceSettings, stores its ordinal under "lang" in the "pref" preferences, sets the
 * default locale and redraws the page in that language. Log out clears the session and turns auto
 * login off. openSettings asserts the item order, so the indexes passed to clickOnItem (0 English,
 * 1 Traditional Chinese, 3 log out) follow from it.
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
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syralio.homeEasy.activity.Base;
import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.handover.HandoverMain;

import java.util.Locale;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;
import unnamed.AppLanguage;
import unnamed.DefectReportUtil;
import unnamed.SessionState;
import unnamed.UpdateLangTask;

/** Job 4: the title bar's setting button. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * The items are checked each time the dialog opens, so the tests' item indexes stay tied to
     * these labels.
     */
    private static AlertDialog openSettings(Base page) {
        page.settingButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = dialog.getListView();
        assertEquals(4, items.getCount());
        assertEquals("English", items.getItemAtPosition(0).toString());
        assertEquals("繁體中文", items.getItemAtPosition(1).toString());
        assertEquals("简体中文", items.getItemAtPosition(2).toString());
        assertEquals("Log out", items.getItemAtPosition(3).toString());
        return dialog;
    }

    /** The shown text view whose text starts with the prefix, or null. */
    private static TextView shown(View view, String prefix) {
        // isShown also requires every ancestor to be visible, so texts in a hidden page are
        // ignored.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        // Depth-first, and the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the first batch of the defect list (a tap on its header) and returns its first status. */
    private static String firstStatusOfBatch(HandoverMain main) {
        View decor = main.getWindow().getDecorView();
        AppDriver.waitUntil("the defect list", () -> shown(decor, "Batch 1") != null);
        View header = shown(decor, "Batch 1");
        // The header's own text is not clickable. The loop climbs the parents up to the first view
        // with a click listener, the one that opens the batch.
        while (!header.hasOnClickListeners()) {
            header = (View) header.getParent();
        }
        header.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The English status is looked for first, then the Traditional Chinese one. The same
        // helper therefore works before and after the switch.
        TextView status = shown(decor, "Submitted") != null ? shown(decor, "Submitted") : shown(decor, "已提交");
        return status == null ? null : status.getText().toString();
    }

    @Test
    public void languageChoiceSwitchesThePageAndIsSentToTheServer() {
        HandoverMain main = AppDriver.loginController(false).get();
        assertEquals("Submitted", firstStatusOfBatch(main));
        shadowOf(openSettings(main)).clickOnItem(1);
        AppDriver.waitUntil("updateDeviceSettings", () -> StubServer.deviceSettings() != null);
        assertEquals("zht", StubServer.deviceSettings().get("lang"));
        // The stored value is the ordinal of the chosen AppLanguage constant.
        assertEquals(AppLanguage.AppLangZht.ordinal(), main.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("lang", 0));
        assertEquals(Locale.TRADITIONAL_CHINESE, Locale.getDefault());
        assertEquals("海景軒 1座 12樓 A室", main.titleTextView.getText().toString());
        assertEquals("已提交", firstStatusOfBatch(main));

        // A later success after another call's logout shows nothing; the logout reply itself does.
        SessionState.status = DefectReportUtil.ResultStatus.LOGOUT;
        shadowOf(openSettings(main)).clickOnItem(0);
        answered();
        assertFalse(SessionTimeoutTest.expiredDialogShown());
        // Hands the reply straight to onPostExecute, the way a server answer would arrive. That
        // brings up the expired dialog.
        new UpdateLangTask(main).onPostExecute("{\"result\":3}");
        assertTrue(SessionTimeoutTest.expiredDialogShown());
    }

    /** Waits until the tasks started so far have given their answers (AsyncTask runs them in turn). */
    private static void answered() {
        // An empty task queued after the others. AsyncTask's default executor runs tasks one at a
        // time, so once this one finishes the earlier ones have too.
        AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        AppDriver.waitUntil("the answers", () -> after.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void logOutLeadsToTheLoginScreenAndTheNextStartShowsIt() {
        HandoverMain main = AppDriver.loginController(true).get();
        // Item 3 is Log out.
        shadowOf(openSettings(main)).clickOnItem(3);
        LoginActivity login = AppDriver.next(main, LoginActivity.class);
        assertNull(DefectReportUtil.sessionId);
        // A language picked on the login page: no session to expire, no dialog.
        shadowOf(openSettings(login)).clickOnItem(0);
        answered();
        assertEquals("en", StubServer.deviceSettings().get("lang"));
        assertFalse(SessionTimeoutTest.expiredDialogShown());
        SharedPreferences pref = main.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // True is the default here, so a missing key would also fail the check.
        assertFalse(pref.getBoolean("auto_login", true));
        // After a restart the app stops at the login page rather than logging in by itself.
        AppDriver.freshProcess();
        AppDriver.startToLogin();
    }
}
