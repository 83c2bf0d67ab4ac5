/*
 * Reads the display height from the context's resources, in pixels rather than density-independent
 * units.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.content.Context;

public class WidgetUtil {

    /** Screen height in pixels. */
    public static int getWindowsHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
