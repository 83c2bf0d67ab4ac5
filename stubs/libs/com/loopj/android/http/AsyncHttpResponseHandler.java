// Stands in for android-async-http's AsyncHttpResponseHandler (with onCrcMessage), written from ACFileManager, its only caller.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

public abstract class AsyncHttpResponseHandler {
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private ByteArrayOutputStream body;
    RequestHandle handle;

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

    public void onProgress(long bytesWritten, long totalSize) {
    }

    /** The CRC-32 of the received body, delivered once just before onSuccess. */
    public void onCrcMessage(int checksum) {
    }

    /** Returns the bytes already held (sent as a Range). */
    long prepare(HttpURLConnection c) {
        return 0;
    }

    OutputStream output(boolean append) throws IOException {
        return body = new ByteArrayOutputStream();
    }

    int crc(byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    private void post(Runnable r) {
        handler.post(() -> {
            if (!handle.cancelled) {
                r.run();
            }
        });
    }

    void run(String url) {
        int status = 0;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            long held = prepare(c);
            status = c.getResponseCode();
            // 416 to a Range request: the file is already complete.
            if (status != 416 || held == 0) {
                if (status >= 300) {
                    throw new IOException("HTTP " + status);
                }
                long done = status == 206 ? held : 0;
                long total = c.getContentLengthLong() < 0 ? -1 : done + c.getContentLengthLong();
                try (InputStream in = c.getInputStream(); OutputStream out = output(status == 206)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        if (handle.cancelled) {
                            throw new IOException("cancelled");
                        }
                        out.write(buf, 0, n);
                        final long d = done += n;
                        post(() -> onProgress(d, total));
                    }
                }
            }
            final byte[] data = body == null ? null : body.toByteArray();
            final int crc = crc(data);
            final int s = status;
            post(() -> {
                onCrcMessage(crc);
                // Headers are always null here, while the library passes the response's headers.
                onSuccess(s, null, data);
            });
        } catch (IOException e) {
            final int s = status;
            // Headers and body are always null on failure in this stub; the library passes what
            // the server sent back.
            post(() -> onFailure(s, null, null, e));
        }
    }
}
