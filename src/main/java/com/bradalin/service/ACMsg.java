/*
 * Extends the key/value bag with what a service call needs besides its arguments: a message name,
 * the caller's context, a byte or stream payload with its format, and an error mark. getACMsg
 * builds a message whose context comes from AC's major domain and the stored user id.
 * ACServiceClient reads these fields to build the request, and setErr marks a response that the
 * cloud rejected.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.io.InputStream;

/** A service request or response: a name, the caller's context, key/values and an optional payload. */
public class ACMsg extends ACObject {
    private String name;
    private ACContext context;
    private byte[] payload;
    private String format;
    private InputStream stream;
    private int streamLength;
    private boolean err;
    private Integer errCode;

    public static ACMsg getACMsg(String subDomain) {
        ACMsg msg = new ACMsg();
        msg.setContext(subDomain);
        return msg;
    }

    public void setContext(String subDomain) {
        // The context takes the values current at the time of this call, so a later login or
        // domain change needs a new call.
        context = new ACContext(AC.majorDomain, subDomain, PreferencesUtils.getLong(AC.context, "ablecloud_private_userId"));
        context.setMajorDomainId(AC.majorDomainId);
    }

    public void setContext(ACContext context) {
        this.context = context;
    }

    public ACContext getContext() {
        return context;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPayload(byte[] payload, String format) {
        this.payload = payload;
        this.format = format;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadFormat() {
        return format;
    }

    public void setStreamPayload(InputStream stream, int length) {
        this.stream = stream;
        this.streamLength = length;
    }

    public InputStream getStreamPayload() {
        return stream;
    }

    public int getStreamPayloadLength() {
        return streamLength;
    }

    /**
     * The error text is kept as an ordinary "error" value, so getString("error") reads it next to
     * the code.
     */
    public void setErr(int code, String error) {
        err = true;
        errCode = code;
        put("error", error);
    }

    public boolean isErr() {
        return err;
    }

    /**
     * Null unless setErr has been called.
     */
    public Integer getErrCode() {
        return errCode;
    }
}
