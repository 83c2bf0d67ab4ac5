/*
 * Static helpers that lean on the SDK's shared AC.context and upload host: a Wi-Fi check, a Qiniu
 * upload configuration and a bounded stream reader.
 */
package com.bradalin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACConfiguration;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACUtils {
    public static boolean isWifiConnected() {
        // Reports false rather than failing when the SDK has not stored a context yet.
        if (AC.context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) AC.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or Wi-Fi entry also yields false.
        NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifi != null && wifi.isConnected();
    }

    /** Uploads go to ACConfiguration.getUploadHost() as one form post, whatever the size. */
    public static Configuration uploadConfiguration() {
        ServiceAddress up = new ServiceAddress(ACConfiguration.getUploadHost());
        // The same address serves as both hosts of the Zone, so there is no alternate host to fall
        // back to.
        return new Configuration.Builder().zone(new Zone(up, up)).putThreshhold(Integer.MAX_VALUE).build();
    }

    /** Reads length bytes, or everything when length < 0. */
    public static byte[] read(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // With length 10000 the first read asks for 8192 bytes and the next for min(8192, 1808) =
        // 1808, so it never reads past length; a read returning 0 or -1 also ends the loop,
        // leaving a shorter array.
        for (int n; (length < 0 || out.size() < length)
                && (n = in.read(buf, 0, length < 0 ? buf.length : Math.min(buf.length, length - out.size()))) > 0; ) {
            out.write(buf, 0, n);
        }
        // The stream is closed here, so the caller must not reuse it.
        in.close();
        return out.toByteArray();
    }
}
