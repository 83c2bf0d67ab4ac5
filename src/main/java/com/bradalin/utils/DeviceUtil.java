/*
 * Reads device and app identity through AC.context; every method dereferences it without a null
 * check, so AC.context must already be set.
 */
package com.bradalin.utils;

import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bradalin.cloudservice.AC;

public class DeviceUtil {
    public static String getID() {
        return Settings.Secure.getString(AC.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppName() {
        return AC.context.getApplicationInfo().loadLabel(AC.context.getPackageManager()).toString();
    }

    public static String getVersion() {
        try {
            return AC.context.getPackageManager().getPackageInfo(AC.context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package yields an empty version string instead of an exception.
            return "";
        }
    }
}
