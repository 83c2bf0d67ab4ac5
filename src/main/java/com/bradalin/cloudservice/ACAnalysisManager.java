/*
 * Sends analytics events for app operations and device-control operations to the "zc-queryengine"
 * service. Each public method checks its input, builds an ACMsg whose context carries the major
 * domain and the user id stored in preferences, and names it after a target collection. It
 * attaches a JSON payload with a UTC timestamp and app details, then runs an ACServiceClient on
 * AsyncTask's thread pool. The caller learns the outcome only through the VoidCallback, which the
 * client's listener drives.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;
import android.os.Build;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAnalysisMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.utils.DeviceUtil;
import com.bradalin.utils.PreferencesUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ACAnalysisManager implements ACAnalysisMgr{
    public static final String TAG = ACAnalysisManager.class.getSimpleName();

    @Override
    public void writeAppEvent(String op, final VoidCallback callback) {
        if (op.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,"invalid parameters"));
            return;
        }
        ACMsg acMsg = new ACMsg();
        ACContext ctx = new ACContext(AC.majorDomain, "", PreferencesUtils.getLong(AC.context, "ablecloud_private_userId"));
        ctx.setMajorDomainId(AC.majorDomainId);
        acMsg.setContext(ctx);
        acMsg.setName(getName("app_operate"));
        ACObject payload = new ACObject();
        ACObject event = new ACObject();
        event.put("timestamp",getUTCTime());
        payload.put("event",event);
        payload.put("uuid", DeviceUtil.getID());
        ACObject app = new ACObject();
        app.put("name", DeviceUtil.getAppName());
        app.put("os","android");
        app.put("version", DeviceUtil.getVersion());
        payload.put("app",app);
        payload.put("op",op);
        ACObject mobile = new ACObject();
        mobile.put("model", Build.MODEL);
        payload.put("mobile",mobile);
        // The stored user id is read with a default of -1, so uid goes into the payload only when
        // a positive id has been saved; otherwise the event is identified by uuid alone.
        if (PreferencesUtils.getLong(AC.context, "ablecloud_private_userId",-1L) > 0L) {
            payload.put("uid",PreferencesUtils.getLong(AC.context, "ablecloud_private_userId"));
        }
        try {
            byte[] data = ACObjectMarshaller.marshal(payload);
            acMsg.setPayload(data, "text/json");
        } catch (Exception e) {
            callback.error(new ACException(ACException.MARSHAL_ERROR,e));
        }
        // The listener turns an error reply into an ACException carrying the reply's error code
        // and its "error" string; any other reply counts as success.
        ACServiceClient analysisClient = new ACServiceClient("zc-queryengine", ACConfiguration.QUERYENGINE_SERVICE_VERSION, ACConfiguration.getQueryEngineAddr(), acMsg, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                if (response.isErr()) {
                    callback.error(new ACException(response.getErrCode(), response.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
        // Running on the shared thread pool lets this method return before the request completes.
        analysisClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void writeControlEvent(long did, String op, final VoidCallback callback) {
        if (op.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS,"invalid parameters"));
            return;
        }

        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN,"no login"));
            return;
        }
        ACMsg acMsg = new ACMsg();
        ACContext ctx = new ACContext(AC.majorDomain, PreferencesUtils.getLong(AC.context, "ablecloud_private_userId"));
        ctx.setMajorDomainId(AC.majorDomainId);
        acMsg.setContext(ctx);
        acMsg.setName(getName("device_operate"));
        ACObject payload = new ACObject();
        ACObject event = new ACObject();
        event.put("timestamp",getUTCTime());
        payload.put("event",event);
        payload.put("did",did);
        // Unlike the app event, uid is set unconditionally here because login was checked above.
        payload.put("uid",PreferencesUtils.getLong(AC.context, "ablecloud_private_userId"));
        // op is nested as the command of an app-originated, local-scenario operation rather than
        // sent as a plain string.
        ACObject opObject = new ACObject();
        opObject.put("type","app");
        opObject.put("scenario","local");
        opObject.put("cmd",op);
        payload.put("op",opObject);
        ACObject app = new ACObject();
        app.put("os","android");
        app.put("version", DeviceUtil.getVersion());
        app.put("name", DeviceUtil.getAppName());
        payload.put("app",app);
        try {
            byte[] data = ACObjectMarshaller.marshal(payload);
            acMsg.setPayload(data, "text/json");
        } catch (Exception e) {
            callback.error(new ACException(ACException.MARSHAL_ERROR,e));
        }

        ACServiceClient analysisClient = new ACServiceClient("zc-queryengine", ACConfiguration.QUERYENGINE_SERVICE_VERSION, ACConfiguration.getQueryEngineAddr(), acMsg, new ACMsgListener() {
            @Override
            public void finish(ACMsg response) {
                if (response.isErr()) {
                    callback.error(new ACException(response.getErrCode(), response.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
        analysisClient.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the message name from the collection, so "device_operate" gives
     * "write?collection=device_operate".
     */
    private String getName(String collection){
        StringBuilder sb = new StringBuilder();
        sb.append("write").append("?collection=").append(collection);
        return sb.toString();
    }

    // Current time shifted to UTC by removing the zone and DST offsets
    private String getUTCTime() {
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        // For a zone of UTC+8 without DST the offsets sum to 28,800,000 ms, so a local
        // 16:00:00.000 becomes 08:00:00.000.
        cal.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The formatter still uses the default zone, so it prints the shifted fields unchanged,
        // and the fixed "+0000" suffix marks them as UTC.
        return sdf.format(new Date(cal.getTimeInMillis()))+"+0000";
    }
}
