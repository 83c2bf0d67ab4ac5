/*
 * Static entry point that holds app-wide state for a cloud SDK. init stores the application
 * context and major domain values, sets mode and region in ACConfiguration, and starts a local
 * device search. sendToService checks its input and a stored user id, then either answers from a
 * registered stub in test mode or sends the message through an ACServiceClient, turning error
 * responses into callback errors. Most manager accessors create their manager on first call and
 * reuse it. The timer and device activator accessors build a new object on each call.
 * sendToService reads preferences through the context that init stores.
 */
package com.bradalin.cloudservice;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACConstant;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACAnalysisMgr;
import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceFind;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACGroupMgr;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACNotificationMgr;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACPushMgr;
import com.bradalin.service.ACService;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.utils.ACUtils;
import com.bradalin.utils.PreferencesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class AC {
    public static final int ONLY_LOCAL = 1;
    public static final int ONLY_CLOUD = 2;
    public static final int LOCAL_FIRST = 3;
    public static final int CLOUD_FIRST = 4;

    public static final int TEST_MODE = 0;
    public static final int PRODUCTION_MODE = 1;

    public static final int DEVICE_MTK = 0;
    public static final int DEVICE_HF = 1;
    public static final int DEVICE_MX = 2;
    public static final int DEVICE_MARVELL = 3;
    public static final int DEVICE_QCA4004 = 4;
    public static final int DEVICE_MURATA = 5;
    public static final int DEVICE_WM = 6;
    public static final int DEVICE_RAK = 7;
    public static final int DEVICE_TI = 8;

    public static final int REGIONAL_CHINA = 0;
    public static final int REGIONAL_SOUTHEAST_ASIA = 1;

    /**
     * These defaults are mutable statics, so callers can change them. init passes
     * FIND_DEVICE_DEFAULT_TIMEOUT to findLocalDevice.
     */
    public static int DEVICE_ACTIVATOR_DEFAULT_TIMEOUT = 60 * 1000;
    public static int FIND_DEVICE_DEFAULT_TIMEOUT = 1000;
    public static int SEND_TO_LOCAL_DEVICE_DEFAULT_TIMEOUT = 1 * 1000;


    private static boolean isCreate = true;
    private static boolean isActive;

    private static final String APP_START = "start";
    private static final String APP_RESUME = "resume";
    private static final String APP_BACKGROUND = "background";

    /**
     * Set by init to the application context rather than the caller's own context; sendToService
     * uses it for its login check.
     */
    public static Context context;

    private static ACAccountMgr accountMgr;
    private static ACBindMgr bindMgr;
    private static ACGroupMgr groupMgr;
    private static ACNotificationMgr notificationMgr;
    private static ACPushMgr pushMgr;
    private static ACOTAMgr otaMgr;
    private static ACFileMgr fileMgr;
    private static ACAnalysisMgr analysisMgr;

    public static String majorDomain;
    public static long majorDomainId;
    /**
     * Keyed by service name, and null until addServiceStub registers the first stub.
     */
    private static HashMap<String, ACService> serviceStubs;

    /**
     * Uses PRODUCTION_MODE, then the next overload adds REGIONAL_CHINA, so both defaults end in
     * the five-argument init.
     */
    public static void init(Application app, String MajorDomain, long MajorDomainId) {
        init(app, MajorDomain, MajorDomainId, PRODUCTION_MODE);
    }

    public static void init(Application app, String MajorDomain, long MajorDomainId, int mode) {
        init(app, MajorDomain, MajorDomainId, mode, REGIONAL_CHINA);
    }

    public static void init(Application app, String MajorDomain, long MajorDomainId, int mode, int regional) {
        context = app.getApplicationContext();
        majorDomain = MajorDomain;
        majorDomainId = MajorDomainId;
        ACConfiguration.setMode(mode);
        ACConfiguration.setRegional(regional);
        // Both callbacks are empty, so init never reports what the search finds or why it failed.
        // Without wifi, the call still clears ACConstant.deviceFinds.
        findLocalDevice(FIND_DEVICE_DEFAULT_TIMEOUT, new PayloadCallback<List<ACDeviceFind>>() {
            @Override
            public void success(List<ACDeviceFind> aPayload) {

            }

            @Override
            public void error(ACException error) {

            }
        });
    }

    public static void setRouterAddress(String ROUTER_ADDR) {
        ACConfiguration.setRouterAddr(ROUTER_ADDR);
    }

    public static void sendToService(final String subDomain, String name, int version, ACMsg req, final PayloadCallback<ACMsg> callback) {
        // An empty name, a version of zero or less, or a null request fails here with
        // INVALID_PARAMETERS, before the login check runs.
        if (name.length() <= 0 || version <= 0 || req == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // A stored user id above zero counts as logged in. A missing key yields the default -1, so
        // the caller gets NO_LOGIN.
        if (PreferencesUtils.getLong(context, "ablecloud_private_userId", -1L) <= 0) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
        } else {
            // In test mode, a stub registered under the same name answers in place of the cloud
            // with the response it fills in, and nothing is sent.
            if (ACConfiguration.getMode() == TEST_MODE) {
                // If no stub is registered under this name, the request falls through to the cloud
                // path even in test mode.
                if (serviceStubs != null) {
                    ACService stub = serviceStubs.get(name);
                    if (stub != null) {
                        ACMsg resp = new ACMsg();
                        stub.handleMsg(req, resp);
                        // The stub reports failure by marking resp as an error. Its code and
                        // "error" string become the ACException, the same as on the cloud path.
                        if (resp.isErr()) {
                            callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                        } else {
                            callback.success(resp);
                        }
                        return;
                    }
                }
            }
            // Only the cloud path sets the subdomain on the request, so stubs see req without it.
            req.setContext(subDomain);
            // The router address is read from ACConfiguration on each call, so a later
            // setRouterAddress affects later requests. The thread pool executor lets several
            // requests run at once instead of queuing on AsyncTask's serial default.
            new ACServiceClient(name, version, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
                @Override
                public void finish(ACMsg aResp) {
                    if (aResp.isErr()) {
                        callback.error(new ACException(aResp.getErrCode(), aResp.getString("error")));
                    } else {
                        callback.success(aResp);
                    }
                }

                @Override
                public void error(ACException aException) {
                    callback.error(aException);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public static void findLocalDevice(int timeout, PayloadCallback<List<ACDeviceFind>> callback) {
        if (ACUtils.isWifiConnected()) {
            ACDeviceNoNetManager.findDevice(timeout, callback);
        } else {
            // The null check covers a list that was never created. Clearing it leaves no stale
            // results while wifi is off.
            if (ACConstant.deviceFinds != null) {
                ACConstant.deviceFinds.clear();
            }
            callback.error(new ACException(ACException.NO_NETWORK_AVAILABLE, "no wifi connect"));
        }
    }

    /**
     * Created on first call and returned on every later call; the other cached accessors below
     * follow the same pattern.
     */
    public static ACAccountMgr accountMgr() {
        if (accountMgr == null) {
            accountMgr = new ACAccountManager();
        }
        return accountMgr;
    }

    /**
     * Each call returns a new activator for the given DEVICE_* type.
     */
    public static ACDeviceActivator deviceActivator(int deviceType) {
        return new ACDeviceActivator(deviceType);
    }

    public static ACBindMgr bindMgr() {
        if (bindMgr == null) {
            bindMgr = new ACBindManager();
        }
        return bindMgr;
    }

    public static ACGroupMgr groupMgr() {
        if (groupMgr == null) {
            groupMgr = new ACGroupManager();
        }
        return groupMgr;
    }

    public static ACNotificationMgr notificationMgr() {
        if (notificationMgr == null) {
            notificationMgr = new ACNotificationManager();
        }
        return notificationMgr;
    }

    public static ACPushMgr pushMgr() {
        if (pushMgr == null) {
            pushMgr = new ACPushManager();
        }
        return pushMgr;
    }

    /**
     * Unlike the cached managers, each call builds a new timer manager; the overload below passes
     * a time zone to it.
     */
    public static ACTimerMgr timerMgr() {
        return new ACTimerManager();
    }

    public static ACTimerMgr timerMgr(TimeZone timeZone) {
        return new ACTimerManager(timeZone);
    }

    public static ACOTAMgr otaMgr() {
        if (otaMgr == null) {
            otaMgr = new ACOTAManager();
        }
        return otaMgr;
    }

    public static ACFileMgr fileMgr() {
        if (fileMgr == null) {
            fileMgr = new ACFileManager();
        }
        return fileMgr;
    }

    public static ACAnalysisMgr analysisMgr() {
        if (analysisMgr == null) {
            analysisMgr = new ACAnalysisManager();
        }
        return analysisMgr;
    }

    /**
     * only for test mode
     */
    public static void addServiceStub(String name, ACService stub) {
        // A null stub is ignored, and a second stub under the same name replaces the first.
        // sendToService consults stubs only while the mode is TEST_MODE.
        if (stub != null) {
            if (serviceStubs == null) {
                serviceStubs = new HashMap<String, ACService>();
            }
            serviceStubs.put(name, stub);
        }
    }
}
