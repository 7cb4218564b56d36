/*
 * Feeds data messages straight into MyFirebaseMessagingService and checks what reaches the
 * NotificationManager, read through Robolectric's shadow. message() builds the bundle
 * RemoteMessage reads, with "from" as the sender, so a test can send as the app server or as
 * another sender. A token handed to onNewToken before any login later reaches the stub server
 * twice: with the language setting and with the login.
 */
package com.syralio.homeEasy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.syralio.homeEasy.activity.LoginActivity;
import com.syralio.homeEasy.activity.StartActivity;
import com.syralio.homeEasy.handover.HandoverMain;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The notification shadow below reads its posts from this manager.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** A data message as FCM hands it over: "from" and the data keys in one bundle. */
    private static RemoteMessage message(String from, String... data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        // data holds key then value in turn. An odd length throws ArrayIndexOutOfBoundsException
        // on its last key.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    /**
     * Every notification posted so far in this test.
     */
    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void aPushIsShownAndItsTapOpensTheAppAskingForARating() throws Exception {
        // setupService creates the service, so onMessageReceived runs as it would on delivery.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(message("1234567890", "title", "Defect fixed", "message", "Defect 9001 is done"));

        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertEquals("defect_report_channel_id", notification.getChannelId());
        // Android shows nothing on a channel the app has not created.
        assertNotNull(notifications.getNotificationChannel("defect_report_channel_id"));
        assertEquals("Defect fixed", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Defect 9001 is done", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // With target SDK 31 and above a device refuses a PendingIntent that is not marked
        // (im)mutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        // send() acts as the tap. The activity it starts is recorded on the application's shadow.
        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
        // The tap asks StartActivity for the rating prompt through the needAppRating extra.
        assertTrue(tap.getBooleanExtra("needAppRating", false));
    }

    @Test
    public void onlyMessagesWithATitleOrATextFromTheAppServerAreShown() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // A message from another sender is not shown, even with a title and text.
        service.onMessageReceived(message("google.com/iid", "title", "Token refresh", "message", "x"));
        // A blank title with no message text is not shown either. A badge value alone does not
        // count.
        service.onMessageReceived(message("1234567890", "title", " ", "badge", "1"));
        assertEquals(0, posted().size());

        // Text without a title is enough, and the notification then carries no title in its
        // extras.
        service.onMessageReceived(message("1234567890", "message", "Defect 9002 is done"));
        assertEquals(1, posted().size());
        Notification notification = posted().get(0);
        assertNull(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Defect 9002 is done", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aNewTokenIsSentWithTheLanguageChoiceAndTheLogin() {
        // The token arrives before any login, with no session yet.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");

        LoginActivity login = AppDriver.startToLogin();
        login.settingButton.performClick();
        // Item 0 of the settings dialog is English. Choosing it sends the device settings, token
        // included.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppDriver.waitUntil("the device settings", () -> StubServer.deviceSettings() != null);
        assertEquals("token-1", StubServer.deviceSettings().get("deviceToken"));
        assertEquals("en", StubServer.deviceSettings().get("lang"));

        LoginActivity.usernameInput.setText("owner1");
        LoginActivity.passwordInput.setText("pass1");
        login.loginButton.performClick();
        AppDriver.next(login, HandoverMain.class);
        // The login request carries the same token.
        assertEquals("token-1", StubServer.lastLogin("owner1").get("deviceToken"));
    }
}
