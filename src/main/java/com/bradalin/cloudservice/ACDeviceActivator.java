/*
 * Sends Wi-Fi credentials and a device type to local devices through the UDP exchange in
 * ACDeviceNoNetManager and reports the devices that answered. startAbleLink runs the exchange on a
 * new thread with its own socket. That socket is kept in a shared field so that stopAbleLink,
 * called from another thread, can close it and end the wait early. The stopped flag, shared with
 * the main thread, lets the posted result reach the callback once and drops it after a stop.
 * getSSID reads the current network name for filling in the request.
 */
package com.bradalin.cloudservice;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bradalin.service.ACDeviceBind;
import com.bradalin.service.ACException;
import com.bradalin.utils.ACUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;

public class ACDeviceActivator {
    private final int deviceType;
    private volatile DatagramSocket socket;
    private volatile boolean stopped;

    public ACDeviceActivator(int deviceType) {
        this.deviceType = deviceType;
    }

    public String getSSID() {
        if (!ACUtils.isWifiConnected()) {
            return "";
        }
        WifiManager wm = (WifiManager) AC.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wm.getConnectionInfo().getSSID();
        // Android can return the SSID wrapped in double quotes, or "<unknown ssid>" when it is
        // unavailable; the marker becomes "" and the quotes are stripped, so "\"Home\"" gives
        // Home.
        return ssid == null || "<unknown ssid>".equals(ssid) ? "" : ssid.replaceAll("^\"|\"$", "");
    }

    /** Sends {"cmd":"link","ssid","password","type"} over ACDeviceNoNetManager's channel. */
    public void startAbleLink(String ssid, String password, final int timeoutMs, final PayloadCallback<List<ACDeviceBind>> callback) {
        final JSONObject req = new JSONObject();
        req.put("cmd", "link");
        req.put("ssid", ssid);
        req.put("password", password);
        req.put("type", deviceType);
        stopped = false;
        new Thread(() -> {
            List<ACDeviceBind> binds = new ArrayList<>();
            ACException error = null;
            // The socket field is set before the exchange starts, so stopAbleLink can close it
            // mid-receive; the IOException that follows becomes an error, which the stopped check
            // then drops.
            try (DatagramSocket s = socket = new DatagramSocket()) {
                // true ends the exchange after the first 500 ms round that had any answer, instead
                // of waiting out the whole timeout.
                for (JSONObject r : ACDeviceNoNetManager.exchange(s, req, timeoutMs, true)) {
                    binds.add(new ACDeviceBind(r.getString("physicalDeviceId")));
                }
                if (binds.isEmpty()) {
                    error = new ACException(ACException.INTERNAL_ERROR, "no device answered in " + timeoutMs + " ms");
                }
            } catch (IOException e) {
                error = new ACException(ACException.NO_NETWORK_AVAILABLE, e.toString());
            }
            final ACException err = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                // Set by stopAbleLink or by an earlier delivery, so a stopped run never calls
                // back.
                if (stopped) {
                    return;
                }
                stopped = true;
                if (err == null) {
                    callback.success(binds);
                } else {
                    callback.error(err);
                }
            });
        }).start();
    }

    public void stopAbleLink() {
        stopped = true;
        DatagramSocket s = socket;
        if (s != null) {
            s.close();
        }
    }
}
