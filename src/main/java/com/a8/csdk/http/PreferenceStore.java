/*
 * Reads and writes int, long, string and boolean values in one private SharedPreferences file
 * named by prefsName. Every call reopens that file through the given Context, so a value written
 * by one method is seen by the matching getter for the same key. Only putInt and getInt can be
 * called from outside the class.
 */
package com.a8.csdk.http;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A simple facility to store user preferences
 * 
 */
public final class PreferenceStore {
    private static String prefsName = "A8ADSDK_PREFS_NAME";

    // utility functions

    private static void putString(String key, String value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its success flag is ignored.
        editor.commit();
    }

    private static void putLong(String key, long value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(key, value);
        editor.commit();
    }

    private static void putBoolean(String key, boolean value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putInt(String key, int value, Context context) {
        SharedPreferences settings = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(String key, Context context,int defvalue) {

        SharedPreferences uiState = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // Returns defvalue when the key is absent; a key stored with a different type makes
        // SharedPreferences throw ClassCastException.
        return uiState != null ? uiState.getInt(key, defvalue) : defvalue;

    }

    private static long getLong(String key, Context context,long defvalue) {

        SharedPreferences uiState = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        Long v = uiState != null ? uiState.getLong(key, defvalue) : defvalue;
        if (v == null)
            v = 0L;
        return v;
    }

    private static String getString(String key, Context context,String defvalue) {

        SharedPreferences uiState = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return uiState != null ? uiState.getString(key, defvalue) : defvalue;
    }

    /**
     * Takes context before key, the reverse of the other getters.
     */
    private static boolean getBoolean(Context context, String key,boolean defvalue) {

        SharedPreferences uiState = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        return uiState != null ? uiState.getBoolean(key, defvalue) : defvalue;
    }

    private static String getStringOrEmpty(String key, Context context) {

        SharedPreferences uiState = context.getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
        // A missing key yields an empty string rather than null.
        return uiState == null ? null : uiState.getString(key, "");
    }
}
