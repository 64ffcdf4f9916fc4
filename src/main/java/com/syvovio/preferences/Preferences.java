/*
 * Static helpers that read and write boolean flags in the app's single private SharedPreferences
 * file, which is opened by name on every call.
 */
package com.syvovio.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags, kept in one private preferences file.
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "com.syvovio.preferences";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSharedPreferencesBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putSharedPreferencesBoolean(Context context, String key, boolean value) {
        // apply changes the in-memory value at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
