/*
 * Declares recording of app events and of control events for a device id, each reported through a
 * callback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

public interface ACAnalysisMgr {
    void writeAppEvent(String op, VoidCallback callback);

    void writeControlEvent(long did, String op, VoidCallback callback);
}
