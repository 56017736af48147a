/*
 * Drives the My page screens end to end under Robolectric. The camera screen opens My page, which
 * lists the files in the video folder and opens one in the viewer; the viewer leads on to sharing
 * and deletion, and settings lead to about, terms and feedback. Each test builds a screen from the
 * Intent its parent queued, through next(), so screens come up in the order the app starts them.
 * Files are written to MLFilePath.VIDEO_FILE_PATH before My page is opened. loaded() polls for the
 * grid's adapter before anything reads it. The feedback tests either check the server's stored
 * feedback file or point the server setting at a closed port.
 */
package com.renrirel.milo.mypage;

import static com.renrirel.milo.TestSupport.await;
import static com.renrirel.milo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.webkit.WebView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.TestSupport;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.setting.AboutUsActivity;
import com.renrirel.milo.setting.FeedbackActivity;
import com.renrirel.milo.setting.SettingActivity;
import com.renrirel.milo.setting.TermsAndConditionsActivity;
import com.renrirel.milo.share.ShareActivity;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Issue 9: My page, a saved video, settings and feedback, each run from the screen that opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest extends TestSupport {

    /**
     * The Robolectric application, through which preferences and permissions are set before each
     * screen is built.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Starts the screen that the last one asked for, with the Intent it sent. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the queued Intent, so each started screen is taken once;
        // if nothing was started it is null and getComponent() throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building with the captured Intent hands the new screen the extras the app sent; setup()
        // runs it through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void write(String name) throws Exception {
        // Three bytes of content are enough for the listing; the video's duration is registered
        // with ShadowMediaMetadataRetriever, not read from the file.
        FileOutputStream out = new FileOutputStream(MLFilePath.VIDEO_FILE_PATH + name);
        out.write(new byte[]{1, 2, 3});
        out.close();
    }

    MainActivity startMain() {
        // The first-run flag is cleared and four runtime permissions are granted before
        // MainActivity is built, so its setup already sees them.
        new MLPreference(app).put("FIRST_RUN_v2_3", false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static MyPagesActivity loaded(MyPagesActivity page) throws InterruptedException {
        // Counts and item views are read only after this returns, once My page has set an adapter
        // on its grid.
        await(() -> page.gridView.getAdapter() != null);
        return page;
    }

    /** A video and a photo of the milo folder, and a file that is neither. */
    static void writeFiles() throws Exception {
        write("20260101_120000.mp4");
        write("20260102_120000.jpg");
        write("notes.txt");
        // 65000 ms is registered for the video only, and the grid shows it as 1:05, one minute and
        // five seconds; the photo gets no duration.
        ShadowMediaMetadataRetriever.addMetadata(MLFilePath.VIDEO_FILE_PATH + "20260101_120000.mp4",
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    @Test
    public void myPageListsSavedFilesNewestFirstWithDurationsAndCloses() throws Exception {
        MainActivity main = startMain();
        // One clip in the MLGlobalData singleton is what makes the My page button ask for
        // confirmation before leaving.
        MLGlobalData.getInstance().addClip(new MLClipModel(new ArrayList(), 1f, 0));
        writeFiles();

        // With clips recorded, My page waits for the user's confirmation.
        tap(main.findViewById(R.id.relativeLayout_myRenrirel));
        // Nothing has started yet: the tap only showed the warning dialog.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        tap(dialog.findViewById(R.id.warning_dialog_ok_btn));
        MyPagesActivity page = loaded(next(main, MyPagesActivity.class));

        // Three files exist but two are listed, as notes.txt is neither video nor photo; the .jpg
        // name sorts after the .mp4 name, so newest first puts the photo at position 0.
        assertEquals(2, page.gridView.getAdapter().getCount());
        View photo = page.gridView.getAdapter().getView(0, null, page.gridView);
        View video = page.gridView.getAdapter().getView(1, null, page.gridView);
        // A photo has no duration, so its label is empty.
        assertEquals("", ((TextView) photo.findViewById(R.id.grid_item_text)).getText().toString());
        assertEquals("1:05", ((TextView) video.findViewById(R.id.grid_item_text)).getText().toString());

        tap(page.findViewById(R.id.myPageClose));
        assertTrue(page.isFinishing());
    }

    @Test
    public void videoPlaysSeeksSharesAndIsDeleted() throws Exception {
        MainActivity main = startMain();
        writeFiles();
        tap(main.findViewById(R.id.relativeLayout_myRenrirel));
        MyPagesActivity page = loaded(next(main, MyPagesActivity.class));
        // Position 1 is the video, since the photo sorts first.
        tap(page.gridView.getChildAt(1));
        MyVideoActivity video = next(page, MyVideoActivity.class);

        ShadowVideoView player = shadowOf(video.videoView);
        assertEquals(MLFilePath.VIDEO_FILE_PATH + "20260101_120000.mp4", player.getVideoURIString());
        // The shadow player has no duration until one is set; onPrepared then lets the screen size
        // the seek bar to 65000.
        player.setDuration(65000);
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(65000, video.seekBar.getMax());

        tap(video.findViewById(R.id.button_mypage_play));
        assertTrue(video.videoView.isPlaying());
        // fromUser is true, so the change counts as a drag and seeks the player to 30000 ms.
        shadowOf(video.seekBar).getOnSeekBarChangeListener().onProgressChanged(video.seekBar, 30000, true);
        assertEquals(30000, video.videoView.getCurrentPosition());
        // The progress timer carries the playing position to the seek bar.
        await(() -> video.seekBar.getProgress() == 30000);
        tap(video.findViewById(R.id.button_mypage_play));
        assertFalse(video.videoView.isPlaying());

        tap(video.findViewById(R.id.moveShareActivity));
        ShareActivity share = next(video, ShareActivity.class);
        // The share screen learns the video comes from saved work and gets the bare file name, not
        // the full path.
        assertEquals("mywork", share.getIntent().getStringExtra("from"));
        assertEquals("20260101_120000.mp4", share.getIntent().getStringExtra("videoPath"));

        tap(video.findViewById(R.id.showDeleteVideoDialog));
        // Confirming the delete removes the file, finishes the viewer and starts My page again,
        // which then lists only the photo.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_delete_dialog_delete_btn));
        assertFalse(new File(MLFilePath.VIDEO_FILE_PATH + "20260101_120000.mp4").exists());
        assertTrue(video.isFinishing());
        MyPagesActivity back = loaded(next(video, MyPagesActivity.class));
        assertEquals(1, back.gridView.getAdapter().getCount());
        assertEquals("20260102_120000.jpg", back.fileNames[0]);
        // A photo opens as a still picture, with no player.
        tap(back.gridView.getChildAt(0));
        MyVideoActivity photo = next(back, MyVideoActivity.class);
        View picture = photo.findViewById(R.id.image_mypage_photoview);
        // idle(0) comes before the size check so the view has been laid out; the height must be
        // four thirds of the width, so a 300-pixel width needs 400.
        idle(0);
        assertTrue(picture.isShown() && picture.getHeight() == picture.getWidth() * 4 / 3);
        assertEquals(View.GONE, photo.findViewById(R.id.button_mypage_play).getVisibility());
    }

    @Test
    public void settingsKeepTogglesAndOpenAboutAndTerms() throws Exception {
        MainActivity main = startMain();
        tap(main.findViewById(R.id.relativeLayout_myRenrirel));
        MyPagesActivity page = loaded(next(main, MyPagesActivity.class));
        tap(page.findViewById(R.id.button_mypage_setting));
        SettingActivity setting = next(page, SettingActivity.class);
        // Tips not yet all shown: the tips toggle starts on.
        assertTrue(((ToggleButton) setting.findViewById(R.id.tiptoggle)).isChecked());

        // Each row tap flips its toggle and stores it: mobile data turns on and tips turn off.
        tap(setting.findViewById(R.id.mobilelayout));
        tap(setting.findViewById(R.id.tiplayout));
        MLPreference preferences = new MLPreference(app);
        assertTrue(preferences.getValue("CHECK_MOBILE_DATA", false));
        // Turning tips off writes 4 to the main-screen tip counter and true to the long-press tip
        // flag.
        assertEquals(4, preferences.getValue("SHOW_MAIN_SCREEN_TIP_v2_3", 0));
        assertTrue(preferences.getValue("SHOW_MAIN_RECORD_LONG_PRESS_TIP_v2_3", false));
        // A fresh settings screen reads both toggles back, which shows the values outlast the
        // instance that wrote them.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((ToggleButton) again.findViewById(R.id.mobiletoggle)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.tiptoggle)).isChecked());

        // Tips on again: every tip shows again.
        tap(again.findViewById(R.id.tiplayout));
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertEquals(0, preferences.getValue("SHOW_MAIN_SCREEN_TIP_v2_3", 4));
        assertFalse(preferences.getValue("SHOW_MAIN_BUBBLE_TIP_v2_3", true));

        // The first settings screen is still used here; About us then leads to the terms page.
        tap(setting.findViewById(R.id.about_us_layout));
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        tap(about.findViewById(R.id.goTermsAndConditions));
        TermsAndConditionsActivity terms = next(about, TermsAndConditionsActivity.class);
        // The terms page loads the agreement page from the server address the tests use.
        assertEquals(server + "/api/agreement/agreement.html",
                shadowOf((WebView) terms.findViewById(R.id.web_link)).getLastLoadedUrl());
    }

    FeedbackActivity openFeedback() throws Exception {
        // Every feedback test builds its own settings screen, so each starts from a new one.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(setting.findViewById(R.id.feedback_layout));
        return next(setting, FeedbackActivity.class);
    }

    @Test
    public void feedbackIsSentOnceLongEnoughAndThanked() throws Exception {
        FeedbackActivity feedback = openFeedback();
        EditText text = (EditText) feedback.findViewById(R.id.feedback_edit_text);
        // Four characters are too short: the tap shows no dialog.
        text.setText("abcd");
        tap(feedback.findViewById(R.id.send_button));
        assertNull(ShadowDialog.getLatestDialog());

        // nanoTime makes the text unique, so finding it in the stored file proves this run sent
        // it.
        String message = "Lovely stickers " + System.nanoTime();
        text.setText(message);
        tap(feedback.findViewById(R.id.send_button));
        // Sending goes through the server, so the test waits for the thank-you text rather than
        // checking right after the tap.
        await(() -> feedback.findViewById(R.id.thank_you_text).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, feedback.findViewById(R.id.send_button).getVisibility());
        // The server keeps feedback in this file, read back as UTF-8.
        assertTrue(new String(Files.readAllBytes(new File("stubs/server/store/feedback.txt").toPath()), "UTF-8").contains(message));
    }

    @Test
    public void feedbackShowsTheFailureDialogWhenTheServerFails() throws Exception {
        // Port 0 picks a free port, and closing it at once leaves an address where nothing
        // listens, so the request cannot connect.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // The server address comes from this system property; finally restores it so later tests
        // reach the normal server.
        System.setProperty(ServerProtocol.SERVER_SETTING, "http://127.0.0.1:" + closed.getLocalPort());
        try {
            FeedbackActivity feedback = openFeedback();
            ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("Nothing listens here");
            tap(feedback.findViewById(R.id.send_button));
            // The latest dialog must be showing and hold the warning content view, not just exist.
            await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_content) != null);
            assertEquals(feedback.getString(R.string.send_failed_message),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_content)).getText().toString());
            assertEquals(View.GONE, feedback.findViewById(R.id.thank_you_text).getVisibility());
        } finally {
            System.setProperty(ServerProtocol.SERVER_SETTING, server);
        }
    }
}
