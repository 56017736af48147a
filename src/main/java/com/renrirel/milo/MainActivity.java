/*
 * The camera screen where the user records clips, takes photos and picks content and filters.
 * onCreate builds the toolbar, the bottom panel with the content and filter views, and the record
 * controls, then loads contents on a background thread and asks for four permissions; the camera
 * fragment is created only in setupCamera once all of them are granted. The static nested classes
 * each hold the activity and route camera, tracker, gesture, trigger, record-button, network and
 * dialog events back into its fields and methods. The first content selection depends on both the
 * content load and the camera being ready, so the flags needFirstContent and contentLoaded decide
 * which of the two runs it. Recording goes through startRecording and stopRecording, which hide
 * and restore the toolbar, and ends in openPostActivity.
 */
package com.renrirel.milo;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renrirel.milo.activity.MLActivity;
import com.renrirel.milo.contentview.ContentView;
import com.renrirel.milo.contentview.comboviews.ComboView;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.enums.RecordingTipType;
import com.renrirel.milo.filterview.FilterView;
import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.model.theme.ThemeModel;
import com.renrirel.milo.mypage.MyPagesActivity;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.util.ContentDataSource;
import com.renrirel.milo.util.UnZipUtil;
import com.renrirel.milo.view.ActionHintView;
import com.renrirel.milo.view.RecordButton;
import com.renrirel.milo.view.RecordStatusView;
import com.renrirel.milo.view.RecordTipView;
import com.renrirel.milo.view.TriggerHintView;
import com.renrirel.milo.view.bubble.BubbleEditView;
import com.renrirel.milo.view.detailfragment.DetailFragment;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.accessory.MLContentData;
import com.renrirel.milokit.accessory.MLIndexPath;
import com.renrirel.milokit.data.sticker.MLStickerData;
import com.renrirel.milokit.foreground.MLForegroundDataPool;
import com.renrirel.milokit.record.MLCameraFragment;
import com.renrirel.milokit.utils.MLAsyncTask;
import com.renrirel.milokit.utils.MLBeautifyLevels;
import com.renrirel.milokit.utils.MLFacialPart;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for the five toolbar buttons, as the combo panel's delegate for item
 * picks, and as the listener UnZipUtil reports finished theme archives to.
 */
public class MainActivity extends MLActivity implements View.OnClickListener,
        ComboView.Delegate,
        UnZipUtil.OnUnZIPResult {
    /**
     * Static reference to this activity, assigned in onCreate.
     */
    public static android.app.Activity mainActivity;
    /**
     * Runs on the thread started in onCreate. It loads the panel contents and marks them loaded,
     * then, if the first content is still pending, posts the selection to the UI thread.
     * setupCamera runs the same selection when contents are already loaded, so whichever of the
     * two finishes last applies the first content.
     */
    public static class ContentLoadRunnable implements Runnable {
        private final MainActivity activity;

        ContentLoadRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.contentView.loadContents();
            // Set only after loadContents returns; the field is volatile so setupCamera on the UI
            // thread sees the write.
            activity.contentLoaded = true;
            if(activity.needFirstContent) {
                activity.runOnUiThread(new ComboSelectRunnable(activity));
            }
        }
    }

    /**
     * Puts the starting content (indexPath, 0,0 unless changed) on the camera one time only. It is
     * posted by ContentLoadRunnable or run directly by setupCamera, and both guards below let a
     * second run do nothing.
     */
    public static class ComboSelectRunnable implements Runnable {
        private final MainActivity activity;

        ComboSelectRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Until the permissions are granted there is no camera; setupCamera selects it then.
            if (activity.mCameraFragment == null || !activity.needFirstContent) {
                return;
            }
            // The filter tied to the theme item is handed to the camera before addContent, the
            // same order comboViewSelectedItem uses; here addContent gets false where a user pick
            // passes true.
            int filterIndex = ThemeManager.getInstance().getFilterIndexByIndexPath(activity.indexPath);
            activity.mCameraFragment.tempFilterIndex = filterIndex;
            activity.selectedIndexPath = activity.indexPath;
            activity.mCameraFragment.addContent(activity.indexPath, false);
            activity.needFirstContent = false;
            // Saving false means later launches read false in onCreate and skip the starting
            // content altogether.
            activity.preference.put("NEED_FIRST_CONTENT", false);
        }
    }

    /**
     * Answers the dialog shown when the user leaves for my page while clips exist: confirm opens
     * MyPagesActivity, and either answer dismisses the dialog with its animation.
     */
    private static class WarningResultHandler implements WarningDialog.OnRequestResultListener {
        private final MainActivity activity;
        private final WarningDialog dialog;

        WarningResultHandler(MainActivity activity, WarningDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void OnRequest(boolean result) {
            if (result) {
                Intent intent = new Intent(activity.getBaseContext(), MyPagesActivity.class);
                activity.startActivity(intent);
                dialog.dismissWithAnimation();
            } else {
                dialog.dismissWithAnimation();
            }
        }
    }

    private final String tag = "MainActivity";
    /**
     * startRecording refuses a new clip once this many are stored: with 9 clips a 10th can still
     * be recorded, with 10 a toast appears instead.
     */
    private final int maxClipCount = 10;
    /**
     * Logs the analytics event, opens PostActivity and shows the progress dialog; onPause
     * dismisses that dialog when PostActivity covers this screen.
     */
    final void openPostActivity(){
        MobclickAgent.onEvent(this, "24_take_video");
        Intent mainIntent = new Intent(getBaseContext(), PostActivity.class);
        startActivity(mainIntent);

        progressDialog.show();

    }
    /**
     * Holds both contentView and filterView; its visibility tells whether a panel is open, which
     * updateToolbar and the screen tap read.
     */
    public RelativeLayout bottomViewContainer;

    private FrameLayout frameContainer;

    /**
     * Null until setupCamera(true) runs, which happens only after all four permissions are
     * granted.
     */
    public MLCameraFragment mCameraFragment;
    public RecordStatusView mRecordStatusView;

    public ContentView contentView;
    public FilterView filterView;

    private Button contentButton;
    private Button filterButton;
    Button cameraSwitchButton;
    private Button flashButton;
    public Button myPageButton;
    RecordButton recordButton;
    TriggerHintView triggerHintView;
    BubbleEditView bubbleEditView;
    ActionHintView actionHintView;
    public TextView recordTimeTextView;
    public ImageView mFingerImageView;
    public AnimationDrawable frameAnimation;
    public ImageView mainRedDot;
    public boolean isTutorialFirst;
    public boolean isTutorialSkip;

    LinearLayout linearContainer;
    RecordTipView recordTipView;
    private Animation showAnimation;
    private Animation hideAnimation;
    ProgressDialog progressDialog;
    MLPreference preference;
    /**
     * The true here is replaced in onCreate by the stored NEED_FIRST_CONTENT value.
     */
    boolean needFirstContent = true;
    /**
     * Once the permissions are refused, onResume no longer shows the progress dialog over the
     * warning dialog.
     */
    private boolean permissionDenied = false;
    /**
     * The content ComboSelectRunnable puts on the camera at first start.
     */
    MLIndexPath indexPath = new MLIndexPath(0, 0);
    /**
     * While true the flash button is kept GONE (see updateToolbar and onPause); it starts true and
     * each camera switch flips it.
     */
    private boolean flashButtonVisible = true;
    /**
     * The last state returned by setFlashMode; picks the on or off flash icons and is cleared in
     * onPause while flashButtonVisible is true.
     */
    private boolean flashMode = false;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Written by the content loading thread and read on the UI thread in setupCamera.
     */
    volatile boolean contentLoaded = false;
    /**
     * The content last chosen, (-1,-1) before any pick. For limited content the row is -1 and the
     * column is the item's index in the limited list; TriggerMonitorImpl shows its hints when the
     * camera reports no index path.
     */
    MLIndexPath selectedIndexPath = new MLIndexPath(-1, -1);

    /**
     * These callback objects are built with the activity at field initialization and handed to the
     * camera fragment in setupCamera.
     */
    private MLAccessory3DView.MLAccessory3DViewMonitor accessoryMonitor = new AccessoryMonitorImpl(this);
    private MLCameraFragment.MLCameraDelegate cameraDelegate = new CameraDelegateImpl(this);
    private MLCameraFragment.MLCameraTrackerManager trackerManager = new TrackerManagerImpl(this);
    private MLCameraFragment.ScreenInteractionGestureListener gestureListener = new GestureListenerImpl(this);
    private MLAccessory3DView.MLTriggerMonitor triggerMonitor = new TriggerMonitorImpl(this);

    /**
     * Acts only when no panel is showing: the chosen view is brought in front of its sibling and
     * the container slides in. With the content panel already open, a filter tap leaves the
     * content panel in front.
     */
    private void showBottomView(View subView) {
        if (bottomViewContainer.getVisibility() != View.VISIBLE) {
            subView.bringToFront();
            bottomViewContainer.setVisibility(View.VISIBLE);
            bottomViewContainer.startAnimation(showAnimation);
        }
    }

    // removeOnGlobalLayoutListener only exists from API 16 on
    private static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        // A null observer is ignored.
        if (observer != null) {
            if (Build.VERSION.SDK_INT < 16) {
                observer.removeGlobalOnLayoutListener(listener);
            } else {
                observer.removeOnGlobalLayoutListener(listener);
            }
        }
    }

    /**
     * Three gates in order: not already recording, fewer than maxClipCount clips, and total time
     * not at its maximum. At the maximum the button is reset and the post screen opens instead; at
     * the clip limit a centred toast shows and the button is reset. The toolbar is hidden before
     * the camera starts recording.
     */
    private void startRecording() {
        if (!mCameraFragment.isRecording) {
            if (MLGlobalData.getInstance().getClips().size() < maxClipCount) {
                if (!mRecordStatusView.isRecordingMaxTime()) {
                    updateToolbar(false);
                    mCameraFragment.startRecording();
                    mRecordStatusView.setVisibility(View.VISIBLE);
                    mRecordStatusView.startIndicator();
                } else {
                    recordButton.onPause();
                    openPostActivity();
                }
            } else {
                Toast toast = Toast.makeText(this, getString(R.string.record_toast_max_clip), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                recordButton.onPause();
            }
        }
    }

    /**
     * Does nothing without a camera or when not recording, so onPause can call it in any state;
     * otherwise it restores the toolbar, stops the camera and the indicator, and shows the STOP
     * tip.
     */
    final void stopRecording() {
        if (mCameraFragment != null && mCameraFragment.isRecording) {
            updateToolbar(true);
            mCameraFragment.stopRecording();
            mRecordStatusView.stopIndicator();
            recordTipView.setRecordingTip(RecordingTipType.STOP);
        }
    }

    private void showNoticeToast() {
        Toast toast = Toast.makeText(this, getString(R.string.main_toast_notice), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The container is made INVISIBLE at once; the hide animation, when asked for, only plays over
     * that change.
     */
    public void hideSubView(boolean animate) {
        bottomViewContainer.setVisibility(View.INVISIBLE);
        if (animate) {
            bottomViewContainer.startAnimation(hideAnimation);
        }
    }

    /**
     * Every click first clears the status view's delete state before the button is handled.
     */
    @Override
    public void onClick(View view) {
        mRecordStatusView.resetDeleteStatus();
        switch (view.getId()) {
            case R.id.btn_content: {
                // While a panel is open the my page button is disabled and gone;
                // GestureListenerImpl brings it back when a tap closes the panel.
                showBottomView(contentView);
                myPageButton.setEnabled(false);
                myPageButton.setVisibility(View.GONE);
                contentView.checkRedDot();
                filterView.hideTuneButton();
                break;
            }
            case R.id.btn_filter: {
                showBottomView(filterView);
                myPageButton.setEnabled(false);
                myPageButton.setVisibility(View.GONE);

                // The tune button belongs only to the filter pager's page at index 2.
                if (filterView.viewPager.getCurrentItem() == 2) {
                    filterView.showTuneButton();
                }
                break;
            }

            case R.id.relativeLayout_myRenrirel:
                // With clips recorded, leaving for my page asks first through the dialog; with
                // none it opens directly.
                if(MLGlobalData.getInstance().getClipsSize() > 0) {
                    WarningDialog dialog = new WarningDialog(this);
                    dialog.setOnRequestResultListener(new WarningResultHandler(this, dialog));
                    dialog.show();
                    // Text and buttons are set after show(), on the dialog already displayed.
                    dialog.confirmButtonExist(true);
                    dialog.setContentText("", this.getString(R.string.record_dialog_description_mypage_redirection) );
                    dialog.setButtonText(this.getString(R.string.record_dialog_decide_confirm), this.getString(R.string.record_dialog_decide_cancel) );
                } else {
                    Intent intent = new Intent(this, MyPagesActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btn_camera_flash:
                // setFlashMode returns the new flash state, which picks the icon.
                flashMode  = mCameraFragment.setFlashMode();
                if(flashMode) {
                    flashButton.setBackgroundResource(R.drawable.ic_main_flash_on_btn_selector);
                }  else {
                    flashButton.setVisibility(View.VISIBLE);
                    flashButton.setBackgroundResource(R.drawable.ic_main_flash_off_btn_selector);
                }
                break;
            case R.id.btn_camera_switch: {
                // Each switch flips flashButtonVisible: starting from true, the first switch shows
                // the flash button with its off icon, the second hides it again.
                if(flashButtonVisible) {
                    flashButtonVisible = false;
                    flashButton.setVisibility(View.VISIBLE);
                    flashButton.setBackgroundResource(R.drawable.ic_main_flash_off_btn_selector);
                } else {
                    flashButton.setVisibility(View.GONE);
                    flashButtonVisible = true;
                }

                // The switch button shows its wait icon and both switching and recording stay
                // disabled for 2000 ms, until CameraSwitchReadyRunnable re-enables them; the timer
                // is scheduled before the camera toggles.
                cameraSwitchButton.setBackgroundResource(R.drawable.ic_wait_camera_btn);
                cameraSwitchButton.setEnabled(false);
                recordButton.setEnabled(false);
                MLAsyncTask.after(this,2000, new CameraSwitchReadyRunnable(this));
                mCameraFragment.toggleCamera();
                break;
            }
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The progress dialog shown here stays until the camera reports ready or failed, or the
        // permissions are refused.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.main_activity_layout);
        MLPreference mlPreference = new MLPreference(this);
        needFirstContent = mlPreference.getValue("NEED_FIRST_CONTENT", true);
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // On a first run the intro opens over this screen; setup below still completes, and the
        // flag is not written here.
        if (new MLPreference(this).getValue("FIRST_RUN_v2_3", true)) {
            findViewById(R.id.webViewLayout).setVisibility(View.GONE);
            Intent mainIntent = new Intent(getBaseContext(), IntroActivity.class);
            startActivity(mainIntent);
        }
        mainActivity = this;
        // The shared singletons are set up here, before the content panel, filter view and camera
        // that use them are built.
        MLFilePath.createInstance(this);
        preference = new MLPreference(this);
        MLForegroundDataPool.getInstance(this);
        ThemeManager.getInstance().initThemeModels(this);
        ContentDataSource.getInstance(this);

        File file = new File(MLFilePath.VIDEO_FILE_PATH);
        // mkdir creates only the last directory level; saveBitmapToFile uses mkdirs for the same
        // path.
        if (!file.exists()) {
            file.mkdir();
        }

        frameContainer = (FrameLayout) findViewById(R.id.framelayout_main_activity);

        mRecordStatusView = (RecordStatusView) findViewById(R.id.recordStatusView);
        bottomViewContainer = (RelativeLayout) findViewById(R.id.relativelayout_bottom_view_container);
        recordTimeTextView = (TextView) findViewById(R.id.textview_record_time);
        contentButton = (Button) findViewById(R.id.btn_content);
        filterButton = (Button) findViewById(R.id.btn_filter);
        cameraSwitchButton = (Button) findViewById(R.id.btn_camera_switch);
        flashButton = (Button) findViewById(R.id.btn_camera_flash);
        myPageButton = (Button) findViewById(R.id.relativeLayout_myRenrirel);
        triggerHintView = (TriggerHintView) findViewById(R.id.triggerHintView);
        bubbleEditView = (BubbleEditView) findViewById(R.id.bubbleEditView);
        mainRedDot = (ImageView) findViewById(R.id.image_main_activity_red_dot);
        actionHintView = (ActionHintView) findViewById(R.id.actionHintView);
        linearContainer = (LinearLayout) findViewById(R.id.linearLayout_container);

        contentButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        cameraSwitchButton.setOnClickListener(this);
        flashButton.setOnClickListener(this);
        myPageButton.setOnClickListener(this);
        showAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_view_show);
        hideAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_view_hide);

        // The listener is cleared again in onDestroy.
        UnZipUtil.getInstance(this).setOnUnZIPResultListener(this);

        PushAgent.getInstance(this).enable();
        PushAgent.getInstance(this).onAppStart();

        String device_token = UmengRegistrar.getRegistrationId(this);
        Log.d(tag, "device token: " + device_token);

        recordButton = (RecordButton) findViewById(R.id.btn_camera_record);
        // The tip view is built in code and added to the frame at bottom centre, placed by the
        // height of the recording button area.
        recordTipView = new RecordTipView(this, null);
        frameContainer.addView(recordTipView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        recordTipView.initPosition((int) getResources().getDimension(R.dimen.recording_button_area_height));

        recordButton.setDelegate(new RecordButtonDelegate(this));

        mRecordStatusView.setTimeTextView(recordTimeTextView);
        mRecordStatusView.setDelegate(new RecordStatusDelegate(this));

        // Both panels live in bottomViewContainer; showBottomView brings the chosen one to the
        // front.
        contentView = new CameraContentView(this, this);
        bottomViewContainer.addView(contentView);
        filterView = new FilterView(this);
        bottomViewContainer.addView(filterView);
        // Contents load off the UI thread; see ContentLoadRunnable for how the first content is
        // applied afterwards.
        new Thread(new ContentLoadRunnable(this)).start();

        // The camera is set up at once only when all four permissions are held; if any is missing
        // all four are requested with code 0 and onRequestPermissionsResult continues.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED &&
        ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        == PackageManager.PERMISSION_GRANTED
        ) {
            setupCamera(true);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[] {Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    0
            );
        }
        // The red dot starts from the stored flag; the store version reply may switch it on later.
        updateRedDot();
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams requestParams = new RequestParams();
        // The store version request for the device's system language; VersionResponseHandler
        // compares the reply with the stored version.
        String url = ServerProtocol.url("http://api.videoapp.example/v2/api/store/version/os/android/lang/") + ServerProtocol.getSystemLanguage();
        httpClient.get(url, requestParams, new VersionResponseHandler(this));
        // The toolbar starts in its shown, non-recording state.
        updateToolbar(true);

        // No window background is drawn behind the layout.
        getWindow().setBackgroundDrawable(null);

        // Limited contents are checked in the background; LimitedContentCallback refreshes the
        // panel when they are known.
        LimitedContentManager.getInstance().checkLimitContents(this, new LimitedContentCallback(this));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorded clips held in MLGlobalData are dropped with the screen, and the singleton
        // UnZipUtil no longer reports to this activity.
        MLGlobalData.getInstance().reset();
        UnZipUtil.getInstance(this).setOnUnZIPResultListener(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent starts the session over: stored clips, their views in the status bar and
        // the camera's contents are all cleared; the camera may not exist yet without permissions.
        super.onNewIntent(intent);
        MLGlobalData.getInstance().reset();
        mRecordStatusView.removeAllClipView();
        if (mCameraFragment != null)
            mCameraFragment.resetContents();
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(tag, "------------------onPause---------------------");
        MobclickAgent.onPause(this);
        // Recording stops first, so the toolbar and tips are back to the idle state before the
        // other views are reset.
        stopRecording();

        bubbleEditView.bubbleKeyboardOnPause();

        updateToolbar(true);
        recordButton.onPause();
        mRecordStatusView.resetDeleteStatus();
        mRecordStatusView.stopIndicator();

        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // While flashButtonVisible is true the flash button is hidden and flashMode is reset to
        // off; otherwise the button stays visible.
        if(flashButtonVisible) {
            flashButton.setVisibility(View.GONE);
            flashMode = false;
        } else {
            flashButton.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, as when the request is cancelled, changes nothing. Otherwise the first
        // refused permission sends setupCamera(false): for CAMERA granted and RECORD_AUDIO denied
        // the loop returns at the second entry.
        if(grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    setupCamera(false);
                    return;
                }
            }
            // all granted.
            setupCamera(true);
        }
    }
    /**
     * With granted it hides the web view layer, sizes the camera frame to width times 4/3 (1080 px
     * wide gives 1440) and creates the camera with stored beauty levels, level3 by default, and a
     * tracker of that same size. All callbacks are set before the fragment is added. Without
     * permissions it shows a one-button dialog whose answer closes the activity.
     */
    private void setupCamera(boolean granted) {
        if(granted) {
            findViewById(R.id.webViewLayout).setVisibility(View.GONE);
            findViewById(R.id.framelayout_camera).getLayoutParams().height = getResources().getDisplayMetrics().widthPixels * 4 / 3;
            mCameraFragment = MLCameraFragment.createInstance();
            mCameraFragment.setBeautifyLevel(new MLBeautifyLevels.MLBeautifyLevel(preference.getValue("slimLevel", MLBeautifyLevels.level3.slim), preference.getValue("beautifyLevel", MLBeautifyLevels.level3.beautify)));
            mCameraFragment.initTracker(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().widthPixels * 4 / 3);
            mCameraFragment.setDelegate(cameraDelegate);
            mCameraFragment.setAccessoryMonitor(accessoryMonitor);
            mCameraFragment.setDataSource(ContentDataSource.getInstance(this));
            mCameraFragment.setTrackerManager(trackerManager);
            mCameraFragment.setTriggerMonitor(triggerMonitor);
            mCameraFragment.setScreenInteractionGestureListener(gestureListener);
            getFragmentManager().beginTransaction().add(R.id.framelayout_camera, mCameraFragment).commit();
            // If the contents finished loading first, the starting content is chosen here;
            // otherwise ContentLoadRunnable does it when they finish.
            if (contentLoaded) {
                new ComboSelectRunnable(this).run();
            }
        } else {
            permissionDenied = true;
            WarningDialog dialog = new WarningDialog(this);
            dialog.setOnRequestResultListener(new DialogResultListener(this));
            dialog.show();
            dialog.confirmButtonExist(false);
            dialog.setContentText("", "can not use application. please check setting->app->permission.");
            dialog.setButtonText("", getString(R.string.record_dialog_permission_denied));
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The progress dialog comes back on each resume unless the permissions were refused.
        if (!permissionDenied && progressDialog != null && !progressDialog.isShowing())
            progressDialog.show();
        updateRedDot();
        Log.d(tag, "------------------onResume---------------------");
        // With no downloads pending and forStoreUseIndex not -1, camera accessories are hidden and
        // the top back stack entry is popped at once.
        if (DownloadManager.getInstance().isTaskEmpty()
                && MLGlobalData.getInstance().forStoreUseIndex != -1) {
            Log.d(tag, "------------------ true && true ---------------------");
            mCameraFragment.setAccessoryVisiblity(false);
            getFragmentManager().popBackStackImmediate();
        }
        if(recordTipView != null) {
            recordTipView.onPause();
        }
    }

    /**
     * Shown state: all buttons visible with normal icons, my page sized to maintoolbar_button_size
     * with a 10 px left margin, red dot from the stored flag. Recording state: every button and
     * the dot INVISIBLE, so the layout keeps their space, with pause icons set.
     */
    final void updateToolbar(boolean visible) {
        if (visible) {
            int size = (int) getResources().getDimension(R.dimen.maintoolbar_button_size);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.setMargins(10, 0, 0, 0);
            myPageButton.setVisibility(View.VISIBLE);

            myPageButton.setLayoutParams(params);
            myPageButton.requestLayout();
            contentButton.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            cameraSwitchButton.setVisibility(View.VISIBLE);
            // The flash button is hidden on the camera without flash (flashButtonVisible, as the
            // switch sets it) and while the bottom panel is open so it does not overlap the panel.
            if (flashButtonVisible || bottomViewContainer.getVisibility() == View.VISIBLE)
                flashButton.setVisibility(View.GONE);
            else
                flashButton.setVisibility(View.VISIBLE);

            // NEW_CONTENT_v2_3 defaults to true, so the dot shows until some code stores false.
            if(preference.getValue("NEW_CONTENT_v2_3", true)) {
                mainRedDot.setVisibility(View.VISIBLE);
            } else {
                mainRedDot.setVisibility(View.INVISIBLE);
            }
            myPageButton.setBackgroundResource(R.drawable.ic_main_toolbar_mypage_button);
            contentButton.setBackgroundResource(R.drawable.ic_cotm_tab_btn_selector);
            filterButton.setBackgroundResource(R.drawable.ic_filter_btn_selector);
            cameraSwitchButton.setBackgroundResource(R.drawable.ic_main_camera_switch_btn_selector);
            if(flashMode) {
                flashButton.setBackgroundResource(R.drawable.ic_main_flash_on_btn_selector);
            } else {
                flashButton.setBackgroundResource(R.drawable.ic_main_flash_off_btn_selector)  ;
            }
        } else {
            myPageButton.setVisibility(View.INVISIBLE);
            contentButton.setVisibility(View.INVISIBLE);
            filterButton.setVisibility(View.INVISIBLE);
            cameraSwitchButton.setVisibility(View.INVISIBLE);
            flashButton.setVisibility(View.INVISIBLE);
            mainRedDot.setVisibility(View.INVISIBLE);

            myPageButton.setBackgroundResource(R.drawable.ic_main_toolbar_mypage_button_pause);
            contentButton.setBackgroundResource(R.drawable.ic_cotm_pause_tab_btn_selector);
            filterButton.setBackgroundResource(R.drawable.ic_filter_pause_btn_selector);
            cameraSwitchButton.setBackgroundResource(R.drawable.ic_main_camera_switch_pause_btn_selector);
            if(flashMode) {
                flashButton.setBackgroundResource(R.drawable.ic_main_flash_on_pause_btn_selector);
            } else {
                flashButton.setBackgroundResource(R.drawable.ic_main_flash_off_pause_btn_selector)  ;
            }
        }
    }

    /**
     * Same rule as updateToolbar's dot; VersionResponseHandler calls it after storing a newer
     * version.
     */
    private void updateRedDot() {

        if(preference.getValue("NEW_CONTENT_v2_3", true)) {
            mainRedDot.setVisibility(View.VISIBLE);
        } else {
            mainRedDot.setVisibility(View.INVISIBLE);
        }
    }

    // For UnZipUtility
    @Override
    public void onUnZIPResult(boolean success, String path) {
        // A failed unzip changes nothing. On success the camera listener is turned off while the
        // theme model is built and added and the detail and panel refresh; it is turned back on
        // only when no download is queued, so with more pending it stays off until a later result
        // finds the queue empty.
        if (success) {
            mCameraFragment.setEnabledListener(false);
            refreshDetail();
            ThemeModel theme = new ThemeModel(this, path, true);
            ThemeManager.getInstance().addModel(theme);
            contentView.refresh();
            if(DownloadManager.getInstance().isTaskEmpty())
                mCameraFragment.setEnabledListener(true);
            ArrayList<String> foreground = theme.getForegroundNames();
            // Each foreground name of the new theme becomes a sticker in the shared pool, and the
            // filter view reloads its foregrounds after each insert.
            for (String name : foreground) {
                MLStickerData data = new MLStickerData(this, name, theme.getID(), true);
                MLForegroundDataPool.getInstance(this).insertData(data);
                filterView.refreshForeground();
            }
        }
    }

    /**
     * Hides the panel without animation, then refreshes the detail fragment and the content panel.
     */
    public void reloadSubViews() {
        bottomViewContainer.setVisibility(View.INVISIBLE);
        refreshDetail();
        contentView.refresh();
    }

    /** The theme detail on screen, if any, shows the themes as they now are. */
    private void refreshDetail() {
        // Only runs with a back stack entry; any other fragment in the detail frame is left alone.
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            Fragment frag = getFragmentManager().findFragmentById(R.id.frameLayout_detail_fragment);
            if (frag instanceof DetailFragment)
                ((DetailFragment) frag).refresh();
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into the video folder, named from the current
     * time with the pattern yyyy-MM-dd_HH-mm-ss plus .jpg, and asks the media scanner to index it.
     * The full path is VIDEO_FILE_PATH joined directly to the name, so that path must end with a
     * separator. Any failure is printed and the name is still returned; callers get the name, not
     * the path.
     */
    public String saveBitmapToFile(Bitmap bitmap) {

        String filePath = MLFilePath.VIDEO_FILE_PATH;

        long dateTaken = System.currentTimeMillis();

        Date dateObj = new Date(dateTaken);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());

        String fileName = formatter.format(dateObj) + ".jpg";

        String finalFilePath = filePath + fileName;

        File directory = new File(filePath);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        try {
            File file = new File(finalFilePath);
            file.createNewFile();

            try (FileOutputStream ostream = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);

                ostream.flush();
            }

            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);

            Uri fileContentUri = Uri.fromFile(file);

            mediaScanIntent.setData(fileContentUri);

            this.sendBroadcast(mediaScanIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileName;
    }

    /**
     * Shows and starts, or hides and stops, the finger animation; mFingerImageView and
     * frameAnimation must be set before this is called.
     */
    public void setFingerView(boolean flag) {
        if (flag) {
            mFingerImageView.setVisibility(View.VISIBLE);
            frameAnimation.start();
        } else {
            mFingerImageView.setVisibility(View.GONE);
            frameAnimation.stop();
        }
    }

    @Override
    public void comboViewLimitedContentSelected(LimitedContent limitedContent) {
        // A failed download is retried; a downloaded item is put on the camera. Other statuses are
        // ignored.
        switch (limitedContent.status) {
            case FailedToDownload: {
                limitedContent.downLoad();
                break;
            }
            case Downloaded: {
                MLContentData data;
            // A combo_item is built into full content data by the manager; any other type becomes
            // a one-item content under the limited theme name.
            if(limitedContent.type.equals("combo_item")) {
                data = LimitedContentManager.getInstance().makeCombo(this, limitedContent).toContentData();
            } else {
                data = new MLContentData();
                data.addItem(this, limitedContent.uuid, LimitedContentManager.themeName, true);
            }
                // Limited picks use row -1 with their index in the limited list as column: the
                // third limited item gives (-1, 2).
                selectedIndexPath = new MLIndexPath(-1, LimitedContentManager.getInstance().data.contents.indexOf(limitedContent));
                mCameraFragment.addContent(data, true, true);
                break;
            }
        }
    }

    @Override
    public void comboViewSelectedItem(MLIndexPath indexPath) {
        // A user pick passes its theme filter to the camera before the content is added with true,
        // unlike the first-run selection.
        int filterIndex = ThemeManager.getInstance().getFilterIndexByIndexPath(indexPath);
        mCameraFragment.tempFilterIndex = filterIndex;
        selectedIndexPath = indexPath;
        mCameraFragment.addContent(indexPath, true);
    }

    /**
     * Hears what the camera puts on; the trigger hints follow TriggerMonitorImpl. A tapped bubble
     * opens its text in the bubble editor.
     */
    private static class AccessoryMonitorImpl implements MLAccessory3DView.MLAccessory3DViewMonitor {
        private final MainActivity activity;

        AccessoryMonitorImpl(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void accessoryChanged(MLFacialPart part, int index, boolean useHighlight) {
        }

        @Override
        public void accessoryRemoved(MLFacialPart part) {
        }

        @Override
        public void stickerChanged(int index, boolean useHighlight) {
        }

        @Override
        public void stickerRemoved() {
        }

        @Override
        public void contentChanged(MLIndexPath indexPath, MLContentData contentData) {
        }

        @Override
        public void bubbleTapped(String text) {
            // The tapped bubble's text opens in the bubble editor.
            activity.bubbleEditView.showBubbleEditView(text);
        }
    }

    /**
     * The camera is ready: the waiting dialog goes. While recording, the clip's time runs in the
     * status view.
     */
    private static class CameraDelegateImpl implements MLCameraFragment.MLCameraDelegate {
        private final MainActivity activity;

        CameraDelegateImpl(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void cameraFragmentReady() {
            // The waiting dialog goes both when the camera is ready and when it fails to open.
            activity.progressDialog.dismiss();
        }

        @Override
        public void cameraOpenFailed() {
            activity.progressDialog.dismiss();
        }

        @Override
        public void onRecording(float pastSeconds) {
            // The time is forwarded only while the camera says it is recording.
            if (activity.mCameraFragment.isRecording) {
                activity.mRecordStatusView.setCurrentTime(pastSeconds);
            }
        }

        @Override
        public void onStopRecording(float seconds) {
        }

        @Override
        public void finishCheck() {
            // The camera's finish check leads straight to the post screen.
            activity.openPostActivity();
        }
    }

    /**
     * The trigger hints show while the face is found.
     */
    private static class TrackerManagerImpl implements MLCameraFragment.MLCameraTrackerManager {
        private final MainActivity activity;

        TrackerManagerImpl(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void faceDetected(boolean detected) {
            // INVISIBLE rather than GONE keeps the hint view's layout space.
            activity.triggerHintView.setVisibility(detected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A tap on the picture closes the open panel, as its done button does. A swipe changes the
     * content in the camera itself.
     */
    private static class GestureListenerImpl implements MLCameraFragment.ScreenInteractionGestureListener {
        private final MainActivity activity;

        GestureListenerImpl(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScreenTapped() {
            if (activity.bottomViewContainer.getVisibility() == View.VISIBLE) {
                activity.hideSubView(true);
                activity.myPageButton.setEnabled(true);
                activity.myPageButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onScreenSwiped(boolean toLeft) {
        }
    }

    /**
     * Shows the triggers of what is worn with its main hint: a theme item's, or the limited
     * content's last chosen; none when nothing is worn.
     */
    private static class TriggerMonitorImpl implements MLAccessory3DView.MLTriggerMonitor {
        private final MainActivity activity;

        TriggerMonitorImpl(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void triggersChanged(MLIndexPath indexPath, ArrayList triggers) {
            // An index path means a theme item; without one, non-empty triggers belong to the
            // limited content, shown through selectedIndexPath; no triggers removes the hint.
            if (indexPath != null) {
                activity.triggerHintView.showTrigger(indexPath);
            } else if (triggers.size() > 0) {
                activity.triggerHintView.showTrigger(activity.selectedIndexPath);
            } else {
                activity.triggerHintView.removeHint();
            }
        }
    }

    /**
     * The 2 s camera switch is over: switching and recording are allowed again.
     */
    private static class CameraSwitchReadyRunnable implements MLAsyncTask.AsyncRunnable {
        private final MainActivity activity;

        CameraSwitchReadyRunnable(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run(MLAsyncTask task) {
            activity.cameraSwitchButton.setBackgroundResource(R.drawable.ic_main_camera_switch_btn_selector);
            activity.cameraSwitchButton.setEnabled(true);
            activity.recordButton.setEnabled(true);
        }
    }

    /**
     * A tap takes a photo into the video folder; a hold or a swipe up records a clip until release.
     */
    private static class RecordButtonDelegate implements RecordButton.Delegate {
        private final MainActivity activity;

        RecordButtonDelegate(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void capturePhoto() {
            activity.recordTipView.setRecordingTip(RecordingTipType.CAPTURE);
            // The file name saveBitmapToFile returns is not used.
            activity.saveBitmapToFile(activity.mCameraFragment.capturePhoto());
        }

        @Override
        public void recordStart() {
            activity.startRecording();
            activity.recordTipView.setRecordingTip(RecordingTipType.UP);
        }

        @Override
        public void recordStop() {
            activity.stopRecording();
        }
    }

    /**
     * Delete takes the last clip away; finish goes on to the post screen once the clips are long
     * enough.
     */
    private static class RecordStatusDelegate implements RecordStatusView.Delegate {
        private final MainActivity activity;

        RecordStatusDelegate(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void recordStatusViewPushedDeleteButton() {
            try {
                // A failure to remove the clip is printed and nothing else changes.
                MLGlobalData.getInstance().removeLastClip();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void recordStatusViewPushedFinishButton(boolean valid) {
            // valid comes from the status view; when false only the notice toast shows.
            if (valid) {
                activity.stopRecording();
                activity.recordButton.onPause();
                activity.openPostActivity();
            } else {
                activity.showNoticeToast();
            }
        }
    }

    /**
     * The content panel as the camera screen holds it.
     */
    private static class CameraContentView extends ContentView {
        /**
         * The activity is both the context and the delegate the panel reports picks to.
         */
        CameraContentView(MainActivity activity, ComboView.Delegate delegate) {
            super(activity, delegate);
        }
    }

    /**
     * A store version above the one last seen marks new content: the red dots show.
     */
    private static class VersionResponseHandler extends AsyncHttpResponseHandler {
        private final MainActivity activity;

        VersionResponseHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // Any failure to read the body or its version field is printed and nothing is
                // stored.
                int version = new JSONObject(new String(responseBody, "UTF-8")).getInt("version");
                // Stored version defaults to 0, so any reply above 0 counts as new the first time.
                // With 3 stored, a reply of 4 stores 4 and turns the red dot on; a reply of 3
                // changes nothing.
                if (version > activity.preference.getValue("STORE_VERSION_v2_3", 0)) {
                    activity.preference.put("STORE_VERSION_v2_3", version);
                    activity.preference.put("NEW_CONTENT_v2_3", true);
                    activity.updateRedDot();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        }
    }

    /**
     * The limited contents are known: the panel shows them.
     */
    private static class LimitedContentCallback implements LimitedContentManager.OnCheckLimitContents {
        private final MainActivity activity;

        LimitedContentCallback(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCheckLimitContents() {
            // Refreshes the panel so the limited items appear.
            activity.contentView.refresh();
        }
    }

    /**
     * Without the permissions the app can't be used: the dialog's button closes it.
     */
    private static class DialogResultListener implements WarningDialog.OnRequestResultListener {
        private final MainActivity activity;

        DialogResultListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void OnRequest(boolean result) {
            // The activity finishes whatever the answer is.
            activity.finish();
        }
    }
}
