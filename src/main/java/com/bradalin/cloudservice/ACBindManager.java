/*
 * Holds the device message marshaller that callers set and read back; it is null until
 * setDeviceMsgMarshaller is called, and nothing here checks it.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACBindMgr;
import com.bradalin.service.ACDeviceMsgMarshaller;

public class ACBindManager implements ACBindMgr {
    private ACDeviceMsgMarshaller marshaller;

    @Override
    public ACDeviceMsgMarshaller getDeviceMsgMarshaller() {
        return marshaller;
    }

    @Override
    public void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller) {
        this.marshaller = marshaller;
    }
}
