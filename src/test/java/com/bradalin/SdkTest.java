package com.bradalin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.alibaba.fastjson.JSONObject;
import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.ACDeviceActivator;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.*;
import com.bradalin.utils.PreferencesUtils;
import com.dalvetia.watercleanerservice.StandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.Consumer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {
    /** Records what a callback got. */
    @SuppressWarnings("rawtypes")
    static class R implements PayloadCallback, VoidCallback, ProgressCallback {
        volatile Object value;
        volatile ACException err;
        volatile boolean ok;
        volatile double pct = -1;

        public void success(Object p) { value = p; ok = true; }
        public void success() { ok = true; }
        public void error(ACException e) { err = e; }
        public void progress(double p) { pct = p; }
        boolean done() { return ok || err != null; }
    }

    static Application app;
    /**
     * The default locale is captured at class load so that tearDown can undo tests that switch to
     * a German locale.
     */
    static final Locale LOCALE = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        begin();
    }

    @After
    public void tearDown() {
        Locale.setDefault(LOCALE);
    }

    static void begin() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StandIns.start();
    }

    static R await(Consumer<R> call) throws Exception {
        R r = new R();
        call.accept(r);
        // Fails with "no answer" if neither success nor error arrives within idleUntil's ten
        // seconds.
        assertTrue("no answer", StandIns.idleUntil(r::done));
        return r;
    }

    static R ok(Consumer<R> call) throws Exception {
        R r = await(call);
        // The assertion message carries the error code and text, so a failure shows why the call
        // failed.
        assertNull(r.err == null ? null : r.err.getErrorCode() + " " + r.err.getMessage(), r.err);
        return r;
    }

    static void login() {
        // Writing the SDK's private user id and token keys makes the SDK treat user 1001 as logged
        // in without a login call.
        PreferencesUtils.putLong(app, "ablecloud_private_userId", 1001L);
        PreferencesUtils.putString(app, "ablecloud_private_token", "ac-token");
    }

    static void wifi() {
        // Both the connectivity state and the Wi-Fi connection info are faked, so code that checks
        // either sees Wi-Fi connected with SSID home.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    static JSONObject find(List<JSONObject> list, String key, Object v) {
        // Returns the first object whose value equals v under equals(). The type must therefore
        // match: passing the Integer 4242 does not match a stored Long.
        for (JSONObject o : list) if (v.equals(o.get(key))) return o;
        throw new AssertionError(key + "=" + v + " not in " + list);
    }

    @Test
    public void initSetsModeAndRegionAndFindsLocalDevice() throws Exception {
        AC.init(app, "dom", 7L, AC.TEST_MODE, AC.REGIONAL_SOUTHEAST_ASIA);
        assertEquals(AC.TEST_MODE, ACConfiguration.getMode());
        assertEquals(AC.REGIONAL_SOUTHEAST_ASIA, ACConfiguration.getREGIONAL());
        assertEquals("dom", AC.majorDomain);
        assertEquals(7L, AC.majorDomainId);
        StandIns.start();
        AC.setRouterAddress("127.0.0.1:1");
        assertEquals("127.0.0.1:1", ACConfiguration.getRouterAddr());
        wifi();
        R r = ok(c -> AC.findLocalDevice(1000, c));
        assertEquals(1, ((List<?>) r.value).size());
        assertEquals(1, ACConstant.deviceFinds.size());
        assertEquals("PHY0001", ACConstant.deviceFinds.get(0).getPhysicalDeviceId());
        assertEquals("127.0.0.1", ACConstant.deviceFinds.get(0).getIp());
    }

    @Test
    public void sendToServiceReachesCloudAndTestModeStubAnswersInstead() throws Exception {
        login();
        List<String> seen = new ArrayList<>();
        AC.addServiceStub("zc-ota", (req, resp) -> {
            seen.add(req.getName() + req.get("deviceId"));
            resp.put("oldVersion", "stub");
        });
        StandIns.cloud.setDeviceVersion(501, "1.5");
        Consumer<R> send = c -> {
            ACMsg req = new ACMsg();
            req.setName("checkUpdate");
            req.put("deviceId", 501L);
            AC.sendToService("purifier", "zc-ota", 1, req, c);
        };
        // In production mode the request goes to the cloud, which answers with device 501's stored
        // version 1.5, and the stub is never called.
        assertEquals("1.5", ((ACMsg) ok(send).value).getString("oldVersion"));
        assertTrue(seen.isEmpty());
        // After switching to test mode, start() reapplies the addresses. The same request is then
        // answered by the registered stub, which records name plus deviceId, giving
        // checkUpdate501.
        ACConfiguration.setMode(AC.TEST_MODE);
        StandIns.start();
        assertEquals("stub", ((ACMsg) ok(send).value).getString("oldVersion"));
        assertEquals("[checkUpdate501]", seen.toString());
    }

    @Test
    public void analyticsWritesAppAndControlEvents() throws Exception {
        login();
        String op = "open" + System.nanoTime();
        ok(c -> AC.analysisMgr().writeAppEvent(op, c));
        JSONObject e = find(StandIns.cloud.events("app_operate"), "op", op);
        assertEquals(1001L, e.getLongValue("uid"));
        assertEquals(1001L, e.getLongValue("userId"));
        assertEquals("android", e.getJSONObject("app").getString("os"));
        // The event timestamp must carry a +0000 offset.
        assertTrue(e.getJSONObject("event").getString("timestamp").endsWith("+0000"));
        ok(c -> AC.analysisMgr().writeControlEvent(4242L, "power", c));
        // did is matched as the Integer 4242, although the call passed the long 4242L.
        e = find(StandIns.cloud.events("device_operate"), "did", 4242);
        assertEquals("power", e.getJSONObject("op").getString("cmd"));
        assertEquals(1001L, e.getLongValue("uid"));
        assertEquals(1001L, e.getLongValue("userId"));
    }

    @Test
    public void firmwareCheckConfirmAndBluetoothCheck() throws Exception {
        login();
        byte[] fw = "firmware-2.0".getBytes();
        // Registers firmware 2.0 for the purifier domain, stored as p2.bin in bucket fw.
        StandIns.cloud.addFirmware("purifier", "2.0", "fixes", 1, "fw", "p2.bin", fw);
        StandIns.cloud.setDeviceVersion(77, "1.0");
        ACOTAUpgradeInfo info = (ACOTAUpgradeInfo) ok(c -> AC.otaMgr().checkUpdate("purifier", 77, c)).value;
        assertEquals("1.0", info.getOldVersion());
        assertEquals("2.0", info.getNewVersion());
        assertEquals("fixes", info.getUpgradeLog());
        ok(c -> AC.otaMgr().confirmUpdate("purifier", 77, "2.0", c));
        assertEquals("2.0", StandIns.cloud.deviceVersion(77));
        // Once the device is confirmed at 2.0, a new check reports an empty new version.
        assertEquals("", ((ACOTAUpgradeInfo) ok(c -> AC.otaMgr().checkUpdate("purifier", 77, c)).value).getNewVersion());
        info = (ACOTAUpgradeInfo) ok(c -> AC.otaMgr().checkBluetoothUpdate("purifier", new ACOTACheckInfo("PHY0001", "1.0", "ch", "b1", 0), c)).value;
        assertEquals("2.0", info.getNewVersion());
        assertEquals(1, info.getOtaMode());
        assertEquals(1, info.getFiles().size());
        ACFileInfo f = info.getFiles().get(0);
        assertEquals("fw", f.getBucket());
        assertEquals("p2.bin", f.getFilename());
        // Storing the same bytes again yields the blob's CRC, which the reported file must carry.
        assertEquals(StandIns.cloud.putBlob("fw", "p2.bin", fw), f.getCrc());
    }

    @Test
    public void timerTasksAddModifyCloseOpenListDelete() throws Exception {
        login();
        long dev = 880;
        // A timer manager with an explicit zone; the zone id is sent with each task.
        ACTimerMgr t = AC.timerMgr(TimeZone.getTimeZone("Asia/Shanghai"));
        ACDeviceMsg msg = new ACDeviceMsg(68, new ACKLVObject().put(1, true));
        ok(c -> t.addTask(dev, "wake", "2030-01-01 07:00:00", "day", "desc", msg, c));
        List<JSONObject> tasks = StandIns.cloud.tasks(dev);
        assertEquals(1, tasks.size());
        JSONObject task = tasks.get(0);
        assertEquals("Asia/Shanghai", task.getString("timeZone"));
        assertEquals(68, task.getIntValue("messageCode"));
        // The KLV object holding true under key 1 must arrive as the five bytes 0,1,0,1,1.
        assertArrayEquals(new byte[]{0, 1, 0, 1, 1}, (byte[]) task.get("payload"));
        long id = task.getLongValue("taskId");
        ok(c -> t.modifyTask(dev, id, "wake2", "2030-01-02 08:00:00", "week", "d2", msg, c));
        assertEquals("wake2", task.getString("name"));
        assertEquals("2030-01-02 08:00:00", task.getString("timePoint"));
        ok(c -> t.closeTask(dev, id, c));
        assertEquals(0, task.getIntValue("status"));
        List<?> list = (List<?>) ok(c -> t.listTasks(dev, c)).value;
        assertEquals(1, list.size());
        ACTimerTask listed = (ACTimerTask) list.get(0);
        assertEquals(id, listed.getTaskId());
        assertEquals("week", listed.getTimeCycle());
        assertEquals(0, listed.getStatus());
        ok(c -> t.openTask(dev, id, c));
        assertEquals(1, task.getIntValue("status"));
        ok(c -> t.deleteTask(dev, id, c));
        assertTrue(StandIns.cloud.tasks(dev).isEmpty());
    }

    @Test
    public void filesDownloadToMemoryAndFileAndCancel() throws Exception {
        login();
        // Runs the transfer under a German default locale, which tearDown restores.
        Locale.setDefault(Locale.GERMANY);
        byte[] data = new byte[30000];
        // The index times 31, cut to a byte, gives a varied pattern across the 30000 bytes.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 31);
        int crc = StandIns.cloud.putBlob("docs", "a.bin", data);
        String url = (String) ok(c -> AC.fileMgr().getDownloadUrl(new ACFileInfo("docs", "a.bin", crc), 600, c)).value;
        // The recorder is passed both as the result callback and as the progress callback, so pct
        // holds the last progress value.
        R mem = ok(c -> AC.fileMgr().downloadFile(url, c, c));
        assertArrayEquals(data, (byte[]) mem.value);
        assertEquals(100.0, mem.pct, 0);
        File f = File.createTempFile("sdk-dl", ".bin");
        f.delete();
        R file = ok(c -> AC.fileMgr().downloadFile(f, url, c, c));
        assertArrayEquals(data, Files.readAllBytes(f.toPath()));
        assertEquals(100.0, file.pct, 0);
        R cancelled = new R();
        // Cancelling right after starting must suppress both callbacks. After half a second and
        // one looper pass, the recorder must still have no answer.
        AC.fileMgr().downloadFile(url, cancelled, cancelled);
        AC.fileMgr().cancelDownload(url);
        Thread.sleep(500);
        StandIns.idleUntil(() -> true);
        assertFalse(cancelled.done());
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF)
    public void filesUploadDataAndFileWithProgressAndCancel() throws Exception {
        login();
        Locale.setDefault(Locale.GERMANY);
        ACFileInfo data = new ACFileInfo("up", "d.bin");
        data.setData("some data".getBytes());
        R r = ok(c -> AC.fileMgr().uploadFile(data, c, c));
        assertArrayEquals("some data".getBytes(), StandIns.cloud.blob("up", "d.bin"));
        assertTrue(r.pct > 0);
        File f = File.createTempFile("sdk-up", ".txt");
        Files.write(f.toPath(), "file body".getBytes());
        ACFileInfo file = new ACFileInfo("up", "f.txt");
        file.setFile(f);
        ok(c -> AC.fileMgr().uploadFile(file, c, c));
        assertArrayEquals("file body".getBytes(), StandIns.cloud.blob("up", "f.txt"));
        ACFileInfo gone = new ACFileInfo("up", "c.bin");
        gone.setData("never".getBytes());
        // The upload is cancelled within the same call that starts it. The cancel uses a new file
        // info with the same bucket and name, and must still produce an error and leave no blob in
        // the cloud.
        R c = await(cb -> {
            AC.fileMgr().uploadFile(gone, cb, cb);
            AC.fileMgr().cancelUpload(new ACFileInfo("up", "c.bin"));
        });
        assertNotNull(c.err);
        assertNull(StandIns.cloud.blob("up", "c.bin"));
    }

    @Test
    public void pairDeviceToWifiAndReceivePushForUser() throws Exception {
        login();
        wifi();
        ACDeviceActivator a = AC.deviceActivator(AC.DEVICE_WM);
        assertEquals("home", a.getSSID());
        // Pairing sends the SSID and password to the device module, and the bound device PHY0001
        // comes back.
        R r = ok(c -> a.startAbleLink(a.getSSID(), "pw123", 5000, c));
        assertEquals("PHY0001", ((ACDeviceBind) ((List<?>) r.value).get(0)).getPhysicalDeviceId());
        assertEquals("home", StandIns.device.getLastSsid());
        assertEquals("pw123", StandIns.device.getLastPassword());
        ok(c -> AC.notificationMgr().addAlias(1001L, c));
        assertTrue(StandIns.cloud.aliases().contains(1001L));
        // An alias for another user than the logged-in 1001 is refused with error code 1011.
        assertEquals(1011, await(c -> AC.notificationMgr().addAlias(2002L, c)).err.getErrorCode());
        // A push to user 1001 must end in a broadcast with the action notify.
        StandIns.cloud.push(1001L, "{\"orderId\":\"x\"}");
        assertTrue(StandIns.idleUntil(() -> {
            for (Intent i : shadowOf(app).getBroadcastIntents()) if ("notify".equals(i.getAction())) return true;
            return false;
        }));
    }
}
