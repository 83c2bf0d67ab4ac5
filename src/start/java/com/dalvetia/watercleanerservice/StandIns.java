package com.dalvetia.watercleanerservice;

import android.os.Looper;

import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACConfiguration;
import com.dalvetia.watercleanerservice.net.JApi;

import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;
import standin.cloud.CloudServer;
import standin.device.DeviceModule;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-ins of stubs/ once on 127.0.0.1 and points the app's address settings at them. */
public class StandIns {
    public static BackendServer backend;
    public static CloudServer cloud;
    public static DeviceModule device;

    public static synchronized void start() throws Exception {
        if (backend == null) {
            // Port 0 lets the system pick a free port. The cloud is started first because the
            // backend's push sink is wired to it.
            cloud = CloudServer.start(0);
            backend = BackendServer.start(0);
            backend.setPushSink(cloud::push);
            device = DeviceModule.start(0, "PHY0001");
        }
        // This runs on every call, not only the first, so that mode or address changes made by
        // earlier tests are undone.
        JApi.setBaseUrl(backend.baseUrl());
        AC.setRouterAddress(cloud.address());
        ACConfiguration.setQueryEngineAddr(cloud.address());
        ACConfiguration.setDeviceAddr(device.address());
        ACConfiguration.setUploadHost("http://" + cloud.address());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // The short sleep gives background threads time to deliver results before the looper
            // is pumped again.
            Thread.sleep(20);
        }
        return false;
    }
}
