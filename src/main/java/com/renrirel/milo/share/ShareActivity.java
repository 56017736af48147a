/*
 * Drives the share screen: it either composes a new video through ShareComposition or, when opened
 * with from=mywork, loads a saved photo or video file, and then sends the result to the platforms
 * the user picked. ShareLocalization binds the nine buttons and labels to platforms. startShare
 * clears pendingSnsQueue and has ShareTouchEvent refill it. shareToSnsPlatforms then takes one
 * platform per call and posts that platform's runnable after a delay. The chain moves on when the
 * activity resumes from another app or when a runnable calls back, and a pause longer than 60
 * seconds during sharing ends it.
 */
package com.renrirel.milo.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meitu.meipaimv.sdk.openapi.IMeipaiAPI;
import com.meitu.meipaimv.sdk.openapi.MeipaiAPIFactory;
import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.CampaignDialog;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.network.tasks.campaign.CampaignTask;
import com.renrirel.milo.share.sns.Facebook;
import com.renrirel.milo.share.sns.Instagram;
import com.renrirel.milo.share.sns.Kakao;
import com.renrirel.milo.share.sns.QQ;
import com.renrirel.milo.share.sns.Weibo;
import com.renrirel.milokit.composition.MLCompositionFragment;
import com.renrirel.milokit.utils.MLFilePath;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.PriorityQueue;

/**
 * Activity for the share page
 *
 */
public class ShareActivity extends MLActivity implements
		View.OnClickListener {

    //dialogs
	ProgressDialog progressDialog;
	/**
	 * Shown instead of progressDialog while composing in a zh locale; its campaignImg view
	 * receives a Meipai campaign image.
	 */
	CampaignDialog campaignDialog;
	//buttons
	private Button cancelButton;
	private Button homeButton;
	//share network
	ShareNetwork shareNetwork;
	//sns buttons
	ImageButton snsButton1;
	ImageButton snsButton2;
	ImageButton snsButton3;
	ImageButton snsButton4;
	ImageButton snsButton5;
	ImageButton snsButton6;
	ImageButton snsButton7;
	ImageButton snsButton8;
	ImageButton snsButton9;
	//TextViews for sns platform
	TextView snsLabel1;
	TextView snsLabel2;
	TextView snsLabel3;
	TextView snsLabel4;
	TextView snsLabel5;
	TextView snsLabel6;
	TextView snsLabel7;
	TextView snsLabel8;
	TextView snsLabel9;
	//FrameLayout that contains the composition view
	protected FrameLayout compositionViewContainer;
	/**
	 * Gets the same width×4/3 height as the composition container in onCreate.
	 */
	private FrameLayout thumbnailContainer;
	//ImageView that displays thumbnail
    protected ImageView imageThumbHolder;
	//Composition View
    protected MLCompositionFragment compositionFragment;
    //For share text
    private ImageView shareHeaderIcon;
    private TextView shareHeaderText;
	//The layout contains share header and cancel/home button
	RelativeLayout shareTopLayout;
	//The layout contains share options
	RelativeLayout shareBottomLayout;
	//horizontal layout contains sns buttons
	LinearLayout shareButtonsLayout;
	//array list of all sns buttons
	ArrayList snsButtons;
	//array list of all sns text views
	ArrayList snsLabels;
	/**
	 * Filled by ShareLocalization.localizeShareByLang during onCreate, always in the same platform
	 * order whatever slot each platform occupies.
	 */
	ArrayList<SnsPlatform> snsPlatforms;
	//update method for share icon highlighting and checkbox
	public ShareTouchEvent shareTouchEvent;
	/**
	 * Raw queue of Integer platform codes; poll always takes the smallest value, so platforms are
	 * shared in ascending code order whatever the insertion order. 9 is only the initial capacity,
	 * not a limit.
	 */
	PriorityQueue pendingSnsQueue = new PriorityQueue(9);
	//boolean for share part
	public String shareTitleText;
	/**
	 * Set by ShareComposition when the fragment is ready to compose, and cleared when composition
	 * finishes or is interrupted.
	 */
	boolean compositionReady = false;
	/**
	 * True once a composed video exists; together with isFromMywork it gates sending in
	 * startShare.
	 */
	boolean videoReady = false;
	boolean isFromMywork = false;
	/**
	 * True from startShare until ShareCompleteRunnable runs; while it is set, onPause stamps the
	 * time and onResume advances the queue.
	 */
	boolean isSharing = false;
	/**
	 * Wall-clock milliseconds of the last pause during sharing; only written while isSharing is
	 * true.
	 */
	Long pausedAtMillis = 0l;
	/**
	 * Set by CampaignListCallback; ShareComposition reads it and resets it, so Meipai is
	 * preselected once.
	 */
	public boolean hasMeipaiCampaign = false;
	/**
	 * Set only for a mywork file ending in .png or .jpg; it switches Kakao, WeChat and Twitter to
	 * sending the file as an image.
	 */
	public boolean isPhotoShare = false;
	//SNS parameters
	public String mVideoUrl;
	/**
	 * Path of the file being shared: VIDEO_FILE_PATH plus the name for mywork, or the composed
	 * output path.
	 */
	public String mVideoFilePath;
	/**
	 * File name without extension; for mywork it is cut at the last dot, and for a composition the
	 * directories are cut too.
	 */
	public String mVideoFileName;
	/**
	 * A 240x240 scaled copy, squashed when the source is not square, used as the WeChat message
	 * thumbnail.
	 */
	public Bitmap mVideoThumb;
	public IWeiboShareAPI mWeiboShareAPI;
	/**
	 * Created in initShare, which onCreate calls last.
	 */
	public IMeipaiAPI mMeipaiApi;
	public IWXAPI mWeixinShareAPI;
	public final String TAG = "ShareActivity";

    /**
     * Go to main activity
     */
	final void goToMainActivity() {
		// Shows an empty progress dialog while leaving and releases the composition fragment if
		// one is still attached. It then starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP, so when
		// MainActivity is already in the task, the activities above it are cleared.
		progressDialog.show();
		progressDialog.setText("");
		if (compositionFragment != null) {
			compositionFragment.release();
		}
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    	this.finish();
	}

	/**
	 * Init Share Platforms
	 */
	public void initShare() {
		// Rebuilt on every onCreate; ShareComposition asks it whether the Meipai app is installed,
		// and MeipaiShareRunnable sends the video through it.
		mMeipaiApi = MeipaiAPIFactory.createMeipaiApi(this, "YOUR_MEIPAI_APP_KEY", true);
	}

    /**
     * Handle Facebook activity result and QQ activity result.
     */
	@Override
		protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			// Every result goes to Facebook first; only request code 10103 is also passed to
			// Tencent with QQ's share listener.
			Facebook.onActivityResult(requestCode, resultCode, data);
			if (requestCode == 10103) {
				Tencent.onActivityResultData(requestCode, resultCode, data, QQ.qqShareListener);
			}
		}

	@Override
	public void onBackPressed(){
		// Back always leads to MainActivity, unlike the cancel button, which returns to the
		// previous screen.
		goToMainActivity();
	}

	public void onClick(View v) {
		// Cancel finishes this activity to return to the previous one, while home clears back to
		// MainActivity. Clicks on shareButtonsLayout, which also uses this listener, reach default
		// and do nothing.
		switch(v.getId()){
		case R.id.button_cancel:
			progressDialog.show();
			progressDialog.setText("");
			finish();
			break;
		case R.id.button_home:
			goToMainActivity();
			break;
		default:
			break;
		}
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        findViewById(R.id.old_views).setVisibility(View.GONE);
		// The from extra defaults to "post", so only an explicit "mywork" loads a saved file;
		// getExtras must not be null here.
		if (getIntent().getExtras().getString("from","post").equals("mywork")) {
			isFromMywork = true;
		} else {
			isFromMywork = false;
		}
        compositionViewContainer = (FrameLayout) findViewById(R.id.composition_fragment_container);
        // Height is width×4/3 with the multiply done first, so a 1080 px wide screen gives 4320/3
        // = 1440 px; 4/3 alone would be the integer 1.
        compositionViewContainer.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels*4/3;
        thumbnailContainer = (FrameLayout) findViewById(R.id.thumbnail_container);
        thumbnailContainer.getLayoutParams().height = getResources().getDisplayMetrics().widthPixels*4/3;
        imageThumbHolder = (ImageView) findViewById(R.id.video_thumb_holder);
        shareBottomLayout = (RelativeLayout)findViewById(R.id.share_bottom);
        shareHeaderIcon = (ImageView)findViewById(R.id.share_icon_headerTxt);
        shareHeaderText = (TextView)findViewById(R.id.headerTxt_share);

		progressDialog = new ProgressDialog(this);
		campaignDialog = new CampaignDialog(this);
		cancelButton = (Button)findViewById(R.id.button_cancel);
		homeButton = (Button)findViewById(R.id.button_home);
		shareTopLayout = (RelativeLayout)findViewById(R.id.share_top);
		shareButtonsLayout = (LinearLayout)findViewById(R.id.lin_snsbutton);
		//click listeners
		cancelButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		shareButtonsLayout.setOnClickListener(this);
		//binding sns buttons
		snsButton1 = (ImageButton)findViewById(R.id.sns_button1);
		snsButton2 = (ImageButton)findViewById(R.id.sns_button2);
		snsButton3 = (ImageButton)findViewById(R.id.sns_button3);
		snsButton4 = (ImageButton)findViewById(R.id.sns_button4);
		snsButton5 = (ImageButton)findViewById(R.id.sns_button5);
		snsButton6 = (ImageButton)findViewById(R.id.sns_button6);
		snsButton7 = (ImageButton)findViewById(R.id.sns_button7);
		snsButton8 = (ImageButton)findViewById(R.id.sns_button8);
		snsButton9 = (ImageButton)findViewById(R.id.sns_button9);
		//Add sns buttons to sns buttons arraylist
		snsButtons = new ArrayList();
		snsButtons.add(snsButton1);
		snsButtons.add(snsButton2);
		snsButtons.add(snsButton3);
		snsButtons.add(snsButton4);
		snsButtons.add(snsButton5);
		snsButtons.add(snsButton6);
		snsButtons.add(snsButton7);
		snsButtons.add(snsButton8);
		snsButtons.add(snsButton9);
		//binding sns label
		snsLabel1 = (TextView)findViewById(R.id.sns_text1);
		snsLabel2 = (TextView)findViewById(R.id.sns_text2);
		snsLabel3 = (TextView)findViewById(R.id.sns_text3);
		snsLabel4 = (TextView)findViewById(R.id.sns_text4);
		snsLabel5 = (TextView)findViewById(R.id.sns_text5);
		snsLabel6 = (TextView)findViewById(R.id.sns_text6);
		snsLabel7 = (TextView)findViewById(R.id.sns_text7);
		snsLabel8 = (TextView)findViewById(R.id.sns_text8);
		snsLabel9 = (TextView)findViewById(R.id.sns_text9);
		//Add sns labels to the label arraylist
		snsLabels = new ArrayList();
		snsLabels.add(snsLabel1);
		snsLabels.add(snsLabel2);
		snsLabels.add(snsLabel3);
		snsLabels.add(snsLabel4);
		snsLabels.add(snsLabel5);
		snsLabels.add(snsLabel6);
		snsLabels.add(snsLabel7);
		snsLabels.add(snsLabel8);
		snsLabels.add(snsLabel9);
        // Must run after both lists hold all nine entries, since localization reads them by index
        // and stores snsPlatforms.
        ShareLocalization shareLocalization = new ShareLocalization(this);
        shareLocalization.localizeShareByLang();
        //shareTouchEvent class initialization
        shareTouchEvent = new ShareTouchEvent(this);
        shareTouchEvent.shareButtonTouchHandling();
		//ShareNetwork class initialization
		shareNetwork = new ShareNetwork(this);
        // Used as the WeChat message title and as the start of the Twitter text.
        shareTitleText = getString(R.string.header_share);
		if (isFromMywork) {
			progressDialog.show();
			progressDialog.setText(R.string.share_composing);
			shareButtonsLayout.setVisibility(View.VISIBLE);
			// The default "test" applies when the videoPath extra is missing.
			String videoFileName = getIntent().getExtras().getString("videoPath","test");
			mVideoFilePath = MLFilePath.VIDEO_FILE_PATH + videoFileName;
			// The extension check is case-sensitive, so "a.JPG" is handled as a video.
			if (videoFileName.endsWith(".png") || videoFileName.endsWith(".jpg")) {
				isPhotoShare = true;
				// Both targets dismiss the progress dialog shown above, whether loading succeeds
				// or fails.
				Glide.with(this).load(MLFilePath.VIDEO_FILE_PATH + videoFileName).asBitmap().fitCenter().into(new PhotoThumbTarget(this, imageThumbHolder));
			} else {
				Glide.with(this).load(MLFilePath.VIDEO_FILE_PATH + videoFileName).asBitmap().fitCenter().into(new VideoThumbTarget(this, imageThumbHolder));
			}

			// Requires a dot in the name: "clip.mp4" gives "clip", while a name without a dot
			// makes lastIndexOf return -1 and substring throw.
			mVideoFileName = videoFileName.substring(0,videoFileName.lastIndexOf("."));
		} else {
			// In a zh locale the campaign dialog replaces the progress dialog, and the campaign
			// list request runs alongside composition; ShareComposition later dismisses whichever
			// of the two is showing.
			if (Locale.getDefault().getLanguage().equals("zh")) {
				campaignDialog.show();
				campaignDialog.setText(R.string.share_composing);
				//check campaigns
				CampaignTask.requestCampaignList(new CampaignListCallback(this));
			} else {
				progressDialog.show();
				progressDialog.setText(R.string.share_composing);
			}
            //Init composition
            ShareComposition shareComposition = new ShareComposition(this);
            shareComposition.initCompositionView();
		}
		//init platforms
		initShare();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Share Activity On Destroy!");
		// Dismissing here keeps a dialog from outliving its activity window, which Android reports
		// as a leaked window.
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
		if (campaignDialog != null && campaignDialog.isShowing()) campaignDialog.dismiss();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Build.VERSION.SDK is the API level as a string, so "23" parses to 23. Only a first back
		// press (repeat count 0) on API 6 or higher is taken over; held-key repeats and other keys
		// get the default handling.
		if (Integer.parseInt(Build.VERSION.SDK) > 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//key back has been pressed
			Log.d("CDA", "onKeyDown Called");
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

    @Override
	protected void onPause() {
		super.onPause();
        MobclickAgent.onPause(this);
		// The stamp lets onResume measure how long the user spent in the app that the current
		// share opened.
		if (isSharing) {
			Time currentTime = new Time();
			currentTime.setToNow();
			pausedAtMillis = currentTime.toMillis(false);
		}
    }

    @Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
		if (isSharing) {
			Time currentTime = new Time();
			currentTime.setToNow();
			Long currentTimeAtMillis = currentTime.toMillis(false);
			// Example: paused at 10,000 ms and resumed at 75,000 ms gives 65,000 ms, which integer
			// division turns into 65 s; that exceeds 60 and drops the remaining platforms. A gap
			// of 60,999 ms gives 60 and does not.
			Long timeDuration = currentTimeAtMillis - pausedAtMillis;
			Log.d(TAG,"onResume time diff when sharing : "+timeDuration/1000);
			if (timeDuration/1000>60) {
				pendingSnsQueue.clear();
			}
			// Returning here advances to the next platform, or, with an empty queue, shows the
			// shared message and ends sharing.
			shareToSnsPlatforms();
		}
    }

	/**
	 * Takes one platform per call: each branch updates the dialog text and posts that platform's
	 * runnable after 2 s. Kakao for a photo is the exception and opens a chooser at once. The next
	 * call comes from onResume or from a runnable itself.
	 */
	public void shareToSnsPlatforms() {
		//finally we start the share part to sns platform
		if (pendingSnsQueue.isEmpty()) {
			// With nothing left, the shared message stays for 1 s before ShareCompleteRunnable
			// clears isSharing and dismisses the dialog.
			progressDialog.setText(R.string.share_shared);
			Handler handler = new Handler();
			handler.postDelayed(new ShareCompleteRunnable(this),1000);
		} else {
			Handler handler = new Handler();
			// getPlatformFromInt maps the polled Integer back to its type; poll cannot return null
			// here because the empty case was handled above.
			switch(SnsPlatformType.getPlatformFromInt((Integer)pendingSnsQueue.poll())) {
				case SNS_WEIBO:
					progressDialog.setText(R.string.share_weibo);
					handler.postDelayed(new WeiboShareRunnable(this),2000);
					break;
				case SNS_QQ:
					progressDialog.setText(R.string.share_qq);
					handler.postDelayed(new QqShareRunnable(this),2000);
					break;
				case SNS_WECHAT:
					progressDialog.setText(R.string.share_wechat);
					handler.postDelayed(new WechatShareRunnable(this),2000);
					break;
				case SNS_MOMENT:
					progressDialog.setText(R.string.share_moment);
					handler.postDelayed(new MomentShareRunnable(this),2000);
					break;
				case SNS_FACEBOOK:
					progressDialog.setText(R.string.share_facebook);
					handler.postDelayed(new FacebookShareRunnable(this),2000);
					break;
				case SNS_TWITTER:
					progressDialog.setText(R.string.share_twitter);
					handler.postDelayed(new TwitterShareRunnable(this),2000);
					break;
				case SNS_INSTAGRAM:
					progressDialog.setText(R.string.share_instagram);
					handler.postDelayed(new InstagramShareRunnable(this), 2000);
					break;
				case SNS_KAKAO:
					// A photo for Kakao goes through the system chooser instead of the Kakao
					// runnable, with no delay and no change to the dialog text.
					if (isPhotoShare) {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_SEND);
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mVideoFilePath)));
						shareIntent.setType("image/png");
						startActivity(Intent.createChooser(shareIntent, "Share Image to.."));
					} else {
						progressDialog.setText(R.string.share_kakao);
						handler.postDelayed(new KakaoShareRunnable(this), 2000);
					}
					break;
				case SNS_MEIPAI:
					progressDialog.setText(R.string.share_meipai);
					handler.postDelayed(new MeipaiShareRunnable(this),2000);
					break;
			}
		}
	}

	protected void startShare() {
		//start sharing
		if (isPhotoShare) {
			MobclickAgent.onEvent(this, "24_share_photo");
		} else {
			MobclickAgent.onEvent(this, "24_share_video");
		}
    	progressDialog.show();
		progressDialog.setText(getResources().getString(R.string.msg_progress_share));
		// Set before any platform runs, so the pause and resume handlers track the round trips
		// that follow.
		isSharing = true;
		// Clearing before the refill means a new attempt never inherits platforms left over from
		// an earlier one.
		pendingSnsQueue.clear();

		//add sns types to an priority queue with designated order
		shareTouchEvent.addSnsToPriorityQueue();

		// Sending begins only when a composed video exists or a mywork file was loaded. Photos,
		// and selections ShareTouchEvent reports as video-only, skip the ShareNetwork duplicate
		// check and start the queue directly.
		if (videoReady || isFromMywork) {
			//check if has duplicate request
			if (isPhotoShare || shareTouchEvent.isSnsTypeOnlyShareVideo()) {
				shareToSnsPlatforms();
			} else {
				shareNetwork.checkDuplicate();
			}

		}

	}

	/**
	 * Shows a saved photo and keeps a 240x240 copy of it for the platforms that send a thumbnail.
	 */
	static class PhotoThumbTarget extends SimpleTarget<Bitmap> {
		final ShareActivity activity;
		final ImageView imageView;

		PhotoThumbTarget(ShareActivity activity, ImageView imageView) {
			this.activity = activity;
			this.imageView = imageView;
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			// The 240x240 copy feeds the WeChat thumbnail while the full bitmap is displayed;
			// dismissing here closes the dialog opened in onCreate for mywork.
			activity.mVideoThumb = Bitmap.createScaledBitmap(resource, 240, 240, true);
			imageView.setImageBitmap(resource);
			activity.progressDialog.dismiss();
		}

		@Override
		public void onLoadFailed(Exception e, Drawable errorDrawable) {
			// A failed load still dismisses the dialog, so the screen does not stay blocked.
			activity.progressDialog.dismiss();
		}
	}

	/**
	 * Shows the first frame of a saved video, handled as a photo's thumbnail is.
	 */
	static class VideoThumbTarget extends PhotoThumbTarget {
		VideoThumbTarget(ShareActivity activity, ImageView imageView) {
			super(activity, imageView);
		}
	}

	/**
	 * A running Meipai campaign shows its image in the composing dialog and preselects Meipai once
	 * the video is composed.
	 */
	static class CampaignListCallback implements CampaignTask.Callback {
		final ShareActivity activity;

		CampaignListCallback(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(JSONArray campaigns) {
			// The callback can arrive after the user has left; a finishing activity is ignored, so
			// no image goes into a dismissed dialog.
			if (campaigns == null || activity.isFinishing()) {
				return;
			}
			for (int i = 0; i < campaigns.length(); i++) {
				// optJSONObject yields null for non-object entries and optString yields an empty
				// string for a missing key, so malformed entries are skipped without exceptions.
				// If several entries match, each loads into the same image view.
				JSONObject campaign = campaigns.optJSONObject(i);
				if (campaign != null && campaign.optString("platform").equals("meipai")) {
					activity.hasMeipaiCampaign = true;
					Glide.with(activity).load(campaign.optString("image")).into(activity.campaignDialog.campaignImg);
				}
			}
		}

		@Override
		public void onFailure() {
			// Failure only logs; hasMeipaiCampaign stays false and composition carries on.
			Log.d(activity.TAG, "no campaign list");
		}
	}

	static class ShareCompleteRunnable implements Runnable {
		final ShareActivity activity;

		ShareCompleteRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Clearing isSharing first stops later resumes from restarting the chain.
			activity.isSharing = false;
			activity.progressDialog.dismiss();
		}
	}

	static class WeiboShareRunnable implements Runnable {
		final ShareActivity activity;

		WeiboShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Weibo.shareToWeibo(activity);
		}
	}

	static class QqShareRunnable implements Runnable {
		final ShareActivity activity;

		QqShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			QQ.shareToQQ(activity);
		}
	}

	static class KakaoShareRunnable implements Runnable {
		final ShareActivity activity;

		KakaoShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Kakao.shareToKakao(activity);
		}
	}

	/**
	 * Sends the uploaded video's link to a WeChat chat; a photo goes to WeChat as a file.
	 */
	static class WechatShareRunnable implements Runnable {
		final ShareActivity activity;
		final int scene;

		WechatShareRunnable(ShareActivity activity) {
			// The one-argument form targets a chat session, while MomentShareRunnable passes the
			// timeline scene.
			this(activity, SendMessageToWX.Req.WXSceneSession);
		}

		WechatShareRunnable(ShareActivity activity, int scene) {
			this.activity = activity;
			this.scene = scene;
		}

		@Override
		public void run() {
			// One class serves both scenes, so the analytics event is picked from scene.
			MobclickAgent.onEvent(activity, scene == SendMessageToWX.Req.WXSceneTimeline ? "share_moment" : "share_wechat");
			if (activity.isPhotoShare) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				// Restricting the intent to the WeChat package sends the image straight there
				// without a chooser.
				shareIntent.setPackage("com.tencent.mm");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(activity.mVideoFilePath)));
				shareIntent.setType("image/png");
				activity.startActivity(shareIntent);
				return;
			}
			WXVideoObject video = new WXVideoObject();
			video.videoUrl = activity.mVideoUrl;
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = activity.shareTitleText;
			msg.description = activity.getString(R.string.wxtext);
			msg.setThumbImage(activity.mVideoThumb);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The timestamp suffix gives each request a distinct transaction string.
			req.transaction = "video" + System.currentTimeMillis();
			req.message = msg;
			req.scene = scene;
			activity.mWeixinShareAPI.sendReq(req);
		}
	}

	/**
	 * Sends the uploaded video's link to WeChat Moments.
	 */
	static class MomentShareRunnable extends WechatShareRunnable {
		MomentShareRunnable(ShareActivity activity) {
			super(activity, SendMessageToWX.Req.WXSceneTimeline);
		}
	}

	static class FacebookShareRunnable implements Runnable {
		final ShareActivity activity;

		FacebookShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Facebook.shareToFacebook(activity);
			// The post is made without leaving this screen, so no resume moves the queue on.
			activity.shareToSnsPlatforms();
		}
	}

	/**
	 * Hands the uploaded video's link, or a photo, to the user's choice of Twitter app.
	 */
	static class TwitterShareRunnable implements Runnable {
		final ShareActivity activity;

		TwitterShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			MobclickAgent.onEvent(activity, "share_twitter");
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			if (activity.isPhotoShare) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(activity.mVideoFilePath)));
				shareIntent.setType("image/png");
			} else {
				// A video is shared as text: the title, a space, then mVideoUrl.
				shareIntent.putExtra(Intent.EXTRA_TEXT, activity.shareTitleText + " " + activity.mVideoUrl);
				shareIntent.setType("text/plain");
			}
			// The chooser lets the user pick the app; on return, onResume moves the queue on.
			activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share_twitter)));
		}
	}

	static class InstagramShareRunnable implements Runnable {
		final ShareActivity activity;

		InstagramShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Instagram.shareToInstagram(activity);
		}
	}

	static class MeipaiShareRunnable implements Runnable {
		final ShareActivity activity;

		MeipaiShareRunnable(ShareActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			MobclickAgent.onEvent(activity, "share_meipai");
			// A video Meipai does not take leaves this screen, so the queue moves on at once.
			if (!activity.mMeipaiApi.sendVideo(activity, activity.mVideoFilePath)) {
				activity.shareToSnsPlatforms();
			}
		}
	}
}
