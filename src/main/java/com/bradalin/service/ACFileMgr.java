/*
 * Declares cloud file operations: getting a download URL with an expiry time, downloading into
 * memory or into a file with progress reports, uploading with progress reports, and cancelling a
 * transfer by its URL or its ACFileInfo.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.ProgressCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.io.File;

public interface ACFileMgr {
    void getDownloadUrl(ACFileInfo file, long expireTime, PayloadCallback<String> callback);

    void downloadFile(String url, ProgressCallback progressCallback, PayloadCallback<byte[]> callback);

    void downloadFile(File file, String url, ProgressCallback progressCallback, VoidCallback callback);

    void cancelDownload(String url);

    void uploadFile(ACFileInfo file, ProgressCallback progressCallback, VoidCallback callback);

    void cancelUpload(ACFileInfo file);
}
