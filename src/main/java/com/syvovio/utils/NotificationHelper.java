/*
 * Ties one notification id to one builder so that a download can post, update and close a single
 * status-bar entry. The constructor posts the entry at once as ongoing, with a bar at 0 of 100.
 * updateProgress reposts it with a new value, and notificationCompleted or notificationFailed swap
 * the icon and text, remove the bar and make it dismissible. Each repost under the same id
 * replaces the entry rather than adding another.
 */
package com.syvovio.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * The notification of one download: its progress, then whether it completed or failed.
 */
public class NotificationHelper {

    /**
     * Package-private so that NotificationUtils posts on the same channel.
     */
    static final String CHANNEL_ID = "books";

    private final NotificationManager mNotificationManager;
    private final NotificationCompat.Builder mBuilder;
    private final int mId;

    public NotificationHelper(Context context, String title, String text, int id) {
        mNotificationManager = getNotificationManager(context);
        mId = id;
        mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(title)
                .setContentText(text)
                .setOngoing(true)
                .setProgress(100, 0, false);
        mNotificationManager.notify(mId, mBuilder.build());
    }

    static NotificationManager getNotificationManager(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist from Android 8.0; creating one with an id that already exists does
            // not add a second, so running this on every call is fine.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Books", NotificationManager.IMPORTANCE_DEFAULT));
        }
        return notificationManager;
    }

    public void updateProgress(int percentageDownloaded) {
        // Takes a percentage against the fixed maximum of 100: 45 fills 45 of 100 steps.
        mBuilder.setProgress(100, percentageDownloaded, false);
        mNotificationManager.notify(mId, mBuilder.build());
    }

    public void notificationCompleted() {
        finish(android.R.drawable.stat_sys_download_done, "Download completed");
    }

    public void notificationFailed() {
        finish(android.R.drawable.stat_notify_error, "Download failed");
    }

    private void finish(int icon, String text) {
        // A maximum and progress of 0 remove the bar, and setOngoing(false) lets the user swipe
        // the entry away.
        mBuilder.setSmallIcon(icon).setContentText(text).setOngoing(false).setProgress(0, 0, false);
        mNotificationManager.notify(mId, mBuilder.build());
    }

    public void cancelNotification() {
        // Removes the entry whatever state it is in.
        mNotificationManager.cancel(mId);
    }
}
