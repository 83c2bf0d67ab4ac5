// Stands in for android-async-http's AsyncHttpClient, written from ACFileManager, its only caller.
package com.loopj.android.http;

public class AsyncHttpClient {

    public RequestHandle get(final String url, final AsyncHttpResponseHandler responseHandler) {
        RequestHandle handle = responseHandler.handle = new RequestHandle();
        new Thread(() -> responseHandler.run(url)).start();
        return handle;
    }
}
