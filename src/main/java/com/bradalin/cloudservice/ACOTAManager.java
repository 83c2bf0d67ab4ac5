/*
 * Sends over-the-air update requests to the "zc-ota" service. It can check and confirm an upgrade
 * by numeric device id, or check a Bluetooth upgrade by physical device id. Each method validates
 * its arguments, then login state, and reports any failure through the callback without a network
 * call. The request then runs on the thread pool, and the reply becomes an ACOTAUpgradeInfo or a
 * plain success. Service errors carry the reply's error code and its "error" text.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACOTACheckInfo;
import com.bradalin.service.ACOTAMgr;
import com.bradalin.service.ACOTAUpgradeInfo;
import com.bradalin.service.ACObject;

import java.util.ArrayList;
import java.util.List;

public class ACOTAManager implements ACOTAMgr {
    @Override
    public void checkUpdate(final String subDomain, final long deviceId, final PayloadCallback<ACOTAUpgradeInfo> callback) {
        // Rejects a zero or negative device id and an empty sub-domain.
        if (deviceId <= 0 || subDomain.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        // Login is checked after the parameters, so bad input reports INVALID_PARAMETERS even when
        // the user is logged out.
        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("checkUpdate");
        req.put("deviceId", deviceId);

        new ACServiceClient("zc-ota", ACConfiguration.OTA_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // Versions and the log are passed through unchanged. No version comparison
                    // happens here, so the caller decides whether an upgrade exists.
                    String oldVersion = (String) resp.get("oldVersion");
                    String newVersion = (String) resp.get("newVersion");
                    String upgradeLog = (String) resp.get("upgradeLog");

                    ACOTAUpgradeInfo otaInfo = new ACOTAUpgradeInfo(oldVersion, newVersion, upgradeLog);

                    callback.success(otaInfo);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void confirmUpdate(final String subDomain, final long deviceId, final String newVersion, final VoidCallback callback) {
        // Only newVersion and subDomain are checked. The device id is sent as given.
        if (newVersion.length() <= 0 || subDomain.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("confirmUpdate");
        req.put("deviceId", deviceId);
        req.put("newVersion", newVersion);

        new ACServiceClient("zc-ota", ACConfiguration.OTA_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // Apart from the error flag, the reply's content is ignored.
                    callback.success();
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void checkBluetoothUpdate(final String subDomain, final ACOTACheckInfo checkInfo, final PayloadCallback<ACOTAUpgradeInfo> callback) {
        // All three strings must be non-empty. Channel, batch and regional are sent without any
        // check.
        if (subDomain.length() <= 0
                || checkInfo.getVersion().length() <= 0
                || checkInfo.getPhysicalDeviceId().length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }

        if (!AC.accountMgr().isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }

        ACMsg req = ACMsg.getACMsg(subDomain);
        req.setName("checkOtaVersion");
        req.put("channel", checkInfo.getChannel());
        req.put("batch", checkInfo.getBatch());
        req.put("deviceId", checkInfo.getPhysicalDeviceId());
        req.put("version", checkInfo.getVersion());
        req.put("regional", checkInfo.getRegional());
        req.put("otaType", 1);

        new ACServiceClient("zc-ota", ACConfiguration.OTA_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {

                    String oldVersion = resp.getString("oldVersion");
                    String newVersion = resp.getString("newVersion");
                    long otaMode = resp.getLong("otaMode");
                    String upgradeLog = resp.getString("upgradeLog");

                    String bucket = resp.getString("bucket");
                    List<ACObject> files = (List<ACObject>)resp.get("files");
                    // A reply without "files" yields an upgrade info with an empty list instead of
                    // null.
                    if (files == null) {
                        files = new ArrayList<>();
                    }
                    List<ACFileInfo> acFileInfos = new ArrayList<>();
                    // Every file shares the reply's single bucket. For example, files [{name
                    // "a.bin", checksum 123}] under bucket "ota" become one ACFileInfo("ota",
                    // "a.bin", 123).
                    for (ACObject obj : files) {
                        String name = obj.getString("name");
                        int checksum = obj.getInt("checksum");
                        acFileInfos.add(new ACFileInfo(bucket, name, checksum));
                    }

                    ACOTAUpgradeInfo otaUpgradeInfo = new ACOTAUpgradeInfo(oldVersion, newVersion, upgradeLog, otaMode, acFileInfos);
                    callback.success(otaUpgradeInfo);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
