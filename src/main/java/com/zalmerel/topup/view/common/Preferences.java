/*
 * Wraps the default SharedPreferences in one static getter and one saver per value type. Reads
 * fall back to the caller's default when the key is absent, and saves are queued with apply, so
 * they return before the value reaches disk.
 */
package com.zalmerel.topup.view.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's settings. Everything lives in the default SharedPreferences file,
 * the same one Utils keeps the session id and the Nauta account in.
 */
public class Preferences {

    static SharedPreferences get(Context context) {
        // The application context is used, so the same default file, named after the package, is
        // opened whichever activity or service passes its context in.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // rather than returning the default.
        return get(context).getBoolean(key, defaultValue);
    }

    public static void saveBooleanPreference(Context context, String key, boolean value) {
        get(context).edit().putBoolean(key, value).apply();
    }

    public static int getIntPreference(Context context, String key, int defaultValue) {
        return get(context).getInt(key, defaultValue);
    }

    public static void saveIntPreference(Context context, String key, int value) {
        get(context).edit().putInt(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        // A null default is returned as null when the key is absent.
        return get(context).getString(key, defaultValue);
    }

    public static void saveStringPreference(Context context, String key, String value) {
        get(context).edit().putString(key, value).apply();
    }
}
