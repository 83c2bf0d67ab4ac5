/*
 * Declares resetting, registering a user id as an alias, and setting the callback that receives
 * pushed messages as strings.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

public interface ACNotificationMgr {
    void init();

    void addAlias(long userId, VoidCallback callback);

    void setNotificationCallback(PayloadCallback<String> callback);
}
