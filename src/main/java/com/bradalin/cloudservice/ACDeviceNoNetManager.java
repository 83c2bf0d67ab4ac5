/*
 * Discovers devices on the local network by UDP and serves as the request/reply channel that
 * ACDeviceActivator also uses. findDevice builds a find request and runs exchange on a background
 * thread. Back on the main thread, it replaces the shared ACConstant.deviceFinds list with the
 * result before calling back. exchange resends the request each round and collects replies keyed
 * by physical device id, so a device that answers in several rounds is counted once, with its
 * latest reply.
 */
package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Local device channel: a JSON datagram {"cmd":..} to ACConfiguration.getDeviceAddr(), resent every
 * 500 ms; each device answers {"cmd":same,"physicalDeviceId":..}.
 */
public class ACDeviceNoNetManager {

    public static void findDevice(int timeoutMs, final PayloadCallback<List<ACDeviceFind>> callback) {
        final JSONObject req = new JSONObject();
        req.put("cmd", "find");
        new Thread(() -> {
            List<ACDeviceFind> found = new ArrayList<>();
            ACException error = null;
            try (DatagramSocket s = new DatagramSocket()) {
                for (JSONObject r : exchange(s, req, timeoutMs, false)) {
                    found.add(new ACDeviceFind(r.getString("physicalDeviceId"), r.getString("ip")));
                }
            } catch (IOException e) {
                error = new ACException(ACException.NO_NETWORK_AVAILABLE, e.toString());
            }
            final ACException err = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (err != null) {
                    callback.error(err);
                    return;
                }
                // Replaced only on success and on the main thread; an I/O failure leaves the
                // previous list in place.
                ACConstant.deviceFinds.clear();
                ACConstant.deviceFinds.addAll(found);
                callback.success(found);
            });
        }).start();
    }

    /** Answers by physical id, gathered until the timeout or, if firstRound, the first round that had one. */
    static List<JSONObject> exchange(DatagramSocket s, JSONObject req, int timeoutMs, boolean firstRound) throws IOException {
        String addr = ACConfiguration.getDeviceAddr();
        int i = addr.lastIndexOf(':');
        InetSocketAddress to = new InetSocketAddress(addr.substring(0, i), Integer.parseInt(addr.substring(i + 1)));
        byte[] out = req.toJSONString().getBytes("UTF-8");
        byte[] buf = new byte[2048];
        // Allows the request to be sent to a broadcast address.
        s.setBroadcast(true);
        Map<String, JSONObject> answers = new LinkedHashMap<>();
        long end = System.currentTimeMillis() + timeoutMs;
        // A new round starts only while time is left and, when firstRound is set, only until some
        // round has collected an answer.
        for (long now; (now = System.currentTimeMillis()) < end && !(firstRound && !answers.isEmpty()); ) {
            s.send(new DatagramPacket(out, out.length, to));
            // A round lasts 500 ms or until the overall deadline, whichever comes first; with
            // timeoutMs 1200 the request goes out at about 0, 500 and 1000 ms, and the last round
            // lasts 200 ms.
            long roundEnd = Math.min(end, now + 500);
            for (long left; (left = roundEnd - System.currentTimeMillis()) > 0; ) {
                // The receive timeout is reset to what remains of the round, so devices that keep
                // replying cannot stretch a round past roundEnd.
                s.setSoTimeout((int) left);
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (SocketTimeoutException e) {
                    // A timeout ends only this round; the outer loop decides whether to resend.
                    break;
                }
                JSONObject r = JSON.parseObject(new String(p.getData(), 0, p.getLength(), "UTF-8"));
                String id = r.getString("physicalDeviceId");
                // Only replies that echo the request's cmd and carry a physical id are kept; the
                // sender's IP is added as "ip", and a later reply from the same id replaces the
                // earlier one but keeps its first position.
                if (req.get("cmd").equals(r.get("cmd")) && id != null) {
                    r.put("ip", p.getAddress().getHostAddress());
                    answers.put(id, r);
                }
            }
        }
        // Answers come in first-reply order; the list is empty when nothing matched.
        return new ArrayList<>(answers.values());
    }
}
