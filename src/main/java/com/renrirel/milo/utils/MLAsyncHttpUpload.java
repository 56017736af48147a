/*
 * Uploads a saved video to the share server as a chain of asynchronous steps. Each step reports a
 * text message to one listener, which decides the next step. duplicateCheck asks the server
 * whether a file of that name was already uploaded. uploadStart posts the file with its title and
 * description, streams percent progress, and ends with uploadFinish carrying the URL from the
 * answer. The listener must be set before any step is called. Each step maps its request failures
 * to one fixed message.
 */
package com.renrirel.milo.utils;

import android.content.Context;
import android.os.Environment;

import com.renrirel.milo.network.helper.NetworkStatusUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milokit.utils.MLRequestURL;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/**
 * Uploads a saved video (/milo/<name>.mp4 on external storage) to the share server. Each step
 * reports a message to the listener, which starts the next step: networkStateCheck,
 * duplicateCheck, uploadStart; uploadFinish hands over the video's URL.
 */
public class MLAsyncHttpUpload {

	public interface OnRequestResult {
		void onRequestResult(String request);

		void onProgress(String msg, long progress);

		void uploadFinish(String url);
	}

	private final Context context;
	private final String fileName;
	private final String title;
	private final String description;
	OnRequestResult listener;

	public MLAsyncHttpUpload(Context context, String name, String title, String description) {
		this.context = context;
		// The name comes without an extension, so clip01 becomes clip01.mp4. That file name is
		// used both for the duplicate check and for the file path.
		this.fileName = name + ".mp4";
		this.title = title;
		this.description = description;
	}

	public void setOnRequestResultListener(OnRequestResult listener) {
		this.listener = listener;
	}

	public void networkStateCheck() {
		if (NetworkStatusUtils.networkStatusCheck(context)) {
			listener.onRequestResult("Network Connect Success..");
		} else {
			listener.onRequestResult("Network Not Connect");
		}
	}

	public void duplicateCheck() {
		RequestParams params = new RequestParams();
		params.put("name", fileName);
		// The file name goes out as the name query parameter, and the answer's uploaded flag
		// decides which message follows.
		new AsyncHttpClient().get(MLRequestURL.getHost() + "/api/s3/check.php", params, new DuplicateCheckHandler(this));
	}

	public void uploadStart() {
		RequestParams params = new RequestParams();
		try {
			// RequestParams.put declares FileNotFoundException. When it is thrown, the step
			// reports failure and sends nothing.
			params.put("file", new File(Environment.getExternalStorageDirectory() + "/milo/" + fileName));
		} catch (FileNotFoundException e) {
			listener.onRequestResult("File Uploading Failed..");
			return;
		}
		params.put("title", title);
		params.put("description", description);
		// This message is reported before the post is sent, so the listener receives it even if
		// the request then fails.
		listener.onRequestResult("File Uploading..");
		new AsyncHttpClient().post(MLRequestURL.getHost() + "/api/s3/upload.php", params, new UploadHandler(this));
	}

	static class DuplicateCheckHandler extends JsonHttpResponseHandler {
		final MLAsyncHttpUpload upload;

		DuplicateCheckHandler(MLAsyncHttpUpload upload) {
			this.upload = upload;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// A missing uploaded field counts as false, so the listener is told to prepare the
			// upload.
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

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			upload.listener.onRequestResult("Network Error..");
		}
	}

	static class UploadHandler extends JsonHttpResponseHandler {
		final MLAsyncHttpUpload upload;

		UploadHandler(MLAsyncHttpUpload upload) {
			this.upload = upload;
		}

		@Override
		public void onProgress(long bytesWritten, long totalSize) {
			if (totalSize > 0) {
				// Example: 512 of 2,048 bytes gives 25, reported as "25%" and as 25. A total of
				// zero or less is skipped to avoid dividing by zero.
				long percent = bytesWritten * 100 / totalSize;
				upload.listener.onProgress(percent + "%", percent);
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			// A missing url field hands over an empty string.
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
