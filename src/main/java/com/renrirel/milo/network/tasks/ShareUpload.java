/*
 * Shares a recorded video in two steps against one host. duplicateCheck asks whether the file name
 * is already uploaded, and uploadStart posts the file with its title and an optional PNG
 * thumbnail. Results reach the listener as fixed status strings, with progress as percentages and
 * the player URL at the end. The listener must be set before either step, because every path calls
 * it. Nothing here calls uploadStart after the check; the caller starts it once "Preparing to
 * Upload.." arrives.
 */
package com.renrirel.milo.network.tasks;

import android.content.Context;
import android.graphics.Bitmap;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.network.helper.NetworkStatusUtils;
import com.renrirel.milokit.utils.MLFilePath;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/**
 * Uploads a video of MLFilePath.VIDEO_FILE_PATH to the share server. duplicateCheck answers
 * "Preparing to Upload.." (then uploadStart) or "The files have already been uploaded";
 * uploadStart reports progress and hands the video's player URL to uploadFinish. A thumbnail, when
 * given, goes with the video as {name}.png, the name QQ and Kakao give its URL.
 */
public class ShareUpload {

    public interface OnRequestResult {
        void onRequestResult(String requestString);

        void onProgress(String filename, int progress);

        void uploadFinish(String mvUrl);
    }

    private final Context context;
    private final String fileName;
    private final String host;
    private final String title;
    /**
     * Shared by both handlers, which reach it through the upload they hold.
     */
    OnRequestResult listener;
    /**
     * Optional; set it before uploadStart to send a thumbnail along with the video.
     */
    public Bitmap thumbnail;

    public ShareUpload(Context context, String name, String host, String title) {
        this.context = context;
        // The check, the file path and the thumbnail name are all derived from this .mp4 name.
        this.fileName = name + ".mp4";
        // The host passes through ServerProtocol.url at construction, so the override setting has
        // to be in place before this.
        this.host = ServerProtocol.url(host);
        this.title = title;
    }

    public void setOnRequestResultListener(OnRequestResult listener) {
        this.listener = listener;
    }

    public void duplicateCheck() {
        // Without a connection it answers at once and sends no request.
        if (!NetworkStatusUtils.networkStatusCheck(context)) {
            listener.onRequestResult("Network Not Connect");
            return;
        }
        RequestParams params = new RequestParams();
        params.put("name", fileName);
        new AsyncHttpClient().get(host + "/api/s3/check.php", params, new DuplicateCheckHandler(this));
    }

    public void uploadStart() {
        RequestParams params = new RequestParams();
        try {
            // A missing file reports failure before any request is made.
            params.put("file", new File(MLFilePath.VIDEO_FILE_PATH + fileName));
        } catch (FileNotFoundException e) {
            listener.onRequestResult("File Uploading Failed..");
            return;
        }
        if (thumbnail != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.PNG, 100, png);
            // Cuts the four characters of ".mp4": name "clip" gives clip.mp4 and a thumbnail named
            // clip.png. PNG is lossless, so the quality value of 100 has no effect.
            params.put("thumbnail", new ByteArrayInputStream(png.toByteArray()), fileName.substring(0, fileName.length() - 4) + ".png", "image/png");
        }
        params.put("title", title);
        // Reported before the post is sent; progress and the finish come later from UploadHandler.
        listener.onRequestResult("File Uploading..");
        new AsyncHttpClient().post(host + "/api/s3/upload.php", params, new UploadHandler(this));
    }

    static class DuplicateCheckHandler extends JsonHttpResponseHandler {
        final ShareUpload upload;

        DuplicateCheckHandler(ShareUpload upload) {
            this.upload = upload;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // optBoolean gives false when "uploaded" is missing, so an answer without it counts as
            // not uploaded.
            if (response.optBoolean("uploaded")) {
                upload.listener.onRequestResult("The files have already been uploaded");
            } else {
                upload.listener.onRequestResult("Preparing to Upload..");
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            upload.listener.onRequestResult("Network Error..");
        }

        /**
         * This overload handles answers whose body is not JSON.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            upload.listener.onRequestResult("Network Error..");
        }
    }

    static class UploadHandler extends JsonHttpResponseHandler {
        final ShareUpload upload;

        UploadHandler(ShareUpload upload) {
            this.upload = upload;
        }

        @Override
        public void onProgress(long bytesWritten, long totalSize) {
            // Progress is skipped when the total size is zero or negative, which also avoids a
            // division by zero.
            if (totalSize > 0) {
                // Multiplying before dividing keeps the long math exact: 512 of 2048 bytes gives
                // 25.
                upload.listener.onProgress(upload.fileName, (int) (bytesWritten * 100 / totalSize));
            }
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            // optString gives "" when the answer has no url field.
            upload.listener.uploadFinish(response.optString("url"));
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            upload.listener.onRequestResult("File Uploading Failed..");
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            upload.listener.onRequestResult("File Uploading Failed..");
        }
    }
}
