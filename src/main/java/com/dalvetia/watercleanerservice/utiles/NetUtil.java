/*
 * Asks ConnectivityManager for the active network and reports whether none is connected.
 */
package com.dalvetia.watercleanerservice.utiles;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /** True when no network is connected. */
    public static boolean noNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null info means there is no active network, so both cases count as no net.
        return info == null || !info.isConnected();
    }
}
