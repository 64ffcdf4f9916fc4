/*
 * Handles FCM messages that carry a data payload. The payload map becomes a JSON object, and its
 * "url" and "message" values produce a notification with the app title, the message and the
 * current time. Tapping the notification opens the URL with ACTION_VIEW, and a sound plays.
 * Messages without data get only the superclass handling. If either key is missing, the exception
 * is caught and printed, and no notification appears.
 */
package com.syvovio.services;

import android.content.Intent;
import android.net.Uri;

import com.syvovio.activity.MainActivity;
import com.syvovio.utils.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Date;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String TAG = "FirebaseMessagingService";
    private NotificationUtils notificationUtils;

    /**
     * Called when message is received.
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (remoteMessage == null)
            return;

        // Only data payloads are processed here; a message without one is ignored.
        if (remoteMessage.getData().size() > 0) {
            try {
                JSONObject json = new JSONObject(remoteMessage.getData());
                handleDataMessage(json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One-argument variant: the tap opens MainActivity instead of a URL.
     */
    private void handleNotification(String message) {
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        Intent resultIntent = new Intent(this, MainActivity.class);
        notificationUtils.showNotificationMessage(AppElements.BOOK_TITLE, message, new Date().toString(), resultIntent);
        notificationUtils.playNotificationSound();
    }

    private void handleDataMessage(JSONObject json) {
        try {
            // getString throws when a key is absent, which skips the notification entirely.
            String url = json.getString("url");
            String message = json.getString("message");

            handleNotification(message, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleNotification(String message, String url) {
        NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
        // The url value is parsed as given and becomes the notification's tap target.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        notificationUtils.showNotificationMessage(AppElements.BOOK_TITLE, message, new Date().toString(), browserIntent);
        notificationUtils.playNotificationSound();
    }

}
