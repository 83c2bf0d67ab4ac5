/*
 * Receives either the typed result of an asynchronous call or the ACException that ended it.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface PayloadCallback<T> {
    void success(T payload);

    void error(ACException e);
}
