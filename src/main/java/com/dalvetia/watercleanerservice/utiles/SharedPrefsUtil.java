package com.dalvetia.watercleanerservice.utiles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's own preferences file "service_prefs" (PrfUtils uses the default file
 * with other types under the same keys).
 */
public class SharedPrefsUtil {
    private static final String NAME = "service_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).commit();
    }

    public static void removeValue(Context context, String key) {
        prefs(context).edit().remove(key).commit();
    }
}
