/*
 * Static get, put and remove helpers over one private SharedPreferences file named "config". Each
 * call opens the file on first use from whichever Context it is given and caches it in a static
 * field for every later call. Each write calls commit, so it returns only after the change is
 * written.
 */
package com.jalvitro.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper {
    private static final String PREFERENCES_NAME = "config";

    /**
     * Once set, the Context of later calls is used only when this field is null, so every call
     * works on the same preferences object.
     */
    private static SharedPreferences preferences;

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences.getBoolean(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        return preferences.getString(key, defValue);
    }

    public static void remove(Context context, String key){
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        // commit writes synchronously; calling it on the UI thread blocks until the write
        // finishes.
        editor.commit();
    }
    public static void putBoolean(Context context, String key, boolean value) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        if(preferences == null) {
            preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }
}
