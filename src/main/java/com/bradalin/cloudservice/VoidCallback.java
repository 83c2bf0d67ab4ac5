/*
 * Signals that an asynchronous call with no result finished, or why it failed.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;

public interface VoidCallback {
    void success();

    void error(ACException e);
}
