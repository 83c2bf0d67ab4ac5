/*
 * Encodes a device message as bytes; implementations may throw any exception.
 */
package com.bradalin.service;

public interface ACDeviceMsgMarshaller {
    byte[] marshal(ACDeviceMsg msg) throws Exception;
}
