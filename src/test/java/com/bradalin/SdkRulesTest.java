package com.bradalin;

import com.alibaba.fastjson.JSONObject;
import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.*;
import com.dalvetia.watercleanerservice.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import static com.bradalin.SdkTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    @Before
    public void setUp() throws Exception {
        begin();
    }

    /**
     * A shared KLV device message. Timer calls that carry it need no marshaller, so they fail only
     * on the argument under test.
     */
    static final ACDeviceMsg KLV = new ACDeviceMsg(1, new ACKLVObject().put(1, 5));

    /** Error codes the calls report at once, without waiting. */
    @SafeVarargs
    static List<Integer> codes(Consumer<R>... calls) {
        // A fresh recorder is used per call, and only what it holds right after the call returns
        // is read. A call that answers later, or succeeds, shows up as null in the list.
        List<Integer> out = new ArrayList<>();
        for (Consumer<R> call : calls) {
            R r = new R();
            call.accept(r);
            out.add(r.err == null ? null : r.err.getErrorCode());
        }
        return out;
    }

    @Test
    public void badArgumentsAreRefusedBeforeTheLoginCheck() {
        ACTimerMgr t = AC.timerMgr();
        List<Integer> got = codes(
                c -> AC.sendToService("s", "", 1, new ACMsg(), c),
                c -> AC.sendToService("s", "zc-ota", 0, new ACMsg(), c),
                c -> AC.sendToService("s", "zc-ota", 1, null, c),
                c -> AC.analysisMgr().writeAppEvent("", c),
                c -> AC.analysisMgr().writeControlEvent(1, "", c),
                c -> AC.otaMgr().checkUpdate("", 1, c),
                c -> AC.otaMgr().checkUpdate("s", 0, c),
                c -> AC.otaMgr().confirmUpdate("s", 1, "", c),
                c -> AC.otaMgr().checkBluetoothUpdate("s", new ACOTACheckInfo("P", "", "c", "b", 0), c),
                c -> AC.otaMgr().checkBluetoothUpdate("s", new ACOTACheckInfo("", "1", "c", "b", 0), c),
                c -> t.addTask(0, "n", "p", "day", "d", KLV, c),
                c -> t.addTask(1, "n", "p", "day", "", KLV, c),
                c -> t.modifyTask(1, 0, "n", "p", "day", "d", KLV, c),
                c -> t.modifyTask(1, 1, "n", "p", "", "d", KLV, c),
                c -> t.openTask(1, 0, c),
                c -> t.closeTask(0, 1, c),
                c -> t.deleteTask(1, 0, c),
                c -> t.listTasks(0, c),
                c -> AC.fileMgr().uploadFile(new ACFileInfo("b", "n"), null, c));
        // Every call is expected to be refused with INVALID_PARAMETERS. The login test shows these
        // calls would otherwise be refused as not logged in, because no user id is stored here.
        assertEquals(Collections.nCopies(got.size(), ACException.INVALID_PARAMETERS), got);
    }

    @Test
    public void withoutStoredUserIdCallsNeedingLoginAreRefused() throws Exception {
        ACTimerMgr t = AC.timerMgr();
        ACMsg req = new ACMsg();
        req.setName("checkUpdate");
        List<Integer> got = codes(
                c -> AC.sendToService("s", "zc-ota", 1, req, c),
                c -> AC.analysisMgr().writeControlEvent(1, "on", c),
                c -> AC.otaMgr().checkUpdate("s", 1, c),
                c -> AC.otaMgr().confirmUpdate("s", 1, "2", c),
                c -> AC.otaMgr().checkBluetoothUpdate("s", new ACOTACheckInfo("P", "1", "c", "b", 0), c),
                c -> t.addTask(1, "n", "p", "day", "d", KLV, c),
                c -> t.modifyTask(1, 1, "n", "p", "day", "d", KLV, c),
                c -> t.openTask(1, 1, c),
                c -> t.closeTask(1, 1, c),
                c -> t.deleteTask(1, 1, c),
                c -> t.listTasks(1, c));
        assertEquals(Collections.nCopies(got.size(), ACException.NO_LOGIN), got);
        // getDownloadUrl reports its refusal asynchronously, so it is awaited instead of going
        // through codes().
        assertEquals(ACException.NO_LOGIN, await(c -> AC.fileMgr().getDownloadUrl(new ACFileInfo("b", "n"), 0, c)).err.getErrorCode());
        // writeAppEvent is expected to succeed without login. The nanoTime suffix makes the op
        // unique, so find() picks this test's event from everything the cloud has collected. That
        // event must carry no uid and a userId of zero or less.
        String op = "anon" + System.nanoTime();
        ok(c -> AC.analysisMgr().writeAppEvent(op, c));
        JSONObject e = find(StandIns.cloud.events("app_operate"), "op", op);
        assertFalse(e.containsKey("uid"));
        assertTrue(e.getLongValue("userId") <= 0);
    }

    @Test
    public void timerDeviceMessageNeedsAMarshallerUnlessKlv() throws Exception {
        login();
        // Device 990 is used only here, so its task list starts empty.
        long dev = 990;
        ACTimerMgr t = AC.timerMgr();
        ACDeviceMsg raw = new ACDeviceMsg(2, "raw");
        try {
            AC.bindMgr().setDeviceMsgMarshaller(null);
            // With no marshaller set, a message whose content is a string instead of a KLV object
            // is refused with MARSHALLER_EMPTY for both add and modify. Nothing must reach the
            // cloud.
            assertEquals(Collections.nCopies(2, ACException.MARSHALLER_EMPTY), codes(
                    c -> t.addTask(dev, "n", "p", "day", "d", raw, c),
                    c -> t.modifyTask(dev, 1, "n", "p", "day", "d", raw, c)));
            assertTrue(StandIns.cloud.tasks(dev).isEmpty());
            // This marshaller throws on the content "bad" and otherwise returns the string's
            // bytes. A throw must surface as MARSHAL_ERROR, and the bytes must reach the cloud
            // unchanged as the payload.
            AC.bindMgr().setDeviceMsgMarshaller(m -> {
                if ("bad".equals(m.getContent())) throw new IllegalStateException("bad content");
                return ((String) m.getContent()).getBytes();
            });
            assertEquals(Collections.singletonList(ACException.MARSHAL_ERROR),
                    codes(c -> t.addTask(dev, "n", "p", "day", "d", new ACDeviceMsg(2, "bad"), c)));
            ok(c -> t.addTask(dev, "n", "p", "day", "d", raw, c));
            assertArrayEquals("raw".getBytes(), (byte[]) StandIns.cloud.tasks(dev).get(0).get("payload"));
        } finally {
            // The marshaller is cleared even on failure, so the setting does not leak into later
            // tests that expect no marshaller.
            AC.bindMgr().setDeviceMsgMarshaller(null);
        }
    }

    @Test
    public void downloadOfBlobChangedAfterItsChecksumFailsCrc() throws Exception {
        login();
        // putBlob returns the CRC of the stored bytes. The URL is requested with this CRC of
        // version one.
        int crc = StandIns.cloud.putBlob("docs", "crc.bin", "version one".getBytes());
        String url = (String) ok(c -> AC.fileMgr().getDownloadUrl(new ACFileInfo("docs", "crc.bin", crc), 600, c)).value;
        // Overwriting the blob after the URL was issued makes the downloaded bytes disagree with
        // the CRC carried by the URL.
        StandIns.cloud.putBlob("docs", "crc.bin", "version two".getBytes());
        R mem = await(c -> AC.fileMgr().downloadFile(url, null, c));
        File f = File.createTempFile("sdk-crc", ".bin");
        // The temp file is deleted so that the download itself has to create it.
        f.delete();
        R file = await(c -> AC.fileMgr().downloadFile(f, url, null, c));
        StandIns.idleUntil(() -> true);
        assertEquals(ACException.CHECK_CRC_FAILURE, mem.err.getErrorCode());
        assertEquals(ACException.CHECK_CRC_FAILURE, file.err.getErrorCode());
        assertFalse(mem.ok || file.ok);
        // Both downloads fail the CRC check. Even so, the file download has already written
        // version two to disk.
        assertEquals("version two", new String(Files.readAllBytes(f.toPath())));
    }

    @Test
    public void activatorTimesOutWhenNoDeviceAnswers() throws Exception {
        // A free UDP port is taken and released at once, so nothing answers at the device address.
        DatagramSocket s = new DatagramSocket(0, java.net.InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        ACConfiguration.setDeviceAddr("127.0.0.1:" + port);
        long start = System.currentTimeMillis();
        R r = await(c -> AC.deviceActivator(AC.DEVICE_WM).startAbleLink("home", "pw", 1200, c));
        assertEquals(ACException.INTERNAL_ERROR, r.err.getErrorCode());
        // The activator must wait out the full 1200 ms timeout before reporting INTERNAL_ERROR.
        assertTrue(System.currentTimeMillis() - start >= 1200);
    }

    @Test
    public void findWithoutWifiFailsAndClearsTheCache() {
        // The device cache is seeded first, to show that a failed search empties it.
        ACConstant.deviceFinds.add(new ACDeviceFind("OLD", "127.0.0.2"));
        // No Wi-Fi is simulated in this test, so the search is refused at once with
        // NO_NETWORK_AVAILABLE.
        assertEquals(Collections.singletonList(ACException.NO_NETWORK_AVAILABLE), codes(c -> AC.findLocalDevice(500, c)));
        assertTrue(ACConstant.deviceFinds.isEmpty());
    }

    @Test
    public void storedAddressesOverrideDefaultsPerMode() {
        String cloud = StandIns.cloud.address();
        assertEquals(cloud, ACConfiguration.getRouterAddr());
        ACConfiguration.setMode(AC.TEST_MODE);
        assertNotEquals(cloud, ACConfiguration.getRouterAddr());
        assertNotEquals(cloud, ACConfiguration.getQueryEngineAddr());
        assertEquals("255.255.255.255:" + ACConstant.DEVICE_PORT, ACConfiguration.getDeviceAddr());
        AC.setRouterAddress("127.0.0.1:1");
        assertEquals("127.0.0.1:1", ACConfiguration.getRouterAddr());
        ACConfiguration.setMode(AC.PRODUCTION_MODE);
        ACConfiguration.setRegional(AC.REGIONAL_SOUTHEAST_ASIA);
        assertEquals(cloud, ACConfiguration.getRouterAddr());
        assertEquals(cloud, ACConfiguration.getQueryEngineAddr());
        assertEquals(StandIns.device.address(), ACConfiguration.getDeviceAddr());
        assertEquals("http://" + cloud, ACConfiguration.getUploadHost());
    }
}
