/*
 * Handles incoming push messages and token refreshes. The message and title fields of a data
 * message are logged to analytics and, unless this app's task is on top, shown as a notification
 * that opens MainActivity toward the feed tab. A new token is broadcast locally under the same
 * success action the registration service uses, so one receiver handles both first and refreshed
 * tokens. On Android O and later the general channel is created before each notification is
 * posted.
 */
package com.syrovik.samapp.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.syrovik.samapp.Analytics.AnalyticsEvent;
import com.syrovik.samapp.Analytics.AnalyticsManager;
import com.syrovik.samapp.Analytics.AnalyticsStatus;
import com.syrovik.samapp.MainActivity;
import com.syrovik.samapp.R;

import java.util.HashMap;
import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Used both to create the channel and to build the notification; on Android O and later the
     * two must match for the notification to appear.
     */
    private static final String CHANNEL_ID_GENERAL = "com.example.app.channel_id_general";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.i(TAG, "onMessageReceived: ");

        // Missing fields are passed on as null values; only a null map stops processing here.
        if (remoteMessage.getData() == null) return;

        String messageBody = remoteMessage.getData().get("message");
        String title = remoteMessage.getData().get("title");

        HashMap<String, String> params = new HashMap<>();
        params.put("message", messageBody);
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.remote_notification_opened, AnalyticsStatus.success, params);
        Log.i(TAG, "onMessageReceived: " + messageBody);

        // Analytics is recorded before the foreground check inside sendNotification, so the event
        // is tracked even when no notification appears.
        sendNotification(messageBody, title);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        registerNewToken(token);
    }

    // Register new token; does the same as the first registration.
    private void registerNewToken(String token) {
        Log.i(TAG, "registerNewToken: token - " + token);
        AnalyticsManager.INSTANCE.trackEvent(AnalyticsEvent.did_register_for_remote_notifications, AnalyticsStatus.success, new HashMap<>());
        Intent registrationComplete = new Intent(FCMRegistrationIntentService.REGISTRATION_SUCCESS);
        registrationComplete.putExtra("token", token);

        LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(registrationComplete);
    }

    private void sendNotification(String message, String title) {
        // While the app is on top the message is dropped; no in-app handling happens here.
        if (isAppInForeground()) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.notification_channel_general);
            // Creating a channel whose id already exists does not duplicate it, so this can run
            // for every notification.
            createNotificationChannel(CHANNEL_ID_GENERAL, channelName);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // Tab selection passed as an extra on the launch intent.
        intent.putExtra("selected_tab", "feed");
        // A random request code in 0..99999 keeps pending intents apart, since FLAG_UPDATE_CURRENT
        // would otherwise overwrite the extras of an earlier intent with the same code.
        int notificationSystemId = (int) (Math.random() * 100000);
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                notificationSystemId,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bezeq_main_icon_transparent);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID_GENERAL)
                        .setSmallIcon(R.drawable.bezeq_main_icon_transparent)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setLargeIcon(largeIconBitmap)
                        .setStyle(new NotificationCompat.BigTextStyle()) //makes sure the entire content is seen
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

        // The notification id is drawn separately in 1..100000, so each notification normally gets
        // its own slot instead of replacing an earlier one.
        NotificationManagerCompat
                .from(this)
                .notify(
                        (int) (Math.random() * 100000 + 1),
                        notificationBuilder.build()
                );
    }

    /**
     * An empty task list gives false.
     */
    public boolean isAppInForeground() {
        // Looks only at the top task, and matches its package against this app's ignoring case.
        List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningTasks(1);
        if (runningTasks.size() > 0) {
            String foregroundApp = runningTasks.get(0).topActivity.getPackageName();
            if (foregroundApp.equalsIgnoreCase(getPackageName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the id it was given, which the caller ignores; nothing is created if the
     * notification manager is unavailable.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId,
                channelName, NotificationManager.IMPORTANCE_DEFAULT);
        chan.setLightColor(Color.BLUE);
        // Private visibility hides the message content on a secure lock screen.
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (service != null) {
            service.createNotificationChannel(chan);
        }
        return channelId;
    }
}
