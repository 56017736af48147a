/*
 * Runs one theme download. start fetches the zip over HTTP into the cache folder as <themeId>.zip,
 * and the nested handler reports percent progress to the current listener. On success the handler
 * unpacks the zip, deletes it, and reports success or failure by list position. Either outcome
 * first drops the task from DownloadManager. The listener can be swapped or cleared at any time,
 * so every callback checks it for null.
 */
package com.renrirel.milo.network.tasks.download;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.util.UnZipUtil;

import java.io.File;

import cz.msebera.android.httpclient.Header;

/**
 * Downloads one theme zip, then unpacks it with UnZipUtil, which tells its listener the theme's
 * folder.
 */
public class DownloadTask {

    final Context context;
    final int position;
    final String themeID;
    final String url;
    DownloadStatusCallback listener;
    /**
     * start moves this from ready to downloading. It becomes done only when the unzip succeeds,
     * and any failure sets it back to ready.
     */
    private DownloadStatus downloadStatus = DownloadStatus.ready;

    DownloadTask(Context context, int position, String themeID, String url) {
        this.context = context;
        this.position = position;
        this.themeID = themeID;
        this.url = url;
    }

    void setListener(DownloadStatusCallback listener) {
        this.listener = listener;
    }

    void start() {
        downloadStatus = DownloadStatus.downloading;
        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.get(url, new ThemeZipResponseHandler(this, new File(context.getCacheDir(), themeID + ".zip")));
    }

    public DownloadStatus getDownloadStatus() {
        return downloadStatus;
    }

    static class ThemeZipResponseHandler extends FileAsyncHttpResponseHandler {

        final DownloadTask task;

        ThemeZipResponseHandler(DownloadTask task, File file) {
            super(file);
            this.task = task;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            if (task.listener != null && totalSize > 0) {
                // Percent is computed in long before the cast. For example, 3,000,000 of
                // 12,000,000 bytes gives 300,000,000 / 12,000,000 = 25. The size check skips
                // totals of zero or less.
                task.listener.onProgress(task.position, (int) (bytesWritten * 100 / totalSize));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file) {
            // The task leaves first, so the unzip listener already sees no download left.
            DownloadManager.getInstance().removeTask(task.themeID);
            boolean installed = UnZipUtil.getInstance(task.context).unzip(file.getPath());
            // The zip is deleted whether or not the unzip succeeded.
            file.delete();
            task.downloadStatus = installed ? DownloadStatus.done : DownloadStatus.ready;
            if (task.listener != null) {
                if (installed) {
                    task.listener.onSuccess(task.position);
                } else {
                    task.listener.onFailure(task.position);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
            DownloadManager.getInstance().removeTask(task.themeID);
            task.downloadStatus = DownloadStatus.ready;
            if (task.listener != null) {
                task.listener.onFailure(task.position);
            }
        }
    }
}
