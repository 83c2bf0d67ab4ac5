package com.dalvetia.watercleanerservice.utiles;

public class TimeUtil {

    /** The current time as "yyyy-MM-dd HH:mm". */
    public static String getTime() {
        return DateUtil.getDateString(System.currentTimeMillis(), "yyyy-MM-dd HH:mm");
    }
}
