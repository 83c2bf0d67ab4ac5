/*
 * Static client for the backend. init must run first, as JApplication does at startup, to set the
 * application context and the Volley queue. Each endpoint method only names a path and its form
 * fields and hands them to post, which adds the token and app-key headers, disables caching,
 * parses the whole reply body as JSON and calls the listener; network failures and bodies that are
 * not JSON go to the ErrorListener. The base URL is read from preferences on every request, so
 * setBaseUrl affects only requests made after it.
 */
package com.dalvetia.watercleanerservice.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.dalvetia.watercleanerservice.utiles.Preferences;
import com.dalvetia.watercleanerservice.utiles.SharedPrefsUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** The backend: form POSTs to getBaseUrl() + "resource/call", replies {error, data}. */
public class JApi {
    private static final String BASE = "https://api.service.example/v1.0/";
    /**
     * Stored as the application context so this static field keeps no activity alive.
     */
    private static Context ctx;
    /**
     * Null until init; post fails with a NullPointerException before then.
     */
    private static RequestQueue queue;

    public static void init(Context c) {
        ctx = c.getApplicationContext();
        queue = Volley.newRequestQueue(ctx);
    }

    /**
     * Also needs init first, since the preference write goes through ctx.
     */
    public static void setBaseUrl(String url) { SharedPrefsUtil.putValue(ctx, "api_base_url", url); }

    /**
     * Falls back to BASE when no URL was saved.
     */
    public static String getBaseUrl() { return SharedPrefsUtil.getValue(ctx, "api_base_url", BASE); }

    /** kv: name, value pairs; null values go as "". The token is read now, not when Volley sends. */
    private static void post(String path, final Listener<JSONObject> l, ErrorListener e, String... kv) {
        // Both maps are locals captured by the anonymous request, which returns them from
        // getParams and getHeaders.
        final Map<String, String> params = new HashMap<>(), headers = new HashMap<>();
        // kv must have even length, or kv[i + 1] throws on the last name; ("mobile", "138",
        // "code", null) gives {mobile=138, code=""}, and a repeated name keeps its last value.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        headers.put("token", Preferences.getIstoken(ctx));
        headers.put("appkey", "YOUR_APP_KEY");
        queue.add(new Request<JSONObject>(Request.Method.POST, getBaseUrl() + path, e) {
            { setShouldCache(false); }
            @Override protected Map<String, String> getParams() { return params; }
            @Override public Map<String, String> getHeaders() { return headers; }
            @Override protected Response<JSONObject> parseNetworkResponse(NetworkResponse r) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares.
                    return Response.success(new JSONObject(new String(r.data, "UTF-8")), HttpHeaderParser.parseCacheHeaders(r));
                } catch (Exception x) {
                    // Non-JSON bodies become a ParseError and reach the ErrorListener, not l.
                    return Response.error(new ParseError(x));
                }
            }
            // Volley delivers this on the main thread, so l may touch views.
            @Override protected void deliverResponse(JSONObject o) { l.onResponse(o); }
        });
    }

    public static void login(String mobile, String password, Listener<JSONObject> l, ErrorListener e) { post("repairuser/login", l, e, "mobile", mobile, "password", password); }

    public static void config(Listener<JSONObject> l, ErrorListener e) { post("common/config", l, e); }

    public static void common(Listener<JSONObject> l, ErrorListener e) { post("common/common", l, e); }

    public static void waitconfirmlist(String pageindex, Listener<JSONObject> l, ErrorListener e) { post("repair/waitconfirmlist", l, e, "pageindex", pageindex); }

    public static void confirm(String repairId, Listener<JSONObject> l, ErrorListener e) { post("repair/confirm", l, e, "repairId", repairId); }

    public static void refuse(String repairId, String content, Listener<JSONObject> l, ErrorListener e) { post("repair/refuse", l, e, "repairId", repairId, "content", content); }

    public static void todolist(Listener<JSONObject> l, ErrorListener e) { post("repair/todolist", l, e); }

    public static void sublist(String type, String state, String pageindex, Listener<JSONObject> l, ErrorListener e) { post("repair/sublist", l, e, "type", type, "state", state, "pageindex", pageindex); }

    public static void detail(String repairId, Listener<JSONObject> l, ErrorListener e) { post("repair/detail", l, e, "repairId", repairId); }

    public static void finish(String repairId, String content, Listener<JSONObject> l, ErrorListener e) { post("repair/finish", l, e, "repairId", repairId, "content", content); }

    /**
     * Coordinates travel as strings exactly as passed, null becoming "".
     */
    public static void replace(String repairId, String physicalDeviceId, String longitude, String latitude, Listener<JSONObject> l, ErrorListener e) {
        post("repair/replace", l, e, "repairId", repairId, "physicalDeviceId", physicalDeviceId, "longitude", longitude, "latitude", latitude);
    }

    /**
     * changefilter2 and activefilter2 both send sn and code, under the repair and filter paths
     * respectively.
     */
    public static void changefilter2(String repairId, String typeId, String sn, String code, Listener<JSONObject> l, ErrorListener e) {
        post("repair/changefilter2", l, e, "repairId", repairId, "typeId", typeId, "sn", sn, "code", code);
    }

    public static void newslist(String pageindex, Listener<JSONObject> l, ErrorListener e) { post("news/newslist", l, e, "pageindex", pageindex); }

    /**
     * The time goes as its decimal text; 1500 is sent as "1500".
     */
    public static void ifnewslist(long time, Listener<JSONObject> l, ErrorListener e) { post("news/ifnewslist", l, e, "time", String.valueOf(time)); }

    public static void mylist(Listener<JSONObject> l, ErrorListener e) { post("repairuser/mylist", l, e); }

    public static void usernews(String sex, String birthday, Listener<JSONObject> l, ErrorListener e) { post("repairuser/usernews", l, e, "sex", sex, "birthday", birthday); }

    public static void restpwe(String oldpsw, String newpsw, Listener<JSONObject> l, ErrorListener e) { post("repairuser/restpwe", l, e, "oldpsw", oldpsw, "newpsw", newpsw); }

    /**
     * type is sent as decimal text; this path is under repairuser, while getVcodes posts to
     * user/getvcode.
     */
    public static void getVcode(String mobile, int type, Listener<JSONObject> l, ErrorListener e) { post("repairuser/getvcode", l, e, "mobile", mobile, "type", String.valueOf(type)); }

    public static void forgetpsw(String mobile, String code, String password, Listener<JSONObject> l, ErrorListener e) { post("repairuser/forgetpsw", l, e, "mobile", mobile, "code", code, "password", password); }

    public static void mobileExists(String mobile, Listener<JSONObject> l, ErrorListener e) { post("user/mobileexists", l, e, "mobile", mobile); }

    public static void getVcodes(String mobile, Listener<JSONObject> l, ErrorListener e) { post("user/getvcode", l, e, "mobile", mobile); }

    public static void adddevice(String title, String physicalDeviceId, String longitude, String latitude, String sn, String username, String mobile,
            String password, String code, String usercard, String pid, String cid, String tid, String town, String address,
            String serviceMobile, String serviceContact, String repairMobile, String repairContact, Listener<JSONObject> l, ErrorListener e) {
        // Nineteen fields go in one request; any null argument is sent as an empty string.
        post("device/adddevice", l, e, "title", title, "physicalDeviceId", physicalDeviceId, "longitude", longitude, "latitude", latitude,
                "sn", sn, "username", username, "mobile", mobile, "password", password, "code", code, "usercard", usercard, "pid", pid,
                "cid", cid, "tid", tid, "town", town, "address", address, "serviceMobile", serviceMobile, "serviceContact", serviceContact,
                "repairMobile", repairMobile, "repairContact", repairContact);
    }

    public static void checkdevice(String sn, Listener<JSONObject> l, ErrorListener e) { post("device/checkdevice", l, e, "sn", sn); }

    public static void checkfilter(String code, Listener<JSONObject> l, ErrorListener e) { post("filter/checkfilter", l, e, "code", code); }

    public static void activefilter2(String userId, String deviceId, String sn, String code, Listener<JSONObject> l, ErrorListener e) {
        post("filter/activefilter2", l, e, "userId", userId, "deviceId", deviceId, "sn", sn, "code", code);
    }
}
