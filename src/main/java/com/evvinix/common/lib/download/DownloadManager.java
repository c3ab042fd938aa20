/*
 * Downloads a URL to a local file with OkHttp and reports the outcome through OnDownloadListener.
 * startDownload first refuses new work while three downloads are in flight. It then resolves the
 * target file and, if that file already exists, reports it complete at once without any request.
 * Otherwise it raises the shared activeDownloads counter and enqueues the call. The counter drops
 * once when the call fails or when its response handling ends, and the body is streamed to the
 * file in 2048-byte chunks with progress reported along the way.
 */
package com.evvinix.common.lib.download;

import android.text.TextUtils;

import com.evvinix.common.lib.utils.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class DownloadManager {

    /**
     * Created lazily by getInstance; all fields are static, so any instance behaves the same.
     */
    public static DownloadManager instance;

    /**
     * Read once when the class is initialised, so CommonUtils.getContext() must already return a
     * context before DownloadManager is first touched.
     */
    public static final String cacheDir = CommonUtils.getContext().getCacheDir().getPath();

    /**
     * Shared count of downloads that have been enqueued and not yet finished, across all
     * instances; startDownload compares it against a limit of 3.
     */
    public static final AtomicInteger activeDownloads = new AtomicInteger();

    public static DownloadManager getInstance() {
        if (null == instance) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Treats fileName as a bare name: with isDownloadPath false, a name such as skin is saved as
     * skin.zip in cacheDir.
     */
    public void download(final String downloadUrl, final String fileName, OnDownloadListener onDownloadListener) {
        startDownload(downloadUrl, fileName, onDownloadListener, false);
    }


    public void startDownload(final String downloadUrl, final String downloadedPath, final OnDownloadListener onDownloadListener, boolean isDownloadPath) {
        // The limit is checked before the file lookup, so while three downloads run even a file
        // already on disk is reported as an error.
        if (activeDownloads.get() >= 3) {
            onDownloadListener.onDownloadError("下载次数过多");
            return;
        }

        final File downloadedFile;

        // a full path is used as is, otherwise the name becomes a zip file in the cache dir
        if (isDownloadPath) {
            downloadedFile = new File(downloadedPath);
        } else {
            downloadedFile = new File(cacheDir, downloadedPath + ".zip");
        }

        // An existing file of any size counts as finished; its content is not checked against the
        // URL.
        String downloadedFilePath = null;
        if (downloadedFile.exists()) {
            downloadedFilePath = downloadedFile.getPath();
        }
        if (!TextUtils.isEmpty(downloadedFilePath)) {
            onDownloadListener.onDownloadComplete(downloadedFilePath, downloadUrl);
            return;
        }
        // Raised only once a request will actually be made, so the early returns above leave the
        // counter untouched.
        activeDownloads.incrementAndGet();

        // A new client is built for each download, so no connection pool or settings are shared
        // between calls.
        final OkHttpClient okHttpClient = new OkHttpClient();
        Call call = okHttpClient.newCall(new Request.Builder()
                .url(downloadUrl)
                .build());
        // OkHttp runs these callbacks on its own worker threads, not on the calling thread, so a
        // listener that updates UI has to switch threads itself.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // The output file is never opened on this path, so there is nothing to delete
                // before reporting.
                onDownloadListener.onDownloadError("下载异常");
                activeDownloads.decrementAndGet();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) {
                int read;
                byte[] buffer = new byte[2048];
                long total;
                long sum = 0;
                FileOutputStream fileOutputStream = null;
                InputStream inputStream = null;
                try {
                    // Assigned before the status check, so the finally block also closes it when
                    // the status is an error.
                    inputStream = response.body().source().inputStream();
                    // An error status (404, 500...) is no file: its body is not saved.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    total = response.body().contentLength();
                    // Opening the stream creates or truncates the file; from here on, any
                    // exception leaves partial data that the catch block removes.
                    fileOutputStream = new FileOutputStream(downloadedFile);
                    while ((read = inputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, read);
                        sum += read;
                        // Percent of the body written so far, truncated, e.g. 1024 of 4096 bytes
                        // gives 25. A body of unknown length (-1) reports none.
                        if (total > 0) {
                            onDownloadListener.onProgress((int) (sum * 1.0f / total * 100), call.request().url().toString());
                        }
                    }
                    fileOutputStream.flush();
                    // The URL reported here comes from the request OkHttp built, while the early
                    // return for an existing file passes downloadUrl as given.
                    onDownloadListener.onDownloadComplete(downloadedFile.getPath(), call.request().url().toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partial file would pass the existence check of the next call.
                    downloadedFile.delete();
                    onDownloadListener.onDownloadError("下载异常");
                } finally {
                    // Runs after the listener callback, so a listener that starts another download
                    // from onDownloadComplete or onDownloadError still sees this one counted.
                    activeDownloads.decrementAndGet();
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Each startDownload call ends in onDownloadComplete or onDownloadError. onProgress fires only
     * while the body is being written and only when its length is known. downloadedZipPath is
     * whatever file was used, which ends in .zip only when the name was resolved in cacheDir.
     */
    public interface OnDownloadListener {
        void onDownloadComplete(String downloadedZipPath, String url);

        void onDownloadError(String errorMsg);

        void onProgress(int progress, String url);
    }
}
