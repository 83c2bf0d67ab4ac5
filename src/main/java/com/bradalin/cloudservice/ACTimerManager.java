/*
 * Sends timer-task requests for one device to a remote timer service and turns each reply into a
 * callback. Every public method first checks its arguments and then the login state, reporting any
 * failure through the callback before a request is built. It then fills an ACMsg with an operation
 * name and named fields. For add and modify, it also attaches a marshalled device message as a
 * stream payload. An ACServiceClient run on the AsyncTask thread pool delivers the reply, and the
 * reply's error flag picks callback.error or callback.success. The only state shared across calls
 * is the time zone sent with add and modify requests.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACException;
import com.bradalin.service.ACKLVDeviceMsgMarshaller;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACTimerMgr;
import com.bradalin.service.ACTimerTask;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * This class offers a method to control(add, modify, delete, start, stop) or query the timeTasks of the forwardtime function.
 */
public class ACTimerManager implements ACTimerMgr{

    /**
     * Only addTask and modifyTask send this zone's ID, alongside timePoint; open, close, delete
     * and list never read it.
     */
    private TimeZone timeZone;

    /**
     * The field holds whatever getDefault returned at construction and is not re-read, so a later
     * change to the default zone does not reach an existing instance.
     */
    public ACTimerManager(){
        this.timeZone = TimeZone.getDefault();
    }

    /**
     * The zone must be non-null for addTask and modifyTask, which call getID on it.
     */
    public ACTimerManager(TimeZone timeZone){
        this.timeZone = timeZone;
    }

    /**
     * This interface is used to add a task remotely
     * @param deviceId
     * @param name
     * @param timePoint
     * @param timeCycle
     * @param description
     * @param msg
     * @param callback
     */
    @Override
    public void addTask(long deviceId, String name,String timePoint,
                        String timeCycle,String description,ACDeviceMsg msg,
                        final VoidCallback callback){

        // A non-positive deviceId, or an empty timePoint, timeCycle or description, is rejected
        // with INVALID_PARAMETERS; name is not checked, so it may be empty. These strings and msg
        // must be non-null, since length() and getCode() are called on them. The callback is
        // called synchronously, on the caller's thread, before anything is sent.
        if (deviceId <=0|| timePoint.length() <= 0 || timeCycle.length()<=0
                ||description.length()<=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Login is checked only after the arguments, so bad arguments report INVALID_PARAMETERS
        // even when logged out.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        // The message name selects the operation, and each put adds one named field to the
        // request.
        ACMsg msgReq = ACMsg.getACMsg("");
        msgReq.setName("addTask");
        msgReq.put("deviceId",deviceId);
        // The zone is sent as its ID, for example "UTC", not as a numeric offset.
        msgReq.put("timeZone",timeZone.getID());
        msgReq.put("timePoint",timePoint);
        msgReq.put("timeCycle",timeCycle);
        msgReq.put("name",name);
        msgReq.put("description",description);
        msgReq.put("messageCode",msg.getCode());

        byte[] bytes;
        try {
            // KLV content goes through the static KLV marshaller and needs nothing registered; any
            // other content needs the marshaller set on the bind manager.
            if(msg.getContent() instanceof ACKLVObject) {
                bytes = ACKLVDeviceMsgMarshaller.marshal((ACKLVObject)msg.getContent());
            } else {
                // With no marshaller registered, nothing is sent and MARSHALLER_EMPTY is reported,
                // so setDeviceMsgMarshaller must run before non-KLV messages are scheduled.
                if(AC.bindMgr().getDeviceMsgMarshaller() == null){
                    callback.error(new ACException(ACException.MARSHALLER_EMPTY,"call AC.bindMgr().setDeviceMsgMarshaller() first"));
                    return;
                }
                bytes = AC.bindMgr().getDeviceMsgMarshaller().marshal(msg);
            }
        } catch (Exception e) {
            // Any exception from either marshaller, runtime ones included, becomes MARSHAL_ERROR
            // carrying the exception's message, and no request is sent.
            callback.error(new ACException(ACException.MARSHAL_ERROR, e.getMessage()));
            return;
        }
        // A null marshal result still sends the request, with an empty payload of length 0;
        // otherwise the stream length equals the byte count.
        if(bytes != null){
            msgReq.setStreamPayload(new ByteArrayInputStream(bytes),bytes.length);
        }else {
            msgReq.setStreamPayload(null, 0);
        }

        // The service name equals TIMER_SERVICE_NAME in ACConfiguration and must stay in step
        // with it. The router address is read at send time, so mode or region changes apply to
        // the next request.
        new ACServiceClient("zc-timer-task",ACConfiguration.TIMER_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(),msgReq,new ACMsgListener() {
            @Override
            public void finish(ACMsg msgResp) {
                // A reply flagged as an error becomes an ACException built from its error code and
                // its "error" string. Any other reply counts as success with no data returned.
                // Transport failures arrive through error() below and are passed on unchanged.
                if (msgResp.isErr()) {
                    callback.error(new ACException(msgResp.getErrCode(), msgResp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * This interface is used to modify a task remotely
     * @param deviceId
     * @param taskId
     * @param name
     * @param timePoint
     * @param timeCycle
     * @param description
     * @param msg
     * @param callback
     */
    @Override
    public void modifyTask(long deviceId, long taskId, String name,String timePoint,
                           String timeCycle,String description,ACDeviceMsg msg,
                           final VoidCallback callback){

        // These are the same checks as addTask, plus a non-positive taskId, except that
        // description is not required to be non-empty, so a task can be modified with an empty
        // description.
        if (deviceId <=0 || taskId <=0 || timePoint.length() <= 0 || timeCycle.length()<=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg msgReq = ACMsg.getACMsg("");
        msgReq.setName("modifyTask");
        msgReq.put("deviceId",deviceId);
        msgReq.put("taskId",taskId);
        msgReq.put("timeZone",timeZone.getID());
        msgReq.put("timePoint",timePoint);
        msgReq.put("timeCycle",timeCycle);
        msgReq.put("name",name);
        msgReq.put("description",description);

        // From here the payload handling matches addTask: KLV content or the registered
        // marshaller, MARSHALLER_EMPTY or MARSHAL_ERROR on failure, and an empty payload when
        // marshalling yields null.
        msgReq.put("messageCode",msg.getCode());

        byte[] bytes;
        try {
            if(msg.getContent() instanceof ACKLVObject) {
                bytes = ACKLVDeviceMsgMarshaller.marshal((ACKLVObject)msg.getContent());
            } else {
                if(AC.bindMgr().getDeviceMsgMarshaller() == null){
                    callback.error(new ACException(ACException.MARSHALLER_EMPTY,"call AC.bindMgr().setDeviceMsgMarshaller() first"));
                    return;
                }
                bytes = AC.bindMgr().getDeviceMsgMarshaller().marshal(msg);
            }
        } catch (Exception e) {
            callback.error(new ACException(ACException.MARSHAL_ERROR, e.getMessage()));
            return;
        }
        if(bytes != null){
            msgReq.setStreamPayload(new ByteArrayInputStream(bytes),bytes.length);
        }else {
            msgReq.setStreamPayload(null, 0);
        }

        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing on AsyncTask's
        // default serial executor, so callbacks may arrive in a different order from the calls.
        new ACServiceClient("zc-timer-task",ACConfiguration.TIMER_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(),msgReq,new ACMsgListener() {
            @Override
            public void finish(ACMsg msgResp) {
                if (msgResp.isErr()) {
                    callback.error(new ACException(msgResp.getErrCode(), msgResp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * This interface is used to start a task remotely
     * @param deviceId
     * @param taskId
     * @param callback
     */
    @Override
    public void openTask(long deviceId, long taskId, final VoidCallback callback){

        // Only the ids are checked, because starting, stopping, deleting and listing send no time
        // zone or payload.
        if (deviceId <=0 || taskId <=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg msgReq = ACMsg.getACMsg("");
        // The operation sent for openTask is named startTask; closeTask likewise sends stopTask.
        msgReq.setName("startTask");

        msgReq.put("deviceId",deviceId);
        msgReq.put("taskId",taskId);

        new ACServiceClient("zc-timer-task",ACConfiguration.TIMER_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(),msgReq,new ACMsgListener() {
            @Override
            public void finish(ACMsg msgResp) {
                if (msgResp.isErr()) {
                    callback.error(new ACException(msgResp.getErrCode(), msgResp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * This interface is used to stop a task
     * @param deviceId
     * @param taskId
     * @param callback
     */
    @Override
    public void closeTask(long deviceId, long taskId, final VoidCallback callback){

        if (deviceId <=0 || taskId <=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg msgReq = ACMsg.getACMsg("");
        // Pairs with openTask: the fields are the same and only the operation name differs.
        msgReq.setName("stopTask");

        msgReq.put("deviceId",deviceId);
        msgReq.put("taskId",taskId);

        new ACServiceClient("zc-timer-task",ACConfiguration.TIMER_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(),msgReq,new ACMsgListener() {
            @Override
            public void finish(ACMsg msgResp) {
                if (msgResp.isErr()) {
                    callback.error(new ACException(msgResp.getErrCode(), msgResp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * This interface is used to delete a task remotely
     * @param deviceId
     * @param taskId
     * @param callback
     */
    @Override
    public void deleteTask(long deviceId, long taskId, final VoidCallback callback){

        if (deviceId <=0 || taskId <=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg msgReq = ACMsg.getACMsg("");
        // Deletion sends the same deviceId and taskId fields as start and stop, and its reply
        // carries nothing beyond success or error.
        msgReq.setName("deleteTask");

        msgReq.put("deviceId",deviceId);
        msgReq.put("taskId",taskId);

        new ACServiceClient("zc-timer-task",ACConfiguration.TIMER_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(),msgReq,new ACMsgListener() {
            @Override
            public void finish(ACMsg msgResp) {
                if (msgResp.isErr()) {
                    callback.error(new ACException(msgResp.getErrCode(), msgResp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * This interface is used to inquire tasks remotely
     * @param deviceId
     * @param callback
     */
    @Override
    public void listTasks(long deviceId,final PayloadCallback<List<ACTimerTask>> callback){

        // Only deviceId is checked, since listing needs no taskId.
        if (deviceId <=0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg msgReq = ACMsg.getACMsg("");
        msgReq.setName("listTasks");
        msgReq.put("deviceId",deviceId);

        new ACServiceClient("zc-timer-task",ACConfiguration.TIMER_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(),msgReq,new ACMsgListener() {
            @Override
            public void finish(ACMsg msgResp) {
                if (msgResp.isErr()) {
                    callback.error(new ACException(msgResp.getErrCode(), msgResp.getString("error")));
                } else {
                    // The reply's tasks field is read as a list of ACObject, one entry per task.
                    List<ACObject> tasks = (List<ACObject>) msgResp.get("tasks");
                    List<ACTimerTask> list = new ArrayList<>();
                    // A reply without a tasks field yields success with an empty list, not an
                    // error.
                    if(tasks != null){
                        for (ACObject task : tasks){
                            // Each field is read by name and passed positionally to the
                            // ACTimerTask constructor below, so this order must match that
                            // constructor's parameter order.
                            long taskId = task.getLong("taskId");
                            String taskType = task.getString("taskType");
                            long userId = task.getLong("userId");
                            String nickName = task.getString("nickName");
                            String name = task.getString("name");
                            String description = task.getString("description");
                            String timeZone = task.getString("timeZone");
                            String timePoint = task.getString("timePoint");
                            String timeCycle = task.getString("timeCycle");
                            String createTime = task.getString("createTime");
                            String modifyTime = task.getString("modifyTime");
                            // status is read as a long and narrowed by the int cast below, which
                            // keeps the low 32 bits: 1 stays 1, while 4294967297 would also become
                            // 1.
                            long status = task.getLong("status");

                            list.add(new ACTimerTask(taskId,taskType,userId,nickName,name,
                                    description,timeZone,timePoint,timeCycle,createTime,
                                    modifyTime, (int)status));
                        }
                    }
                    // Called once per successful reply, with the tasks in the order the reply
                    // listed them.
                    callback.success(list);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
