/*
 * Receives Firebase Cloud Messaging events. For a data message carrying a title or a message, it
 * posts a high-priority notification that opens StartActivity. For a refreshed registration token,
 * it passes the token to DeviceTokens.saveToken. Messages with an empty data map, sent from
 * google.com/iid, or lacking both title and message post nothing. On Android O and later the
 * notification goes to the defect_report_channel_id channel, which is created before each notify
 * call.
 */
package com.syralio.homeEasy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syralio.homeEasy.activity.StartActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import unnamed.BitmapUtils;
import unnamed.DeviceTokens;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            String from = remoteMessage.getFrom();
            Date date = new Date();
            //格式化成：日時分秒
            SimpleDateFormat sdf = new SimpleDateFormat("ddHHmmss", Locale.TRADITIONAL_CHINESE);
            // The day of month, hour, minute and second form an eight-digit number: on the 7th at
            // 14:05:09 the string "07140509" parses to 7140509.
            int notificationId = Integer.parseInt(sdf.format(date));
            // Adding the absolute value of a random int makes the id vary within the same second.
            // notify replaces a shown notification that has the same id, so distinct ids keep
            // earlier messages visible.
            notificationId += Math.abs(new Random().nextInt());
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            // The id is already computed when this check runs. Returning here posts nothing for
            // token-service messages or for payloads whose title and message are both blank, so
            // either one alone is enough to notify.
            if ("google.com/iid".equals(from) || (BitmapUtils.isBlank(title) && BitmapUtils.isBlank(message))) {
                return;
            }
            Intent intent = new Intent(getApplicationContext(), StartActivity.class);
            // NEW_TASK is needed to start an activity from a service context; SINGLE_TOP reuses
            // StartActivity if it is already on top of its task.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("needAppRating", Boolean.valueOf("true"));
            // Request code 1 is shared by every notification posted here, so with
            // FLAG_UPDATE_CURRENT they resolve to one PendingIntent whose extras the latest call
            // overwrites. FLAG_IMMUTABLE stops receivers from altering the intent.
            final PendingIntent pIntent = PendingIntent.getActivity(getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setContentIntent(pIntent)
                    // hide the Notification after its selected
                    .setStyle(new Notification.BigTextStyle().bigText(!BitmapUtils.isBlank(message) ? message : ""))
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_ALL);
            // Title and text are set only when non-blank, so a message-only payload shows no title
            // and a title-only payload shows empty expanded text.
            if (!BitmapUtils.isBlank(title)) {
                builder.setContentTitle(title);
            }
            if (!BitmapUtils.isBlank(message)) {
                builder.setContentText(message);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("defect_report_channel_id");
            }
            builder.setColor(Notification.COLOR_DEFAULT);
            builder.setSmallIcon(R.drawable.app_icon_push_32x32);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // PRIORITY_HIGH applies below Android O; from O onward the channel's IMPORTANCE_HIGH
            // governs how the notification is shown.
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setCategory(Notification.CATEGORY_MESSAGE);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist for the notification to be shown; creating it again changes
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(new NotificationChannel("defect_report_channel_id",
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setChannelId("defect_report_channel_id");
            }
            notificationManager.notify(notificationId, builder.build());
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "onNewToken");
        // Each token refresh is forwarded with this service as the Context.
        DeviceTokens.saveToken(this, token);
    }
}
