/*
 * Follows a recording from the camera screen through the post screen to the share screen, and each
 * platform's share path, under Robolectric against the local server. Helpers build the screens in
 * app order. recordAndPost() swipes and taps the record area, composed() waits until the share
 * screen's video is ready, and fromMyPage() copies a file into the video folder and opens sharing
 * from the viewer. The controller field holds the latest share screen's ActivityController, so
 * nextPlatform() can pause and resume it between platforms. Tests then read each SDK's
 * last-request fields to check what was sent.
 */
package com.renrirel.milo.share;

import static com.renrirel.milo.TestSupport.await;
import static com.renrirel.milo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.share.ShareApi;
import com.kakao.kakaolink.KakaoLink;
import com.meitu.meipaimv.sdk.openapi.MeipaiAPIFactory;
import com.renrirel.milo.MainActivity;
import com.renrirel.milo.PostActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.TestSupport;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.mypage.MyVideoActivity;
import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.renrirel.milo.wxapi.WXEntryActivity;
import com.renrirel.milokit.music.MLMusicPool;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The way from a recording to a shared video: post screen, share screen, each platform's path,
 * against the SDK stand-ins and the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest extends TestSupport {

    /**
     * The Robolectric application, used for permissions, preferences, the package manager and the
     * connectivity service.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with these four permissions, the first run marked done, file paths set
        // up and Wi-Fi connected; a test changes the network later through network().
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new MLPreference(app).put("FIRST_RUN_v2_3", false);
        MLFilePath.createInstance(app);
        network(true, true);
    }

    void network(boolean connected, boolean wifi) {
        // The Wi-Fi entry always follows the wifi flag. The active network is null when
        // disconnected, Wi-Fi when wifi is true, and otherwise a connected mobile network. So
        // network(true, false) means mobile data and network(false, false) means no network at
        // all.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = networkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadowOf(cm).setActiveNetworkInfo(connected ? (wifi ? wifiInfo : networkInfo(ConnectivityManager.TYPE_MOBILE, true)) : null);
    }

    static NetworkInfo networkInfo(int type, boolean connected) {
        // Detailed and plain state always agree, both connected or both disconnected; subtype is 0
        // and the network is marked available.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    void install(String pkg) {
        // The package is registered along with a Main activity that answers ACTION_MAIN in the
        // launcher category, as a launch-intent lookup for the package would need.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Records a clip of about 4.5 s on the camera screen (swipe up, tap), then its done button. */
    PostActivity recordAndPost() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 500 ms pass on the camera screen before the first touch.
        idle(500);
        View record = main.findViewById(R.id.controlArea);
        // Pressing at y 500 and releasing at y 400 is the swipe up. Then 4500 ms of recording
        // pass, and a press and release at the same point stops it, leaving exactly one clip.
        touch(record, MotionEvent.ACTION_DOWN, 100, 500);
        touch(record, MotionEvent.ACTION_UP, 100, 400);
        idle(4500);
        touch(record, MotionEvent.ACTION_DOWN, 100, 500);
        touch(record, MotionEvent.ACTION_UP, 100, 500);
        assertEquals(1, MLGlobalData.getInstance().getClipsSize());
        // The done button queues the post screen's Intent, which builds the post screen.
        tap(main.findViewById(R.id.doneBtn));
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        return Robolectric.buildActivity(PostActivity.class, post).setup().get();
    }

    /** The share screen as the post screen opens it, once its composition is done. */
    ShareActivity composed() throws InterruptedException {
        PostActivity post = recordAndPost();
        tap(post.findViewById(R.id.goShareActivity));
        Intent share = shadowOf(post).getNextStartedActivity();
        // The controller is kept in the field so nextPlatform can pause and resume this very
        // screen later.
        controller = Robolectric.buildActivity(ShareActivity.class, share).setup();
        ShareActivity activity = controller.get();
        // Sharing is not tested until the share screen sets videoReady.
        await(() -> activity.videoReady);
        return activity;
    }

    ActivityController<ShareActivity> controller;

    ShareActivity fromMyPage(String name) throws Exception {
        File file = new File(MLFilePath.VIDEO_FILE_PATH, name);
        // The video folder is created if missing, and REPLACE_EXISTING lets a test copy the same
        // name twice.
        file.getParentFile().mkdirs();
        // A .png name gets a real image from the resources; any other name gets a text file from
        // the server's data.
        Files.copy(new File(name.endsWith(".png") ? "src/main/res/drawable/avatar_default.png" : "stubs/server/data/version.txt").toPath(),
                file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        MyVideoActivity video = Robolectric.buildActivity(MyVideoActivity.class,
                new Intent(app, MyVideoActivity.class).putExtra("videoFileName", name)).setup().get();
        tap(video.findViewById(R.id.moveShareActivity));
        Intent share = shadowOf(video).getNextStartedActivity();
        // The viewer marks the share as coming from saved work.
        assertEquals("mywork", share.getStringExtra("from"));
        controller = Robolectric.buildActivity(ShareActivity.class, share).setup();
        return controller.get();
    }

    SnsPlatform platform(ShareActivity activity, SnsPlatformType type) {
        // Linear search over the laid-out platforms; a type not present yields null, so a caller's
        // tap then throws.
        for (SnsPlatform platform : activity.snsPlatforms) {
            if (platform.type == type) {
                return platform;
            }
        }
        return null;
    }

    void select(ShareActivity activity, SnsPlatformType... types) {
        for (SnsPlatformType type : types) {
            // Each button is tapped once and must end selected; the assertion message is the
            // platform's name.
            tap(platform(activity, type).button);
            assertTrue(type.name(), platform(activity, type).selected);
        }
    }

    /** The platform's runnable after its 2 s label; then the SNS app is left and the screen resumed. */
    Intent nextPlatform(ShareActivity activity) {
        // 2000 ms lets the platform's step run; the Intent it started, if any, is taken before the
        // pause and resume, so each call handles one platform.
        idle(2000);
        Intent started = shadowOf(activity).getNextStartedActivity();
        controller.pause().resume();
        return started;
    }

    void assertShared(ShareActivity activity) {
        // After the last platform the progress dialog shows the shared text; 1000 ms later sharing
        // has ended and the dialog is hidden.
        assertEquals(activity.getString(R.string.share_shared), activity.progressDialog.getText());
        idle(1000);
        assertFalse(activity.isSharing);
        assertFalse(activity.progressDialog.isShowing());
    }

    @Test
    public void postPicksMusicAndVolumeThenOpensShare() {
        PostActivity post = recordAndPost();
        GridView grid = post.findViewById(R.id.itemGridView);
        // Position 1 in the music grid selects the music pool's ID at index 1.
        tap(grid.getChildAt(1));
        assertEquals(MLMusicPool.getInstance().getID(1), MLGlobalData.getInstance().getMusicID());
        ((SeekBar) post.findViewById(R.id.volumeControlSeekBar)).setProgress(80);
        assertEquals(0.8f, MLGlobalData.getInstance().getMusicVolume(), 0.001f);

        tap(post.findViewById(R.id.goShareActivity));
        Intent share = shadowOf(post).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The post screen marks the share as coming from itself.
        assertEquals("post", share.getStringExtra("from"));
    }

    @Test
    public void shareComposesShowsThumbnailAndLaysOutPlatforms() throws Exception {
        ShareActivity activity = composed();
        // The composed file has content and sits in the video folder as mVideoFileName plus .mp4.
        assertTrue(new File(activity.mVideoFilePath).length() > 0);
        assertEquals(MLFilePath.VIDEO_FILE_PATH + activity.mVideoFileName + ".mp4", activity.mVideoFilePath);
        assertNotNull(activity.imageThumbHolder.getDrawable());
        assertEquals(240, activity.mVideoThumb.getWidth());
        assertFalse(activity.progressDialog.isShowing());
        // In the default locale slot 1 is Facebook and slot 9 Instagram, and each button's tag
        // holds its platform type.
        assertEquals("Facebook", ((TextView) activity.findViewById(R.id.sns_text1)).getText().toString());
        assertEquals(SnsPlatformType.SNS_FACEBOOK, activity.findViewById(R.id.sns_button1).getTag());
        assertEquals(SnsPlatformType.SNS_INSTAGRAM, activity.findViewById(R.id.sns_button9).getTag());
    }

    @Test
    public void linkPlatformsUploadThenShareTheUrlOneAfterAnother() throws Exception {
        install("com.tencent.mobileqq");
        install("com.kakao.talk");
        ShareActivity activity = composed();
        // These six share a link, so the video is uploaded first and each one receives the player
        // URL.
        select(activity, SnsPlatformType.SNS_WEIBO, SnsPlatformType.SNS_QQ, SnsPlatformType.SNS_WECHAT,
                SnsPlatformType.SNS_MOMENT, SnsPlatformType.SNS_TWITTER, SnsPlatformType.SNS_KAKAO);
        // Tapping the share area starts the upload; mVideoUrl is set once the server answers.
        tap(activity.shareTopLayout);
        await(() -> activity.mVideoUrl != null);
        // The URL is the server address, /api/s3/player.php and the file name with .mp4 as the url
        // parameter.
        String url = server + "/api/s3/player.php?url=" + activity.mVideoFileName + ".mp4";
        assertEquals(url, activity.mVideoUrl);

        // The steps run in this order: Weibo, QQ, WeChat chat, WeChat moments, Twitter, Kakao, one
        // per nextPlatform call.
        nextPlatform(activity);
        SendMultiMessageToWeiboRequest weibo = (SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest;
        // The Weibo text ends with " >> " followed by the URL.
        assertTrue(weibo.multiMessage.textObject.text.endsWith(" >> " + url));
        nextPlatform(activity);
        assertEquals(url, Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_TARGET_URL));
        // QQ and Kakao show the 240 x 240 thumbnail the upload left on the server.
        String thumb = server + "/api/s3/thumbnail/" + activity.mVideoFileName + ".png";
        assertEquals(thumb, Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_IMAGE_URL));
        assertEquals(240, ImageIO.read(new URL(thumb)).getWidth());
        // WeChat runs twice, first to a chat and then to moments, and each run starts
        // WXEntryActivity.
        for (int scene : new int[]{SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline}) {
            assertEquals(WXEntryActivity.class.getName(), nextPlatform(activity).getComponent().getClassName());
            SendMessageToWX.Req wechat = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
            assertEquals(scene, wechat.scene);
            assertEquals(url, ((WXVideoObject) wechat.message.mediaObject).videoUrl);
        }
        // The started Intent wraps another in EXTRA_INTENT, whose text ends with the URL.
        Intent twitter = nextPlatform(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(twitter.getStringExtra(Intent.EXTRA_TEXT).endsWith(url));
        nextPlatform(activity);
        assertEquals(url, KakaoLink.lastMessage.webLinkUrl);
        assertEquals(thumb, KakaoLink.lastMessage.imageUrl);
        assertShared(activity);
    }

    @Test
    public void videoFromMyPageGoesToFacebookInstagramAndMeipai() throws Exception {
        install("com.instagram.android");
        ShareActivity activity = fromMyPage("saved.mp4");
        tap(platform(activity, SnsPlatformType.SNS_FACEBOOK).button);
        select(activity, SnsPlatformType.SNS_FACEBOOK, SnsPlatformType.SNS_INSTAGRAM, SnsPlatformType.SNS_MEIPAI);
        tap(activity.shareTopLayout);

        // Facebook comes first: after 2000 ms its SDK holds the local file path, with no upload.
        idle(2000);
        assertEquals(activity.mVideoFilePath, ShareApi.lastVideo.getPath());
        assertEquals("com.instagram.android", nextPlatform(activity).getPackage());
        nextPlatform(activity);
        assertEquals(activity.mVideoFilePath, MeipaiAPIFactory.lastVideoPath);
        // None of these three needs a link, so no URL was ever set.
        assertNull(activity.mVideoUrl);
        assertShared(activity);
    }

    @Test
    public void reshareOfAnUploadedVideoSharesTheUrlTheServerKeeps() throws Exception {
        ShareActivity activity = fromMyPage("saved.mp4");
        select(activity, SnsPlatformType.SNS_TWITTER);
        // Two rounds on one screen: clearing mVideoUrl makes each wait see a new answer, and both
        // give the URL named after saved.mp4, the name the server already keeps.
        for (int i = 0; i < 2; i++) {
            activity.mVideoUrl = null;
            tap(activity.shareTopLayout);
            await(() -> activity.mVideoUrl != null);
            assertEquals(server + "/api/s3/player.php?url=saved.mp4", activity.mVideoUrl);
            nextPlatform(activity);
            assertShared(activity);
        }
    }

    @Test
    public void photoFromMyPageGoesToQqAsALocalImage() throws Exception {
        install("com.tencent.mobileqq");
        ShareActivity activity = fromMyPage("photo.png");
        // A .png name makes this a photo share.
        assertTrue(activity.isPhotoShare);
        // Glide shows the saved photo and keeps its thumbnail.
        await(() -> activity.mVideoThumb != null);
        assertEquals(240, activity.mVideoThumb.getWidth());
        tap(platform(activity, SnsPlatformType.SNS_MEIPAI).button);
        // Meipai cannot be chosen for a photo: its tap leaves it unselected.
        assertFalse(platform(activity, SnsPlatformType.SNS_MEIPAI).selected);
        select(activity, SnsPlatformType.SNS_QQ);
        tap(activity.shareTopLayout);

        nextPlatform(activity);
        // QQ gets an image share that carries the local file path rather than a URL.
        assertEquals(QQShare.SHARE_TO_QQ_TYPE_IMAGE, Tencent.lastShareParams.getInt(QQShare.SHARE_TO_QQ_KEY_TYPE));
        assertEquals(activity.mVideoFilePath, Tencent.lastShareParams.getString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL));
        assertShared(activity);
    }

    @Test
    public void mobileDataNeedsConsentAndNoNetworkStopsTheShare() throws Exception {
        install("com.tencent.mobileqq");
        ShareActivity activity = fromMyPage("photo.png");
        select(activity, SnsPlatformType.SNS_QQ);

        // With no network the tap shows exactly one WarningDialog and sharing does not start.
        network(false, false);
        tap(activity.shareTopLayout);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof WarningDialog).count());
        assertFalse(activity.isSharing);

        // On mobile data without stored consent a dialog asks first; OK stores CHECK_MOBILE_DATA
        // as true and starts the share.
        network(true, false);
        tap(activity.shareTopLayout);
        WarningDialog consent = (WarningDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isSharing);
        tap(consent.findViewById(R.id.warning_dialog_ok_btn));
        assertTrue(new MLPreference(activity).getValue("CHECK_MOBILE_DATA", false));
        assertTrue(activity.isSharing);
        nextPlatform(activity);
        assertNotNull(Tencent.lastShareParams);
    }

    @Test
    public void cancelFinishesAndHomeGoesBackToTheCamera() throws Exception {
        ShareActivity activity = fromMyPage("photo.png");
        tap(activity.findViewById(R.id.button_cancel));
        assertTrue(activity.isFinishing());

        // The first screen has finished, so a second one is built from the same photo.
        activity = fromMyPage("photo.png");
        tap(activity.findViewById(R.id.button_home));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Home starts MainActivity with CLEAR_TOP, dropping the screens above it, and finishes the
        // share screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void meipaiCampaignShowsItsImageAndPreselectsMeipaiInChinese() throws Exception {
        // The default locale is saved here and restored in finally, as other tests expect the
        // default platform order.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINESE);
        try {
            ShareActivity activity = composed();
            // In Chinese, Meipai starts selected and slot 1 shows a Chinese label instead of
            // Facebook.
            assertTrue(platform(activity, SnsPlatformType.SNS_MEIPAI).selected);
            // With no Meipai campaign flagged the dialog stays hidden, yet the test waits until
            // its image has loaded.
            assertFalse(activity.hasMeipaiCampaign);
            assertFalse(activity.campaignDialog.isShowing());
            await(() -> activity.campaignDialog.campaignImg.getDrawable() != null);
            assertEquals("微信", ((TextView) activity.findViewById(R.id.sns_text1)).getText().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void wechatEntryKeepsOrClearsTheAuthCode() {
        // An auth request through the WeChat API queues a reply Intent; WXEntryActivity, built
        // from that reply, stores a 32-character code.
        IWXAPI api = WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.sendReq(new SendAuth.Req());
        Intent answer = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals(32, SnsAccessTokenKeeper.wxReadCode(app).length());

        // The same reply with the user-cancel error code makes the entry screen finish and leaves
        // the stored code empty.
        answer.putExtra("com.tencent.mm.sdk.errcode", SendAuth.Resp.ErrCode.ERR_USER_CANCEL);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertEquals("", SnsAccessTokenKeeper.wxReadCode(app));
    }
}
