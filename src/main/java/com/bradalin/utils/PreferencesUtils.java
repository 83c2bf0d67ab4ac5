/*
 * Thin wrapper that routes every read and write to one private preferences file, with writes
 * committed synchronously.
 */
package com.bradalin.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The SDK's own preferences file. A missing long reads as -1 (no one logged in). */
public class PreferencesUtils {
    private static SharedPreferences prefs(Context context) {
        // Each call looks the file up again by name; Android returns the same instance per name,
        // so values are shared across callers.
        return context.getSharedPreferences("ablecloud", Context.MODE_PRIVATE);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, -1L);
    }

    public static long getLong(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // A null value removes the key, per SharedPreferences.Editor, so a later getString returns
        // defValue.
        prefs(context).edit().putString(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).commit();
    }
}
