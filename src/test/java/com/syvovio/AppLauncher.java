package com.syvovio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvovio.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: starts the books server stand-in and the app on it under Robolectric,
 * lets the splash run out and prints what the app shows. -Dtaps="Get started;long:Sarf Primer;menu:Oldest first;restart"
 * then taps views by their text (long: presses long, menu: picks a toolbar menu item, restart starts the
 * app again) and prints the screen after each tap. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    private static int reported;
    private static Toast toast;

    @Test
    public void start() {
        Phone phone = new Phone();
        System.out.println("Books server at " + Phone.server.getBaseUrl());
        startApp(phone);
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("> " + tap);
            if (tap.equals("restart")) {
                startApp(phone);
                continue;
            } else if (tap.startsWith("menu:")) {
                Toolbar toolbar = phone.top().findViewById(R.id.toolbar);
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    MenuItem item = toolbar.getMenu().getItem(i);
                    if (item.getTitle().toString().equals(tap.substring(5))) {
                        phone.top().onOptionsItemSelected(item);
                    }
                }
            } else if (tap.startsWith("long:")) {
                phone.tap(tap.substring(5), true);
            } else {
                phone.tap(tap);
            }
            settle(phone);
            report(phone);
        }
    }

    private static void startApp(Phone phone) {
        Activity splash = phone.launch(SplashActivity.class);
        phone.waitFor(() -> phone.top() != splash);
        settle(phone);
        report(phone);
    }

    /** Gives the server, the downloads and the dialogs a few seconds. */
    private static void settle(Phone phone) {
        long end = System.currentTimeMillis() + 3000;
        phone.waitFor(() -> System.currentTimeMillis() > end);
    }

    private static void report(Phone phone) {
        Activity top = phone.top();
        System.out.println("Activity: " + (top == null ? "none, the app has closed" : top.getClass().getSimpleName()));
        if (top == null) {
            return;
        }
        if (top instanceof AppCompatActivity && ((AppCompatActivity) top).getSupportActionBar() != null) {
            System.out.println("Toolbar title: " + ((AppCompatActivity) top).getSupportActionBar().getTitle());
        }
        System.out.println((phone.dialog() != null ? "Dialog texts: " : "Visible texts: ") + phone.texts());
        if (ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = (NotificationManager) top.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification notification : shadowOf(notifications).getActiveNotifications()) {
            System.out.println("Notification: " + notification.getNotification().extras.getCharSequence("android.title")
                    + " - " + notification.getNotification().extras.getCharSequence("android.text"));
        }
        while (reported < phone.external.size()) {
            System.out.println("Sent to another app: " + phone.external.get(reported++));
        }
    }
}
