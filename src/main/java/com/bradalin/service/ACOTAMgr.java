/*
 * Declares checking for and confirming a firmware update by sub-domain and numeric device id, and
 * a check that describes the device through an ACOTACheckInfo instead.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

public interface ACOTAMgr {
    void checkUpdate(String subDomain, long deviceId, PayloadCallback<ACOTAUpgradeInfo> callback);

    void confirmUpdate(String subDomain, long deviceId, String newVersion, VoidCallback callback);

    void checkBluetoothUpdate(String subDomain, ACOTACheckInfo checkInfo, PayloadCallback<ACOTAUpgradeInfo> callback);
}
