// Stands in for android-async-http's RangeFileAsyncHttpResponseHandler (with onCrcMessage), written from ACFileManager, its only caller.
package com.loopj.android.http;

import org.apache.http.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.CRC32;

public abstract class RangeFileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
    private final File file;

    /**
     * The library's constructor rejects a null file and creates the file's missing parent folders;
     * this stub keeps the file exactly as given and does neither.
     */
    public RangeFileAsyncHttpResponseHandler(File file) {
        this.file = file;
    }

    public abstract void onSuccess(int statusCode, Header[] headers, File file);

    public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, headers, file);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, headers, error, file);
    }

    @Override
    long prepare(HttpURLConnection c) {
        long held = file.length();
        if (held > 0) {
            c.setRequestProperty("Range", "bytes=" + held + "-");
        }
        return held;
    }

    @Override
    OutputStream output(boolean append) throws IOException {
        return new FileOutputStream(file, append);
    }

    /** CRC-32 of the whole file, resumed part included. */
    @Override
    int crc(byte[] data) throws IOException {
        CRC32 crc = new CRC32();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                crc.update(buf, 0, n);
            }
        }
        return (int) crc.getValue();
    }
}
