package com.bradalin.service;

/** A message for a device: a code and its content (an ACKLVObject or whatever the bound marshaller takes). */
public class ACDeviceMsg {
    private final int code;
    private final Object content;

    public ACDeviceMsg(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public Object getContent() {
        return content;
    }
}
