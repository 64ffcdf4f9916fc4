/*
 * Posts a tappable message notification on the shared books channel and can play the default
 * notification sound. Every message uses the fixed id 100, so each new message replaces the
 * previous one instead of stacking.
 */
package com.syvovio.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

/**
 * Shows pushed messages as notifications that open the given intent when tapped.
 */
public class NotificationUtils {

    private static final int NOTIFICATION_ID = 100;

    private final Context mContext;

    public NotificationUtils(Context context) {
        mContext = context;
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        // The intent is started from a notification tap, which has no activity context behind it,
        // so it needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // with this intent's; FLAG_IMMUTABLE stops others from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, NotificationHelper.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(message)
                .setSubText(timeStamp)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        NotificationHelper.getNotificationManager(mContext).notify(NOTIFICATION_ID, builder.build());
    }

    public void playNotificationSound() {
        Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // getRingtone returns null when the default sound cannot be resolved, and in that case
        // nothing plays.
        if (ringtone != null) {
            ringtone.play();
        }
    }
}
