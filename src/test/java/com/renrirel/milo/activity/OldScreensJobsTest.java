/*
 * Exercises the share, linked accounts, my page and video play screens, each started as its caller
 * would start it, with the Weibo and WeChat SDK classes recording the last request sent in their
 * lastRequest fields and TestSupport supplying the server address. Helpers write placeholder video
 * files under the milo folder, take the next started Intent, read an ImageView's drawable resource
 * id, and replay a WeChat answer through WXEntryActivity. The share test follows one ordered flow:
 * sign in to both services, consent to mobile data, then Weibo, WeChat timeline and WeChat session
 * are sent one after another, each answered before the next, and the screen goes home. Tokens and
 * codes stored through SnsAccessTokenKeeper persist between screens, which the linked accounts
 * test relies on when it opens my page.
 */
package com.renrirel.milo.activity;

import com.renrirel.milo.TestSupport;
import static com.renrirel.milo.TestSupport.await;
import static com.renrirel.milo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.renrirel.milo.utils.SnsGetWeiboUserInfo;
import com.renrirel.milo.utils.SnsGetWeixinUserInfo;
import com.renrirel.milo.wxapi.WXEntryActivity;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;

/**
 * The other version's share, linked accounts, my page and video screens, started as their callers
 * start them, against the SDK stand-ins and the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class OldScreensJobsTest extends TestSupport {

    /**
     * JUnit makes a new instance per test, so each test reads the application afresh.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes 20000 zero bytes under milo on external storage, creating the folder if needed; the
     * bytes hold no real video, so durations come from ShadowMediaMetadataRetriever where a test
     * needs them.
     */
    static File video(String name) throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "milo/" + name);
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[20000]);
        return video;
    }

    /**
     * Robolectric hands out each started Intent once, so every call consumes one and returns null
     * when none is waiting; several asserts depend on that.
     */
    static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Needs an ImageView whose drawable was loaded from a resource; the resource id is what the
     * asserts compare.
     */
    static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** WeChat answers through WXEntryActivity, as the app does; the caller then resumes. */
    static void answerWx(Activity caller, ActivityController<?> controller) {
        // Precondition: the caller's last action made the WeChat SDK start WXEntryActivity, and
        // that Intent is consumed here.
        Intent answer = next(caller);
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry screen handles the answer during setup and finishes itself.
        assertTrue(entry.isFinishing());
        // Results are checked only after this pause and resume, so the calling screens are
        // expected to act on the stored answer when they come back to the front.
        controller.pause().resume();
    }

    @Test
    public void shareSignsInUploadsAndSendsEachTargetThenGoesHome() throws Exception {
        // nanoTime keeps files from different runs apart inside the shared milo folder.
        String name = "share" + System.nanoTime();
        video(name + ".mp4");
        // The share screen reads the video name and a 480 by 480 thumbnail from MLGlobalData
        // rather than from its Intent.
        MLGlobalData.getInstance().forVideoName = name;
        MLGlobalData.getInstance().forThumb = new int[480 * 480];
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class).setup();
        ShareActivity share = controller.get();
        assertNotNull(share.thumbnail);

        tap(share.weiboToggle);
        // idle(10) lets the Weibo sign-in finish and store its token before the toggle's state is
        // read.
        idle(10);
        assertFalse(SnsAccessTokenKeeper.wbReadAccessToken(app).getToken().isEmpty());
        assertTrue(share.weiboToggle.isChecked());
        tap(share.wxToggle);
        // The WeChat toggle alone selects sessions, not the timeline, and starts sign-in with a
        // SendAuth request.
        assertTrue(share.wxSessionSelected && !share.wxTimelineSelected);
        assertTrue(WXAPIFactory.lastRequest instanceof SendAuth.Req);
        answerWx(share, controller);
        assertFalse(SnsAccessTokenKeeper.wxReadCode(app).isEmpty());
        tap(share.publicToggle);
        assertTrue(share.wxSessionSelected && share.wxTimelineSelected && share.weiboSelected);
        // Nothing is waiting, because answerWx already consumed the WeChat sign-in Intent.
        assertNull(next(share));

        share.titleInput.setText("My clip");
        share.descriptionInput.setText("at home");
        // false means no consent is stored yet, so the share asks before using mobile data; the
        // dialog's ok writes true.
        new MLPreference(app).put("CHECK_MOBILE_DATA", false);
        tap(share.shareButton);
        // No WiFi and no consent yet: asked first; ok keeps the consent and goes on.
        WarningDialog consent = (WarningDialog) ShadowDialog.getLatestDialog();
        tap(consent.findViewById(R.id.warning_dialog_ok_btn));
        assertTrue(new MLPreference(app).getValue("CHECK_MOBILE_DATA", false));

        // The upload runs asynchronously, so the test waits until the Weibo request carries the
        // title as its text.
        await(() -> WeiboShareSDK.lastRequest instanceof SendMultiMessageToWeiboRequest
                && ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.textObject.text.equals("My clip"));
        // The same player URL, built from the server, player.php and the file name with .mp4, is
        // expected in Weibo's actionUrl and WeChat's videoUrl.
        String url = server + "/api/s3/player.php?url=" + name + ".mp4";
        assertEquals(url, ((com.sina.weibo.sdk.api.WebpageObject) ((SendMultiMessageToWeiboRequest) WeiboShareSDK.lastRequest).multiMessage.mediaObject).actionUrl);
        // Weibo's answer reaches the share screen through onNewIntent with the Intent the SDK
        // started.
        controller.newIntent(next(share));

        idle(1000);
        // After a further second the WeChat timeline request is sent, with the description input
        // as its description.
        SendMessageToWX.Req timeline = (SendMessageToWX.Req) WXAPIFactory.lastRequest;
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, timeline.scene);
        assertEquals(url, ((WXVideoObject) timeline.message.mediaObject).videoUrl);
        assertEquals("at home", timeline.message.description);
        answerWx(share, controller);

        idle(1000);
        // The session request follows only after the timeline answer, so the order is timeline,
        // then session.
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.lastRequest).scene);
        answerWx(share, controller);

        idle(1000);
        // Once all three targets are answered, the screen starts MainActivity and finishes.
        Intent home = next(share);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(share.isFinishing());
    }

    @Test
    public void linkedAccountsSignInToWeiboAndWechat() throws Exception {
        ActivityController<LinkedAccountsActivity> controller = Robolectric.buildActivity(LinkedAccountsActivity.class).setup();
        LinkedAccountsActivity linked = controller.get();
        // btn_constract marks an unlinked account and btn_depress a linked one.
        assertEquals(R.drawable.btn_constract, imageOf(linked, R.id.linkAccountsWeiboBtn));

        tap(linked.findViewById(R.id.linkAccountsWeiboBtn));
        idle(10);
        assertFalse(SnsAccessTokenKeeper.wbReadAccessToken(app).getUid().isEmpty());
        assertEquals(R.drawable.btn_depress, imageOf(linked, R.id.linkAccountsWeiboBtn));

        tap(linked.findViewById(R.id.linkAccountsWeixinBtn));
        // The WeChat button stays unlinked until the answer arrives and the screen resumes.
        assertEquals(R.drawable.btn_constract, imageOf(linked, R.id.linkAccountsWeixinBtn));
        answerWx(linked, controller);
        assertFalse(SnsAccessTokenKeeper.wxReadCode(app).isEmpty());
        assertEquals(R.drawable.btn_depress, imageOf(linked, R.id.linkAccountsWeixinBtn));

        // My page shows the signed-in user's name and picture, WeChat's first.
        await(() -> SnsGetWeixinUserInfo.wxGetNickName(app) != null && SnsGetWeiboUserInfo.wbGetName(app) != null);
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        // With both accounts linked, the WeChat nickname is the one shown.
        assertEquals(SnsGetWeixinUserInfo.wxGetNickName(app), ((TextView) page.findViewById(R.id.username)).getText().toString());
        ImageView avatar = page.findViewById(R.id.iv_avatar);
        // Glide loads the picture asynchronously; a GlideDrawable marks that it has arrived.
        await(() -> avatar.getDrawable() instanceof GlideDrawable);
        // The picture keeps its placeholder's size, beside the name.
        idle(0);
        assertEquals(Math.round(48 * app.getResources().getDisplayMetrics().density), avatar.getHeight());

        // A second tap unlinks; with neither linked, my page shows no one.
        tap(linked.findViewById(R.id.linkAccountsWeiboBtn));
        // A second tap unlinks Weibo and empties the stored token.
        assertTrue(SnsAccessTokenKeeper.wbReadAccessToken(app).getToken().isEmpty());
        assertEquals(R.drawable.btn_constract, imageOf(linked, R.id.linkAccountsWeiboBtn));
        tap(linked.findViewById(R.id.linkAccountsWeixinBtn));
        page = Robolectric.buildActivity(MyPageActivity.class).setup().get();
        // With neither account linked, my page falls back to the app name and avatar_default.
        assertEquals(app.getString(R.string.app_name), ((TextView) page.findViewById(R.id.username)).getText().toString());
        assertEquals(R.drawable.avatar_default, imageOf(page, R.id.iv_avatar));
    }

    @Test
    public void myPageListsVideosWithDurationsAndOpensThem() throws Exception {
        File older = video("20250101.mp4");
        File newer = video("20260101.mp4");
        // 5000 ms and 65000 ms; 65000 ms is 65 s, which the grid shows as 1:05.
        ShadowMediaMetadataRetriever.addMetadata(older.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(newer.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class,
                new Intent(app, MyPageActivity.class).putExtra("CurrentActivity", 1)).setup().get();
        await(() -> page.videoGrid.getAdapter() != null && page.videoGrid.getChildCount() > 0);

        // The name that sorts later comes first in the list.
        assertEquals("20260101.mp4", page.videoFileNames[0]);
        assertEquals("1:05", ((TextView) page.videoGrid.getChildAt(0).findViewById(2131558653)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) page.findViewById(R.id.username)).getText().toString());
        assertEquals(R.drawable.avatar_default, imageOf(page, R.id.iv_avatar));

        // Tapping a cell passes its file name to VideoPlayActivity as videoFileName.
        tap(page.videoGrid.getChildAt(0));
        Intent play = next(page);
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("20260101.mp4", play.getStringExtra("videoFileName"));
        int[] buttons = {R.id.mypage_help, R.id.mypage_setting, R.id.mypage_store};
        Class<?>[] screens = {HelpActivity.class, SettingActivity.class, StoreActivity.class};
        // Each button starts its screen, and next consumes that Intent before the following tap.
        for (int i = 0; i < 3; i++) {
            tap(page.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), next(page).getComponent().getClassName());
        }
        tap(page.findViewById(R.id.goBack));
        assertEquals(MainActivity.class.getName(), next(page).getComponent().getClassName());
    }

    @Test
    public void videoPlaysSeeksSharesAndDeletes() throws Exception {
        File file = video("20260202.mp4");
        VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(app, VideoPlayActivity.class).putExtra("videoFileName", "20260202.mp4")).setup().get();
        VideoView videoView = player.videoView;
        // onPrepared is called directly with null, as the video would on becoming ready, and
        // playback starts.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());

        SeekBar bar = player.progressBar;
        bar.setMax(10000);
        // A user move to 4000 seeks the video to 4000 ms; the bar itself is updated later from the
        // play position, hence the wait.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
        assertEquals(4000, videoView.getCurrentPosition());
        await(() -> bar.getProgress() == 4000);

        tap(player.findViewById(R.id.goShareActivity));
        Intent share = next(player);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The Intent carries the full file name; ShareActivity keeps it without the .mp4
        // extension.
        assertEquals("20260202.mp4", share.getStringExtra("videoPath"));
        ShareActivity fromFile = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals("20260202", fromFile.videoPath);
        // Back finishes the share screen without starting another one.
        tap(fromFile.findViewById(R.id.iv_share_back));
        assertTrue(fromFile.isFinishing());
        assertNull(next(fromFile));

        tap(player.findViewById(R.id.btn_video_delete));
        // The delete button pauses playback before asking; the dialog's delete removes the file
        // and closes the player.
        assertFalse(videoView.isPlaying());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete_dialog_delete_btn));
        assertFalse(file.exists());
        assertTrue(player.isFinishing());
    }
}
