/*
 * Carries an integer error code alongside the message, either one of the SDK constants or an HTTP
 * status that ACServiceClient passes through.
 */
package com.bradalin.service;

/** An SDK or cloud error; codes from 1000 up, so they never clash with HTTP statuses. */
public class ACException extends Exception {
    public static final int INTERNAL_ERROR = 1000;
    public static final int INVALID_PARAMETERS = 1001;
    public static final int NO_LOGIN = 1002;
    public static final int MARSHAL_ERROR = 1003;
    public static final int MARSHALLER_EMPTY = 1004;
    public static final int NO_NETWORK_AVAILABLE = 1005;
    public static final int CHECK_CRC_FAILURE = 1006;

    private final int errorCode;

    public ACException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public ACException(int errorCode, Throwable cause) {
        // The message is the cause's toString, or "null" for a null cause, so getMessage is never
        // null from this constructor.
        super(String.valueOf(cause), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
