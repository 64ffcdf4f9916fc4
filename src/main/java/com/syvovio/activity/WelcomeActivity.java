/*
 * Single-screen activity whose one button stores that the welcome has been seen and hands over to
 * MainActivity.
 */
package com.syvovio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.syvovio.R;
import com.syvovio.preferences.Preferences;
import com.syvovio.services.AppElements;

/**
 * Shown on the first run only: getting started clears is_first_time and opens MainActivity.
 */
public class WelcomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btnGetStarted).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before starting MainActivity, so later launches read it as false;
        // apply updates the in-memory value at once.
        Preferences.putSharedPreferencesBoolean(this, AppElements.IS_FIRST, false);
        startActivity(new Intent(this, MainActivity.class));
        // Removes the welcome screen from the back stack, so Back from MainActivity does not come
        // back here.
        finish();
    }
}
