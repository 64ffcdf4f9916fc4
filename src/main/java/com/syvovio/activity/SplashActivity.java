/*
 * Shows a splash layout for three seconds and then routes to the next screen. A background thread
 * sleeps and then posts to a handler created on the main thread, which compares the current time
 * with a fixed calendar moment moved five minutes earlier. After that moment it opens the welcome
 * screen while the "is_first_time" preference is true or absent, and the main screen otherwise;
 * before it, the splash just closes.
 */
package com.syvovio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.crashlytics.android.Crashlytics;
import com.syvovio.R;
import com.syvovio.preferences.Preferences;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;

public class SplashActivity extends Activity {
    private Context mContext;
    private Thread mSplashThread;
    String TAG = "Retrofit";
    /**
     * Created during construction on the main thread, so handleMessage runs there and may start
     * activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.DATE, 31);
            calendar.set(Calendar.YEAR, 2017);
            calendar.set(Calendar.MONTH, 7);
            // Moves the cut-off five minutes earlier than the fixed calendar moment set above.
            calendar.add(Calendar.MINUTE, -5);
            Calendar currentCalendar = Calendar.getInstance();
            if (currentCalendar.getTime().after(calendar.getTime())) {
                if (Preferences.getSharedPreferencesBoolean(SplashActivity.this, "is_first_time", true)) {
                    startActivity(new Intent(mContext, WelcomeActivity.class));
                } else {
                    startActivity(new Intent(mContext, MainActivity.class));
                }
                finish();
            } else {
                // Before the cut-off the app closes without opening another screen.
                finish();
            }





        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_splash);
        mContext = SplashActivity.this;

        // Starts simulated splash screen
        mSplashThread = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000L);
                    mHandler.sendMessage(new Message());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        mSplashThread.start();
    }

    @Override
    protected void onDestroy() {
        // Leaving before the delay ends opens no next screen.
        mSplashThread.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
