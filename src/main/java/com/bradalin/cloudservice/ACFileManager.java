/*
 * Fetches signed download URLs from the "zc-blobstore" service, downloads into memory or a file
 * with progress and an optional checksum check, and uploads byte data or files with progress and
 * cancellation. When the file info carries a CRC, getDownloadUrl records the expected value keyed
 * by the returned URL, so a later download of that URL compares against it. Downloads share maps
 * keyed by URL, and uploads share maps keyed by "bucket/filename". Cancelling therefore reaches
 * only transfers started from this same instance. Each upload first gets a token from the service
 * and then hands the data to a lazily created upload manager.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;
import android.os.Handler;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.bradalin.service.ACMsg;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RangeFileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class ACFileManager implements ACFileMgr {
    /**
     * Holds the request handle of the latest download started for each URL. A second download of
     * the same URL replaces the entry, so cancelDownload then reaches only the newer one. Entries
     * are not removed anywhere in this class.
     */
    Map<String, RequestHandle> downloadCancelMap = new HashMap<>();
    /**
     * Cancel flag per "bucket/filename" key. cancelUpload sets it to true and the upload's
     * cancellation signal polls it. A missing key reads as not cancelled.
     */
    Map<String, Boolean> uploadCancelledMap = new HashMap<>();
    /**
     * Expected CRC per download URL, filled only by getDownloadUrl when the file info has a CRC.
     * URLs absent from this map skip the checksum comparison.
     */
    Map<String, Integer> expectedCrcMap = new HashMap<>();
    /**
     * Per-URL outcome of the checksum check. It is reset to true when a download starts and set to
     * false on a mismatch, which then suppresses the success callback.
     */
    Map<String, Boolean> isCrcSuccess = new HashMap<>();
    /**
     * Created the first time the service returns an upload token, and reused after that.
     */
    UploadManager uploadManager;
    AsyncHttpClient client;
    /**
     * A Handler built with no looper binds to the looper of the thread that constructs this
     * manager. Upload progress and completion are posted through it so they run on that thread.
     */
    Handler handler = new Handler();

    @Override
    public void getDownloadUrl(final ACFileInfo file, long expireTime, final PayloadCallback<String> callback) {
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getDownloadUrl");
        req.put("bucket", file.getBucket());
        req.put("name", file.getFilename());
        req.put("expireTime", expireTime);

        new ACServiceClient("zc-blobstore", ACConfiguration.BLOBSTORE_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    String url = resp.getString("downloadUrl");

                    // The expected CRC is stored before the URL reaches the caller, so a download
                    // started from inside callback.success already sees it.
                    if(file.isCrc()){
                        expectedCrcMap.put(url, file.getCrc());
                    }

                    callback.success(url);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void downloadFile(final String url, final ProgressCallback progressCallback, final PayloadCallback<byte[]> callback) {
        // The HTTP client is created on the first download and shared by all later downloads.
        if (null == client) {
            client = new AsyncHttpClient();
        }

        isCrcSuccess.put(url, true);
        // Buffers the whole body in memory, and hands the bytes to the callback only if no
        // checksum mismatch was flagged.
        RequestHandle rh = client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // A mismatch reported in onCrcMessage has already sent an error through the same
                // callback, so skipping success here keeps the caller from getting both.
                if(isCrcSuccess.get(url)){
                    callback.success(bytes);
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                if (progressCallback != null) {
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
                    // Percentage rounded to two decimals: 512 of 2048 bytes gives "25.00", which
                    // becomes 25.0. Locale.US keeps a dot as the decimal separator, so the text
                    // parses back into a Double.
                    progressCallback.progress(new Double(df.format((float) bytesWritten * 100 / totalSize)));
                }
            }

            @Override
            public void onCrcMessage(int checksum){
                // Only URLs obtained through getDownloadUrl for a file with a CRC are checked. Any
                // other URL stays marked successful.
                if(expectedCrcMap.containsKey(url)){
                    if(expectedCrcMap.get(url) != checksum){
                        callback.error(new ACException(ACException.CHECK_CRC_FAILURE, "check crc failed"));
                        isCrcSuccess.put(url, false);
                    }
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The HTTP status code and the cause are passed on together in the exception.
                callback.error(new ACException(i, throwable));
            }
        });

        // The handle is stored only after client.get returns, so cancelDownload called before this
        // point finds nothing for the URL.
        downloadCancelMap.put(url, rh);
    }

    @Override
    public void downloadFile(final File file, final String url, final ProgressCallback progressCallback, final VoidCallback callback) {
        if (null == client) {
            client = new AsyncHttpClient();
        }

        isCrcSuccess.put(url, true);
        // Writes the body into the given file instead of memory. Success and checksum handling
        // follow the in-memory download above.
        RequestHandle rh = client.get(url, new RangeFileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                callback.error(new ACException(i, throwable));
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                // Same rule as the in-memory download: a reported checksum mismatch has already
                // delivered an error, so success is not sent.
                if(isCrcSuccess.get(url)) {
                    callback.success();
                }
            }

            @Override
            public void onCrcMessage(int checksum){
                if(expectedCrcMap.containsKey(url)){
                    if(expectedCrcMap.get(url) != checksum){
                        callback.error(new ACException(ACException.CHECK_CRC_FAILURE, "check crc failed"));
                        isCrcSuccess.put(url, false);
                    }
                }
            }

            @Override
            public void onProgress(long currentBytes, long totalBytes) {
                if (progressCallback != null) {
                    DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
                    // For example, 1 of 3 bytes gives "33.33", which becomes 33.33.
                    progressCallback.progress(new Double(df.format((float) currentBytes * 100 / totalBytes)));
                }
            }
        });

        downloadCancelMap.put(url, rh);
    }

    @Override
    public void cancelDownload(String url) {
        // Unknown URLs are ignored. cancel(true) lets the library interrupt a request that is
        // already running.
        if (downloadCancelMap.containsKey(url)) {
            RequestHandle requestHandle = downloadCancelMap.get(url);
            requestHandle.cancel(true);
        }
    }

    @Override
    public void uploadFile(final ACFileInfo file, final ProgressCallback progressCallback, final VoidCallback callback) {
        // Fails before any network call when there is neither byte data nor a file.
        if(file.getData() == null && file.getFile() == null) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "no input data"));
            return;
        }

        String key = getUploadKey(file);
        // A flag left true by an earlier cancelUpload would cancel this new upload at once, so it
        // is reset to false. As a result, calling cancelUpload before uploadFile has no effect.
        if (uploadCancelledMap.containsKey(key)) {
            uploadCancelledMap.put(key,false);
        }

        ACMsg req = ACMsg.getACMsg("");
        req.setName("uploadFileInfo");
        req.put("bucket", file.getBucket());
        req.put("name", file.getFilename());
        // The service replies with an upload token for this bucket, name and ACL.
        req.put("acl", file.getACL().toObject());

        new ACServiceClient("zc-blobstore", ACConfiguration.BLOBSTORE_SERVICE_VERSION,
                ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    String token = resp.getString("uptoken");

                    uploadManager = uploadManager == null ? new UploadManager(com.bradalin.utils.ACUtils.uploadConfiguration()) : uploadManager;

                    // The true argument turns on the uploader's CRC check. Progress arrives as a
                    // fraction, so 0.5 is formatted to "50.00" and reported as 50.0.
                    UploadOptions options = new UploadOptions(null, null, true, new UpProgressHandler() {
                        @Override
                        public void progress(String key, final double percent) {
                            if (progressCallback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));//构造方法的字符格式这里如果小数不足2位,会以0补足.
                                        progressCallback.progress(new Double(df.format(percent * 100)));
                                    }
                                });
                            }
                        }
                    }, new UpCancellationSignal() {
                        @Override
                        public boolean isCancelled() {
                            // The flag is re-read on every poll, so cancelUpload takes effect
                            // while the upload is running.
                            String key = getUploadKey(file);
                            if (uploadCancelledMap.containsKey(key)) {
                                return uploadCancelledMap.get(key);
                            } else {
                                return false;
                            }
                        }
                    });

                    UpCompletionHandler upCompletionHandler = new UpCompletionHandler() {
                        @Override
                        public void complete(String key, final ResponseInfo info, JSONObject response) {
                            // Any upload that is not OK is reported as INTERNAL_ERROR with the
                            // uploader's error text, whatever the underlying status was.
                            if (info.isOK()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.success();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.error(new ACException(ACException.INTERNAL_ERROR, info.error));
                                    }
                                });
                            }
                        }
                    };

                    // Byte data takes priority when both data and a file are set. The object key
                    // is the same "bucket/filename" string used for cancellation.
                    if(file.getData() != null) {
                        uploadManager.put(file.getData(), getUploadKey(file), token, upCompletionHandler, options);
                    } else if(file.getFile() != null) {
                        uploadManager.put(file.getFile(), getUploadKey(file), token, upCompletionHandler, options);
                    }
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void cancelUpload(ACFileInfo file) {
        uploadCancelledMap.put(getUploadKey(file), true);
    }

    /**
     * Builds the key by joining bucket and file name: bucket "fw" with file "a.bin" gives
     * "fw/a.bin". Two uploads sharing both values share one cancel flag.
     */
    private String getUploadKey(ACFileInfo file) {
        return file.getBucket() + "/" + file.getFilename();
    }
}
