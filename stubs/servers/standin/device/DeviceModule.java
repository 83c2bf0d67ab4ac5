// Stands in for the water purifier's Wi-Fi module: answers the SDK's activation and discovery datagrams on 127.0.0.1.
package standin.device;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class DeviceModule {
    private final DatagramSocket socket;
    private final String physicalDeviceId;
    private volatile String lastSsid, lastPassword;

    private DeviceModule(DatagramSocket socket, String physicalDeviceId) {
        this.socket = socket;
        this.physicalDeviceId = physicalDeviceId;
    }

    public static DeviceModule start(int port, String physicalDeviceId) {
        try {
            DeviceModule d = new DeviceModule(new DatagramSocket(new InetSocketAddress("127.0.0.1", port)), physicalDeviceId);
            Thread t = new Thread(d::serve, "device-module");
            t.setDaemon(true);
            t.start();
            return d;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String address() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() {
        socket.close();
    }

    public String getLastSsid() {
        return lastSsid;
    }

    public String getLastPassword() {
        return lastPassword;
    }

    // {"cmd":"link","ssid","password"} is answered once it names a network, {"cmd":"find"} always:
    // {"cmd":<same>,"physicalDeviceId",("ssid" joined)}.
    private void serve() {
        byte[] buf = new byte[2048];
        while (!socket.isClosed()) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                JSONObject req = JSON.parseObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                String cmd = req.getString("cmd");
                JSONObject resp = new JSONObject();
                if ("link".equals(cmd)) {
                    lastSsid = req.getString("ssid");
                    lastPassword = req.getString("password");
                    if (lastSsid == null || lastSsid.isEmpty()) {
                        continue;
                    }
                    resp.put("ssid", lastSsid);
                } else if (!"find".equals(cmd)) {
                    continue;
                }
                resp.put("cmd", cmd);
                resp.put("physicalDeviceId", physicalDeviceId);
                byte[] out = resp.toJSONString().getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
            } catch (Exception e) {
                // a closed socket ends the loop; a malformed datagram is dropped
            }
        }
    }
}
