/*
 * Gives the app one shared object, built on the application context. It writes attach, release,
 * screen and resume events to the log, and posts a notification for an incoming message. Tapping
 * that notification opens SendMessageActivity with the sender's number in the "number" extra.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.chandpur_tel.chandpur_tel.R;

/**
 * Screen tracking here is a stand-in for an analytics service: it only logs. Message
 * notifications are real.
 */
public class AppTracker {
    private static AppTracker instance;
    private final Context context;

    private AppTracker(Context context) {
        this.context = context;
    }

    /**
     * The instance is created on the first call, and later calls ignore their context. Keeping the
     * application context means no activity is held.
     */
    public static synchronized AppTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AppTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void attach(Context context) {
        Log.i("AppTracker", "attach " + context.getClass().getSimpleName());
    }

    public void release() {
        Log.i("AppTracker", "release");
    }

    public void trackScreen() {
        Log.i("AppTracker", "screen");
    }

    public void onResume() {
        Log.i("AppTracker", "resume");
    }

    public void showMessageNotification(String fromNumber, String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra("number", fromNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // fromNumber must not be null. Its hash is both the request code and the notification id,
        // so a new message from the same number replaces that number's notification.
        // FLAG_UPDATE_CURRENT refreshes the extras of the pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, fromNumber.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        // From API 26 a notification needs a channel, so the "messages" channel is created before
        // each post.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("messages",
                    context.getString(R.string.notification_channel_messages), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "messages");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.icon).setContentTitle(fromNumber).setContentText(text)
                .setContentIntent(pendingIntent).setAutoCancel(true);
        manager.notify(fromNumber.hashCode(), builder.build());
    }
}
