/*
 * Holds process-wide static settings: service names and versions, preference key names, timeouts,
 * and the network addresses the client connects to. The current mode (test or not) chooses each
 * address, and for the router and app gateway the region does as well. The router, query engine,
 * device and upload addresses can be overridden in the app's preferences through AC.context. Their
 * keys are prefixed SANDBOX_ or ONLINE_ by mode, so an override for one mode leaves the other
 * untouched.
 */
package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;
import com.qiniu.android.common.Zone;

/**
 * This class mainly initializes environmental configurations
 */
public class ACConfiguration {

    public static final int ACCOUNT_SERVICE_VERSION = 1;
    public static final int DEVICE_SERVICE_VERSION = 1;
    public static final int BLOBSTORE_SERVICE_VERSION = 1;
    public static final int OTA_SERVICE_VERSION = 1;
    public static final int BIND_SERVICE_VERSION = 1;
    public static final int TIMER_SERVICE_VERSION = 1;
    public static final int QUERYENGINE_SERVICE_VERSION = 1;

    public static final String ACCOUNT_SERVICE_NAME = "zc-account";
    public static final String BIND_SERVICE_NAME = "zc-bind";
    public static final String BLOBSTORE_SERVICE_NAME = "zc-blobstore";
    public static final String DEVICE_SERVICE_NAME = "zc-device";
    public static final String OTA_SERVICE_NAME = "zc-ota";
    public static final String TIMER_SERVICE_NAME = "zc-timer-task";
    public static final String QUERYENGINE_SERVICE_NAME = "zc-queryengine";


    /**
     * Preference keys share this prefix: KEY_USERID appends "_userId" to it and KEY_TOKEN appends
     * "_token".
     */
    public static final String KEY_HEAD = "ablecloud_private";
    public static final String KEY_USERID = KEY_HEAD + "_userId";
    public static final String KEY_TOKEN = KEY_HEAD + "_token";

    // 0 = sandbox, otherwise online
    private static int MODE = AC.PRODUCTION_MODE;
    // 1 = southeast asia, otherwise china
    private static int REGIONAL = AC.REGIONAL_CHINA;

    /**
     * These are public, static and non-final, so an assignment anywhere applies to every later
     * reader in the process.
     */
    public static int AUTH_TIMEOUT = 300;
    public static int CONNECT_TIMEOUT = 5;
    public static int SOCKET_TIMEOUT = 5;

    /**
     * These are built-in defaults, used only when no override is stored under the matching
     * preference key.
     */
    private static String SANDBOX_ROUTER_ADDR = "test.vendor.example:5000";
    private static String ONLINE_ROUTER_ADDR_CHINA = "production.vendor.example:5000";
    private static String ONLINE_ROUTER_ADDR_SOUTHEAST = "earouter.vendor.example:5000";

    private static String SANDBOX_APP_GATEWAY_ADDR = "http://test.vendor.example:9001";
    private static String ONLINE_APP_GATEWAY_ADDR_CHINA = "http://production.vendor.example:9001";
    private static String ONLINE_APP_GATEWAY_ADDR_SOUTHEAST = "http://earouter.vendor.example:9001";

    private static String SANDBOX_QUERYENGINE_ADDR = "203.0.113.71:5000";
    private static String ONLINE_QUERYENGINE_ADDR_CHINA = "203.0.113.71:5000";
    private static String ONLINE_QUERYENGINE_ADDR_SOUTHEAST = "203.0.113.71:5000";



    /**
     * Every member is static, so instances carry no state.
     */
    public ACConfiguration(){

    }

    /**
     * Changing the mode also switches which stored overrides are read, because their keys carry
     * the mode prefix.
     */
    public static void setMode(int mode) {
        MODE = mode;
    }

    public static void setRegional(int regional) {
        REGIONAL = regional;
    }

    public static int getMode(){
        return MODE;
    }

    public static int getREGIONAL(){
        return REGIONAL;
    }

    /**
     * In online mode one key, ONLINE_ROUTER_ADDR, is written whatever the region, so a stored
     * value replaces both regional defaults.
     */
    public static void setRouterAddr(String address){
        if(getMode()==AC.TEST_MODE){
            PreferencesUtils.putString(AC.context,"SANDBOX_ROUTER_ADDR", address);
        } else {
            PreferencesUtils.putString(AC.context,"ONLINE_ROUTER_ADDR", address);
        }
    }

    /**
     * The region only picks the default, and only in online mode. For example, in online mode with
     * the southeast Asia region and nothing stored, the southeast router default is returned; once
     * an online address is stored, the region no longer matters.
     */
    public static String getRouterAddr(){
        if(getMode()==AC.TEST_MODE){
            return PreferencesUtils.getString(AC.context,"SANDBOX_ROUTER_ADDR",SANDBOX_ROUTER_ADDR);
        } else {
            if(getREGIONAL()==AC.REGIONAL_SOUTHEAST_ASIA){
                return PreferencesUtils.getString(AC.context,"ONLINE_ROUTER_ADDR", ONLINE_ROUTER_ADDR_SOUTHEAST);
            }else {
                return PreferencesUtils.getString(AC.context,"ONLINE_ROUTER_ADDR", ONLINE_ROUTER_ADDR_CHINA);
            }
        }
    }


    /**
     * A stored address for the current mode wins; otherwise online mode returns the china address
     * whatever REGIONAL holds.
     */
    public static String getQueryEngineAddr(){
        if(getMode()==AC.TEST_MODE){
            return PreferencesUtils.getString(AC.context,"SANDBOX_QUERYENGINE_ADDR",SANDBOX_QUERYENGINE_ADDR);
        } else {
            return PreferencesUtils.getString(AC.context,"ONLINE_QUERYENGINE_ADDR",ONLINE_QUERYENGINE_ADDR_CHINA);
        }
    }

    /** Stored per mode, like the router address. */
    public static void setQueryEngineAddr(String address){
        PreferencesUtils.putString(AC.context, modeKey("QUERYENGINE_ADDR"), address);
    }

    /** host:port the device (Wi-Fi module) datagrams go to; a broadcast by default. Stored per mode. */
    public static void setDeviceAddr(String address){
        PreferencesUtils.putString(AC.context, modeKey("DEVICE_ADDR"), address);
    }

    public static String getDeviceAddr(){
        // Without an override, datagrams go to the limited broadcast address on
        // ACConstant.DEVICE_PORT, reaching every host on the local network.
        return PreferencesUtils.getString(AC.context, modeKey("DEVICE_ADDR"), "255.255.255.255:" + ACConstant.DEVICE_PORT);
    }

    /** URL the file uploads are posted to, e.g. "http://127.0.0.1:5000"; the uploader's own host by default. Stored per mode. */
    public static void setUploadHost(String url){
        PreferencesUtils.putString(AC.context, modeKey("UPLOAD_HOST"), url);
    }

    public static String getUploadHost(){
        return PreferencesUtils.getString(AC.context, modeKey("UPLOAD_HOST"), Zone.zone0.up.address.toString());
    }

    /**
     * Prefixes a key with the current mode, so "DEVICE_ADDR" becomes "SANDBOX_DEVICE_ADDR" in test
     * mode and "ONLINE_DEVICE_ADDR" otherwise, matching the literal keys used for the router and
     * query engine.
     */
    private static String modeKey(String name){
        return (getMode()==AC.TEST_MODE ? "SANDBOX_" : "ONLINE_") + name;
    }

    /**
     * This address comes from constants only and cannot be overridden; test mode ignores the
     * region.
     */
    public static String getAppGatewayAddr(){
        if(getMode()==AC.TEST_MODE){
            return SANDBOX_APP_GATEWAY_ADDR;
        } else {
            if(getREGIONAL()==AC.REGIONAL_SOUTHEAST_ASIA){
                return ONLINE_APP_GATEWAY_ADDR_SOUTHEAST;
            }else {
                return ONLINE_APP_GATEWAY_ADDR_CHINA;
            }
        }
    }

}
