package com.dalvetia.watercleanerservice.utiles;

public class Utils {

    /** True for an 11-digit mainland China mobile number (1, then 3-9, then 9 digits). */
    public static boolean isMobileNOs(String mobiles) {
        return mobiles.matches("1[3-9]\\d{9}");
    }
}
