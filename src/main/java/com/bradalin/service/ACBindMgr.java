/*
 * Declares getting and setting the marshaller used to encode device messages.
 */
package com.bradalin.service;

public interface ACBindMgr {
    ACDeviceMsgMarshaller getDeviceMsgMarshaller();

    void setDeviceMsgMarshaller(ACDeviceMsgMarshaller marshaller);
}
