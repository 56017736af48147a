/*
 * Uploads a recorded or saved video and then shares its server URL to the targets the user
 * switched on: Weibo, a WeChat chat and WeChat Moments. onCreate takes the video and thumbnail
 * either from MLGlobalData just after a recording or from the intent's file name, then sets up the
 * views and both SDKs. The share button starts MLAsyncHttpUpload, whose string results in
 * onRequestResult step it through the network check, the duplicate check and the upload;
 * uploadFinish stores the URL and shareAfterAuth sends the first share. The rest follow one at a
 * time, from onResponse after Weibo answers or onResume after WeChat returns, each through a task
 * posted 1000 ms later, until goToMain.
 */
package com.renrirel.milo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.utils.MLAsyncHttpUpload;
import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.renrirel.milo.utils.SnsGetWeiboUserInfo;
import com.renrirel.milo.utils.SnsGetWeixinUserInfo;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.nio.IntBuffer;
import java.util.UUID;

public class ShareActivity extends MLActivity implements View.OnClickListener, MLAsyncHttpUpload.OnRequestResult,
		IWeiboHandler.Response {
	private static String logTag = "ShareActivity";

	ToggleButton wxToggle, weiboToggle, publicToggle;
	Button shareButton;
	RelativeLayout progressLayout;
	TextView statusText;
	EditText titleInput, descriptionInput;

	/**
	 * The name handed to the uploader: the global video name after a recording, or the file name
	 * without its extension when opened from a file.
	 */
	String videoPath;
	Bitmap thumbnail;
	/**
	 * True when opened from a saved file; goToMain then only finishes instead of starting
	 * MainActivity.
	 */
	boolean fromFile = false;
	/**
	 * Targets chosen by the toggle listeners. startUpload needs at least one, and shareAfterAuth,
	 * onResponse and onResume read them to pick the next share.
	 */
	boolean wxTimelineSelected = false;
	boolean wxSessionSelected = false;
	boolean weiboSelected = false;
	/**
	 * Set by requestWxAuth so the next onResume knows it is the return from WeChat sign-in.
	 */
	boolean waitingWxAuth = false;
	/**
	 * Set by shareWxVideo for the scene just sent. onResume clears it and starts the next step
	 * when WeChat hands control back.
	 */
	boolean pendingTimelineShare = false;
	boolean pendingSessionShare = false;
	WeiboAuth weiboAuth;
	SsoHandler ssoHandler;

	/**
	 * Empty until uploadFinish stores the server's URL; both WeChat shares read it.
	 */
	private String remoteVideoUrl = "";
	private IWeiboShareAPI weiboApi = null;
	private IWXAPI wxApi = null;

	MLAsyncHttpUpload uploader;

	private void initViews() {
		wxToggle = (ToggleButton) findViewById(R.id.tb_share_wx);
		weiboToggle = (ToggleButton) findViewById(R.id.tb_share_weibo);
		publicToggle = (ToggleButton) findViewById(R.id.tb_share_public);
		shareButton = (Button) findViewById(R.id.btn_share);
		progressLayout = (RelativeLayout) findViewById(R.id.layout_share_progress_container);
		statusText = (TextView) findViewById(R.id.tv_share_progress_status);
		titleInput = (EditText) findViewById(R.id.et_share_txt_title);
		descriptionInput = (EditText) findViewById(R.id.et_share_txt_description);

		shareButton.setOnClickListener(this);
		progressLayout.setOnTouchListener(new ShareTouchListener(this));
		publicToggle.setOnCheckedChangeListener(new PublicToggleListener(this));
		weiboToggle.setOnCheckedChangeListener(new WeiboToggleListener(this));
		wxToggle.setOnCheckedChangeListener(new WxToggleListener(this));
	}

	/**
	 * Marks which scene was sent before sending, because the only sign that WeChat is done is the
	 * next onResume. Example: scope WXSceneTimeline sets pendingTimelineShare, and on return
	 * onResume goes on to the chat share or to the main screen.
	 */
	private void shareWxVideo(int scope) {
		if (scope == SendMessageToWX.Req.WXSceneTimeline) {
			// 分享到朋友圈 (用于延时提示)
			pendingTimelineShare = true;
		}
		else if (scope == SendMessageToWX.Req.WXSceneSession) {
			// 分享给朋友 (用于延时提示)
			pendingSessionShare = true;
		}

		WXVideoObject video = new WXVideoObject();
		video.videoUrl = remoteVideoUrl;

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = titleInput.getText().toString();
		// An empty title falls back to the wxtext string; the description goes as typed.
		if (msg.title.isEmpty()) msg.title = getString(R.string.wxtext);

		msg.description = descriptionInput.getText().toString();

		msg.setThumbImage(thumbnail);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The word "video" plus the current milliseconds, so requests sent in different
		// milliseconds get different ids.
		req.transaction = String.valueOf("video" + System.currentTimeMillis());
		req.message = msg;
		req.scene = scope;

		wxApi.sendReq(req);
	}

	/**
	 * onCreate calls this last, still before the user can tap a toggle. The Weibo toggle needs
	 * ssoHandler, and every share needs weiboApi or wxApi.
	 */
	private void initSdks(Bundle savedInstanceState) {
		// Weibo
		// 创建微博 SDK 接口实例
		weiboApi = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
		// 注册应用
		weiboApi.registerApp();
		if (savedInstanceState != null) {
			// 当 Activity 被重新初始化时，
			// 需要调用 {@link IWeiboShareAPI#handleWeiboResponse} 来接收微博客户端返回的数据。
			weiboApi.handleWeiboResponse(getIntent(), this);
		}

		// sso auth
		weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
		// This is the handler that WeiboToggleListener signs in with; onActivityResult forwards
		// the sign-in result back to it.
		ssoHandler = new SsoHandler(this, weiboAuth);
		
		// Wx
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
		wxApi.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 分享视频到微博
	 * 
	 * @param videoUrl
	 *            视频文件的网络地址
	 */
	private void shareToWeibo(String videoUrl) {
		// 微博客户端支持 API 时才分享
		if (weiboApi.isWeiboAppSupportAPI()) {
			statusText.setText(getText(R.string.send_weibo));
			// 初始化微博的分享消息
			WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
			// 文本消息
			TextObject textObject = new TextObject();
			textObject.text = titleInput.getText().toString();
			if (titleInput.getText().toString().isEmpty()) textObject.text = getString(R.string.weibotext);
			weiboMessage.textObject = textObject;

			// 图片消息
			ImageObject imageObject = new ImageObject();
			imageObject.setThumbImage(thumbnail);
			imageObject.setImageObject(thumbnail);
			weiboMessage.imageObject = imageObject;

			WebpageObject mediaObject = new WebpageObject();
			// A random UUID with its dashes removed (32 hex digits), fresh for each share.
			mediaObject.identify = UUID.randomUUID().toString().replace("-",
					"");
			mediaObject.title = "";
			mediaObject.description = descriptionInput.getText().toString();
			mediaObject.setThumbImage(thumbnail);
			// The link Weibo shows is the uploaded video's URL, passed in from shareAfterAuth.
			mediaObject.actionUrl = videoUrl;
			mediaObject.defaultText = getString(R.string.weibotext);
			weiboMessage.mediaObject = mediaObject;

			// 初始化从第三方到微博的消息请求
			SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

			request.transaction = String.valueOf(System.currentTimeMillis());
			request.multiMessage = weiboMessage;

			// 发送请求消息到微博，唤起微博分享界面
			weiboApi.sendRequest(request);
		}
	}

	/**
	 * 所有分享目标都未选择时<br>
	 * 将分享按钮设置为禁用样式
	 */
	final void updateShareButton() {
		// Only the background changes. A tap still calls startUpload, which does nothing when no
		// target is chosen.
		if (!weiboSelected && !wxSessionSelected && !wxTimelineSelected)
			findViewById(R.id.btn_share).setBackgroundResource(
					R.color.na_adcopy_done_disable);
	}

	/**
	 * 创建缩略图
	 */
	private Bitmap createThumbnail() {
		// 用全局数据中的像素生成缩略图
		Bitmap mBitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		// forThumb must hold at least 480 × 480 = 230,400 ARGB ints, one per pixel of this bitmap.
		mBitmap.copyPixelsFromBuffer(IntBuffer.wrap(
				MLGlobalData.getInstance().forThumb));
		// Clearing the globals makes the next ShareActivity launch without a fresh recording take
		// the file branch in onCreate.
		MLGlobalData.getInstance().forVideoName = null;
		MLGlobalData.getInstance().forThumb = null;
		// Scaled from 480 to 240 pixels a side with filtering; this is the image that every share
		// message uses.
		Bitmap roundedThumb = Bitmap.createScaledBitmap(mBitmap, 240, 240, true);
		return roundedThumb;
	}

	/**
	 * 为按钮设置命令
	 */
	private void bindListeners() {
		// 设置back按钮事件
		findViewById(R.id.iv_share_back).setOnClickListener(this);
	}

	/**
	 * 返回主页面
	 */
	final void goToMain() {
		// CLEAR_TOP closes the screens above an existing MainActivity. When opened from a file,
		// finishing alone returns to the screen that opened this one.
		if (!fromFile) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}

	/**
	 * Request wx authorization for user information
	 */
	final void requestWxAuth() {
		// send oauth request
		final SendAuth.Req req = new SendAuth.Req();
		// Asks WeChat for the user-info scope. The user's return lands in onResume, which checks
		// whether SnsAccessTokenKeeper now holds a code.
		req.scope = "snsapi_userinfo";
		req.state = "none";
		wxApi.sendReq(req);

		waitingWxAuth = true;
	}

	/**
	 * Starts only the first chosen target, in the order Weibo, then Moments, then chat; the others
	 * are chained from onResponse and onResume.
	 */
	private void shareAfterAuth() {
		statusText.setText(getText(R.string.send_milo));

		// 分享视频到微博
		if (weiboSelected) {

			// 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
			try {
				if (weiboApi.checkEnvironment(true)) {
					shareToWeibo(remoteVideoUrl);
				}
			} catch (WeiboShareException e) {
				e.printStackTrace();
				// A Weibo environment failure hides the overlay, and no share follows from here.
				progressLayout.setVisibility(View.GONE);
			}
		}
		// 分享视频到朋友圈
		else if (wxTimelineSelected) {
			shareWxVideo(SendMessageToWX.Req.WXSceneTimeline);
		}
		// 分享给朋友
		else if (wxSessionSelected) {
			shareWxVideo(SendMessageToWX.Req.WXSceneSession);
		}
	}

	/**
	 * 开始上传视频到服务器<br>
	 * 至少选择了一个分享目标时才上传
	 */
	private void startUpload() {
		// share
		if (weiboSelected || wxSessionSelected || wxTimelineSelected) {
			// show progress dialog
			progressLayout.setVisibility(View.VISIBLE);
			// The overlay swallows touches until a result hides it.
			statusText.setText(getText(R.string.server_connect));

			// A new uploader is made for each tap, so a retry starts from a fresh
			// networkStateCheck. The listener is set before that call because every step reports
			// back through onRequestResult.
			uploader = new MLAsyncHttpUpload(this, videoPath, titleInput
					.getText().toString(), descriptionInput.getText().toString());
			uploader.setOnRequestResultListener(this);
			uploader.networkStateCheck();
		}
	}

	/**
	 * 网络连接失败时弹出对话框
	 */
	private void showUploadFailedDialog() {
		WarningDialog warningDialog = new WarningDialog(this);
		warningDialog.setOnRequestResultListener(new ShareWarningDismissListener(this));
		warningDialog.show();
		// The dialog has one button only; pressing it reaches
		// ShareWarningDismissListener.onCancel, which retries the upload.
		warningDialog.confirmButtonExist(false);
		warningDialog.setContentText("", getString(R.string.tip_cannot_network));
		warningDialog.setButtonText("", getString(R.string.alert_retry));
	}

	/**
	 * 未连接 WiFi 且未允许使用移动数据时弹出提示对话框
	 */
	private void showLoginDialog() {
		WarningDialog warningDialog = new WarningDialog(this);
		warningDialog.setOnRequestResultListener(new ShareLoginWarningListener(this));
		warningDialog.show();
		// The dialog has two buttons: ok reaches ShareLoginWarningListener.onRequestResult, and
		// cancel reaches its onCancel.
		warningDialog.confirmButtonExist(true);
		warningDialog.setContentText(getString(R.string.attention), getString(R.string.alert_not_sns_brief));
		warningDialog.setButtonText(getString(R.string.ok), getString(R.string.cancel));
	}

	/**
	 * 网络状态检测
	 */
	private boolean isNetworkReady() {
		// Check Network Connect state
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the WiFi network is checked. Without WiFi, the stored CHECK_MOBILE_DATA choice
		// decides; when that is off, the dialog is shown and false is returned, leaving the next
		// step to the dialog's listener.
		NetworkInfo networkInfo = connMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		MLPreference preferences = new MLPreference(this);

		if (networkInfo.isConnected()) {
			return true;
		} else if (!networkInfo.isConnected()) {
			if (preferences.getValue("CHECK_MOBILE_DATA", false))
				return true;
			else {
				showLoginDialog();
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Weibo SSO sign-in returns through here; without this call WeiboToggleListener would
		// never hear the result.
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back leaves the same way as the back icon, including the MainActivity jump after a
		// recording.
		goToMain();
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		// Back button
		switch (v.getId()) {
		case R.id.iv_share_back:
			goToMain();
			break;
		case R.id.btn_share:
			startUpload();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		findViewById(R.id.new_views).setVisibility(View.GONE);

		ImageView thumbView = (ImageView) findViewById(R.id.iv_share_thumbnail);

		// A non-null global name means a recording just finished; createThumbnail then clears that
		// name.
		if ((MLGlobalData.getInstance().forVideoName) != null) {
			fromFile = false;
			videoPath = MLGlobalData.getInstance().forVideoName;
			thumbnail = createThumbnail();
			thumbView.setImageBitmap(thumbnail);
		} else {
			fromFile = true;
			Bundle bunde = getIntent().getExtras();
			// Without the extra, the name falls back to "test".
			String path = bunde.getString("videoPath", "test");

			// Glide loads the file from the milo folder on external storage in the background.
			// thumbnail stays unset until ShareThumbnailTarget receives the bitmap.
			Glide.with(this)
					.load(Environment.getExternalStorageDirectory() + "/milo/"
							+ path).asBitmap().fitCenter()
					.into(new ShareThumbnailTarget(this, thumbView));

			// Strips the last extension; for example, "clip.mp4" becomes "clip".
			videoPath = path.substring(0, path.lastIndexOf("."));
		}
		bindListeners();
		initViews();
		initSdks(savedInstanceState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Weibo's answer arrives as a new intent. It goes to the SDK only while a Weibo share is
		// selected, and onResponse then clears that flag.
		if (weiboSelected)
			weiboApi.handleWeiboResponse(intent, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onProgress(String msg, long progress) {
		statusText.setText(msg);
	}

	@Override
	public void onRequestResult(String request) {
		// Maps each uploader message to the next step: a connection leads to the WiFi check and
		// duplicateCheck, and "Preparing to Upload.." leads to uploadStart. Network failures hide
		// the overlay and offer a retry; an already uploaded file or a failed upload only hides
		// it.
		if (request.equals("Network Connect Success..")) {
			// Check Network state
			statusText.setText(getString(R.string.network_check));
			if (isNetworkReady()) {
				uploader.duplicateCheck();
			}
		} else if (request.equals("Preparing to Upload..")) {
			uploader.uploadStart();
		} else if (request.equals("The files have already been uploaded")) {
			progressLayout.setVisibility(View.GONE);
		} else if (request.equals("Network Not Connect")) {
			progressLayout.setVisibility(View.GONE);
			showUploadFailedDialog();
		} else if (request.equals("File Uploading..")) {
			statusText.setText(getString(R.string.video_upload_wait));
		} else if (request.equals("Network Error..")) {
			progressLayout.setVisibility(View.GONE);
			showUploadFailedDialog();
		} else if (request.equals("File Uploading Failed..")) {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Every errCode falls to default, so success, cancel and failure all continue the chain
		// the same way.
		switch (baseResp.errCode) {
		default:
			// Cleared so that onNewIntent stops forwarding intents to the Weibo SDK.
			weiboSelected = false;

			if (wxTimelineSelected) {
				statusText.setText(getText(R.string.send_wx_timeline_fail));
				// Example: Weibo plus Moments chosen; one second after Weibo answers, the Moments
				// share is sent.
				new Handler().postDelayed(new ShareWeiboFailDelayTask(this), 1000);

			} else if (wxSessionSelected) {
				statusText.setText(getText(R.string.send_wx_session_fail));
				new Handler().postDelayed(new ShareSessionFailDelayTask(this), 1000);

			} else {
				statusText.setText(getText(R.string.send_video_fail));
				new Handler().postDelayed(new ShareGenericFailDelayTask(this), 1000);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The analytics resume is skipped when this resume is the return from WeChat sign-in or
		// from a WeChat share.
		if(!waitingWxAuth && !pendingTimelineShare && !pendingSessionShare) MobclickAgent.onResume(this);

		// weixin auth callback
		if (waitingWxAuth) {
			waitingWxAuth = false;

			// get user info
			if (SnsAccessTokenKeeper.wxReadCode(this).isEmpty()) {
				// No code is kept after the return. Unchecking runs each toggle's listener, which
				// also clears that toggle's flag and updates the button.
				weiboToggle.setChecked(false);
				wxToggle.setChecked(false);
				wxSessionSelected = false;
				wxTimelineSelected = false;

			} else {
				(new SnsGetWeixinUserInfo(this)).saveWeixinUserInfo();
			}

			// The overlay and status are reset whether or not a code was kept.
			progressLayout.setVisibility(View.GONE);
			statusText.setText("");
		}

		// wx timeline delay
		if (pendingTimelineShare) {
			// Moments has come back. If the chat is also chosen, that share follows after one
			// second; otherwise the screen goes back to main.
			pendingTimelineShare = false;

			if (wxSessionSelected) {
				statusText.setText(getString(R.string.send_wx_session_fail));
				new Handler().postDelayed(new ShareTimelineDelayTask(this), 1000);
				
			} else {
				statusText.setText(getString(R.string.send_video_fail));
				new Handler().postDelayed(new ShareTimelineResultDelayTask(this), 1000);
			}
		}

		// wx session delay
		if (pendingSessionShare) {
			// The chat share is always last in the chain, so its return ends in goToMain.
			pendingSessionShare = false;

			statusText.setText(getString(R.string.send_video_fail));
			new Handler().postDelayed(new ShareSessionResultDelayTask(this), 1000);
		}
	}

	@Override
	public void uploadFinish(String videoUrl) {
		// The URL is stored before shareAfterAuth runs, because both WeChat shares read the field
		// rather than an argument.
		statusText.setText(getString(R.string.send_milo_ready));
		remoteVideoUrl = videoUrl;

		shareAfterAuth();
	}

	/**
	 * The progress overlay takes every touch, so nothing behind it can be used during the upload.
	 */
	static class ShareTouchListener implements View.OnTouchListener {
		private final ShareActivity activity;

		ShareTouchListener(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}

	/**
	 * WeChat (friend) toggle: selects the session share and signs in to WeChat when no code is
	 * kept.
	 */
	static class WxToggleListener implements CompoundButton.OnCheckedChangeListener {
		private final ShareActivity activity;

		WxToggleListener(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag is set first, so the share choice holds while the WeChat sign-in runs; on
			// return, onResume unchecks the toggle if no code was kept.
			activity.wxSessionSelected = isChecked;
			if (isChecked && SnsAccessTokenKeeper.wxReadCode(activity).isEmpty())
				activity.requestWxAuth();
			activity.updateShareButton();
		}
	}

	/**
	 * Public (WeChat Moments) toggle: selects the timeline share and signs in to WeChat when no
	 * code is kept.
	 */
	static class PublicToggleListener implements CompoundButton.OnCheckedChangeListener {
		private final ShareActivity activity;

		PublicToggleListener(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.wxTimelineSelected = isChecked;
			if (isChecked && SnsAccessTokenKeeper.wxReadCode(activity).isEmpty())
				activity.requestWxAuth();
			activity.updateShareButton();
		}
	}

	/**
	 * Weibo toggle: selects the Weibo share and signs in to Weibo when no token is kept; a sign-in
	 * that doesn't complete unchecks the toggle again.
	 */
	static class WeiboToggleListener implements CompoundButton.OnCheckedChangeListener, WeiboAuthListener {
		private final ShareActivity activity;

		WeiboToggleListener(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			activity.weiboSelected = isChecked;
			// Passing this makes onComplete, onWeiboException or onCancel below receive the
			// sign-in result.
			if (isChecked && SnsAccessTokenKeeper.wbReadAccessToken(activity).getToken().isEmpty())
				activity.ssoHandler.authorize(this);
			activity.updateShareButton();
		}

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
			// An empty token counts as failure. Unchecking runs onCheckedChanged(false), which
			// clears weiboSelected.
			if (token.getToken().isEmpty())
				activity.weiboToggle.setChecked(false);
			else {
				// The token is kept before the user info is fetched.
				SnsAccessTokenKeeper.wbWriteAccessToken(activity, token);
				new SnsGetWeiboUserInfo(activity).saveWeiboUserInfo();
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			activity.weiboToggle.setChecked(false);
		}

		@Override
		public void onCancel() {
			activity.weiboToggle.setChecked(false);
		}
	}

	/**
	 * The video file's thumbnail, kept for the share messages and shown.
	 */
	static class ShareThumbnailTarget extends SimpleTarget<Bitmap> {
		private final ShareActivity activity;
		private final ImageView imageView;

		ShareThumbnailTarget(ShareActivity activity, ImageView imageView) {
			this.activity = activity;
			this.imageView = imageView;
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			activity.thumbnail = resource;
			imageView.setImageBitmap(resource);
		}
	}

	/**
	 * The upload failed: its one button (retry) starts the upload again.
	 */
	static class ShareWarningDismissListener implements WarningDialog.OnRequestResult {
		private final ShareActivity activity;

		ShareWarningDismissListener(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRequestResult(String result) {
		}

		@Override
		public void onCancel(String result) {
			// startUpload builds a new uploader and runs the whole sequence again from
			// networkStateCheck.
			activity.startUpload();
		}
	}

	/**
	 * No WiFi: ok allows mobile data from now on and goes on with the upload; cancel stops it.
	 */
	static class ShareLoginWarningListener implements WarningDialog.OnRequestResult {
		private final ShareActivity activity;

		ShareLoginWarningListener(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRequestResult(String result) {
			// Saved under the key that SettingActivity's mobile-data toggle uses, so later uploads
			// without WiFi skip this dialog. duplicateCheck is the step that isNetworkReady would
			// have allowed.
			new MLPreference(activity).put("CHECK_MOBILE_DATA", true);
			activity.uploader.duplicateCheck();
		}

		@Override
		public void onCancel(String result) {
			activity.progressLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * After Weibo's answer: the WeChat Moments share comes next.
	 */
	static class ShareWeiboFailDelayTask implements Runnable {
		private final ShareActivity activity;

		ShareWeiboFailDelayTask(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.shareWxVideo(SendMessageToWX.Req.WXSceneTimeline);
		}
	}

	/**
	 * After Weibo's answer, with only the WeChat session left: that share comes next.
	 */
	static class ShareSessionFailDelayTask implements Runnable {
		private final ShareActivity activity;

		ShareSessionFailDelayTask(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.shareWxVideo(SendMessageToWX.Req.WXSceneSession);
		}
	}

	/**
	 * After Weibo's answer with no WeChat share chosen: back to the main screen.
	 */
	static class ShareGenericFailDelayTask implements Runnable {
		private final ShareActivity activity;

		ShareGenericFailDelayTask(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.goToMain();
		}
	}

	/**
	 * Back from the WeChat Moments share, with the session share chosen too: that share comes
	 * next.
	 */
	static class ShareTimelineDelayTask implements Runnable {
		private final ShareActivity activity;

		ShareTimelineDelayTask(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.shareWxVideo(SendMessageToWX.Req.WXSceneSession);
		}
	}

	/**
	 * Back from the last share (WeChat Moments): back to the main screen.
	 */
	static class ShareTimelineResultDelayTask implements Runnable {
		private final ShareActivity activity;

		ShareTimelineResultDelayTask(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.goToMain();
		}
	}

	/**
	 * Back from the last share (WeChat session): back to the main screen.
	 */
	static class ShareSessionResultDelayTask implements Runnable {
		private final ShareActivity activity;

		ShareSessionResultDelayTask(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.goToMain();
		}
	}
}
