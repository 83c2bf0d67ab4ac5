package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/** finish: the service answered (the answer may be an error, see isErr); error: it could not be reached. */
public interface ACMsgListener {
    void finish(ACMsg resp);

    void error(ACException e);
}
