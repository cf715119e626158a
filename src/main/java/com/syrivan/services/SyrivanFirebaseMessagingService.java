package com.syrivan.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peacesoft.syrivan.R;
import com.syrivan.AppController;
import com.syrivan.activity.BrowserActivity;
import com.syrivan.activity.OrderActivity;
import com.syrivan.config.AppConstants;
import com.syrivan.view.WebNotificationActivity;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Receives FCM messages. In the foreground a data payload is relayed as an in-app broadcast;
 * otherwise it becomes a system notification.
 */
public class SyrivanFirebaseMessagingService extends FirebaseMessagingService {

    private AtomicInteger notificationId = new AtomicInteger();

    private final IntercomPushClient intercomClient = new IntercomPushClient();

    /** Android 8 and later show a notification only in a channel. */
    private static final String CHANNEL_ID = "syrivan";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        new StringBuilder("From: ").append(remoteMessage.getFrom());


        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            new StringBuilder("Message data payload: ").append(remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();

            // In the foreground no notification is shown. Only payloads carrying "uri" or
            // "uriString" are relayed, keyed by the URI authority, and other data payloads are
            // dropped.
            if(AppController.isInForeground()) {
                // "uri" takes precedence over "uriString" when both are present.
                if(data.containsKey("uri")) {
                    Uri uri = Uri.parse(data.get("uri"));
                    SyrivanBroadcastReceiver.getInstance(this).sendPushBroadcast(uri.getAuthority(), data.get("title"), data.get("message"));
                } else if(data.containsKey("uriString")) {
                    Uri uri = Uri.parse(data.get("uriString"));
                    SyrivanBroadcastReceiver.getInstance(this).sendPushBroadcast(uri.getAuthority(), data.get("title"), data.get("message"));
                }
            } else {
                showNotification(remoteMessage.getData().get("title"), remoteMessage.getData().get("message"), remoteMessage.getData());
            }
        } else if(remoteMessage.getNotification() != null) {

            new StringBuilder("Message Notification Body: ").append(remoteMessage.getNotification());

            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
        }
    }

    /**
     * Picks the tap target from the data map. Without "type": an http/https "uri" opens the
     * browser, any other "uri" reopens the active dialog's class with its authority as Type,
     * "link" opens the browser, "url" opens WebNotificationActivity, and none of these opens
     * OrderActivity. "news" opens the browser,
     * and any other type reopens the active dialog's class.
     */
    private void showNotification(String title, String body, Map<String, String> data) {

        String action = data.get("type");
        Intent intent = null;

        if(action == null) {
            if (data.containsKey("uri")) {
                Uri uri = Uri.parse(data.get("uri"));

                if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")) {
                    intent = new Intent(this, BrowserActivity.class);
                    intent.putExtra("Link", data.get("uri"));
                } else {
                    intent = new Intent(this, activeScreen());
                    intent.putExtra("Type", uri.getAuthority());
                }
            } else if (data.containsKey("link")) {
                intent = new Intent(this, BrowserActivity.class);
                intent.putExtra("Link", data.get("link"));
            } else if (data.containsKey(AppConstants.KEY_URL)) {
                intent = new Intent(this, WebNotificationActivity.class);
                intent.putExtra(AppConstants.KEY_URL, data.get(AppConstants.KEY_URL));
                intent.putExtra(AppConstants.KEY_MESSAGE, data.get(AppConstants.KEY_MESSAGE));
            } else {
                intent = new Intent(this, OrderActivity.class);
            }
        } else  if(action.equalsIgnoreCase("news")) {
            intent = new Intent(this, BrowserActivity.class);
            if(data.containsKey("link"))
                intent.putExtra("Link", data.get("link"));

        } else {
            intent = new Intent(this, activeScreen());
        }


        // NEW_TASK is required to start an activity from a service context. CLEAR_TOP drops
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets this pending intent fire only once. FLAG_UPDATE_CURRENT gives it this
        // push's extras, as the notification it belongs to replaces the previous one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;

        notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.intercom_push_icon)
                        .setColor(getResources().getColor(R.color.colorDefault))
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }

        // The ID is fixed at 0, so each new notification replaces the one already shown rather
        // than stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }

    /** The screen the app last showed; a push that arrives before any screen opened goes to the orders. */
    private Class<?> activeScreen() {
        return AppController.getInstance().activeDialog != null
                ? AppController.getInstance().activeDialog.getClass() : OrderActivity.class;
    }
}
