package com.bradalin.cloudservice;

import android.os.Handler;
import android.os.Looper;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACNotificationMgr;

import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * Pushes through the "zc-notify" service: addAlias registers the alias, then a background thread
 * long-polls "poll" for it and hands each message to the notification callback on the main thread.
 * Only the poll of the latest alias that the cloud accepted runs, at the router address of its registration;
 * init() stops it, and what it has fetched by then is not handed on.
 */
public class ACNotificationManager implements ACNotificationMgr {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile PayloadCallback<String> callback;
    private volatile int generation;

    /** Stops receiving for an earlier alias. */
    @Override
    public void init() {
        generation++;
    }

    @Override
    public void setNotificationCallback(PayloadCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void addAlias(final long userId, final VoidCallback callback) {
        ACMsg req = new ACMsg();
        req.setName("addAlias");
        req.put("alias", userId);
        AC.sendToService("", "zc-notify", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg resp) {
                callback.success();
                receive(++generation, userId);
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        });
    }

    private void receive(final int gen, final long alias) {
        final String router = ACConfiguration.getRouterAddr();
        Thread t = new Thread(() -> {
            while (gen == generation) {
                ACMsg req = ACMsg.getACMsg("");
                req.setName("poll");
                req.put("alias", alias);
                try {
                    ACMsg resp = ACServiceClient.send("zc-notify", 1, router, req);
                    if (resp.isErr()) {
                        throw new ACException(resp.getErrCode(), resp.getString("error"));
                    }
                    List<?> messages = (List<?>) resp.get("messages");
                    for (final Object m : messages) {
                        handler.post(() -> {
                            if (callback != null && gen == generation) {
                                callback.success(String.valueOf(m));
                            }
                        });
                    }
                } catch (ACException e) {
                    LockSupport.parkNanos(1000000000L);
                }
            }
        }, "zc-notify-" + alias);
        t.setDaemon(true);
        t.start();
    }
}
