/*
 * Exercises EditActivity and SaveActivity under Robolectric. Before each test, state is reset and
 * two clips of twelve identical tracker frames are added to MLGlobalData, the first with hat and
 * sticker index 0. startEdit then builds the edit screen with window focus. The tests tap through
 * playback, seeking, clip paging, the panels and a sticker drag, and read the results back from
 * the clip models. The save test shadows MediaCodec and MediaMuxer so that SaveActivity encodes
 * raw pixels into an MP4 file, which mp4parser reads back. Work on background threads is awaited
 * with real sleeps followed by looper idles.
 */
package com.renrirel.milo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static android.media.MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
import static com.renrirel.milo.TestSupport.tap;
import static com.renrirel.milo.TestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.renrirel.amazingframework.tracker.MLTrackerFrameData;
import com.renrirel.milo.R;
import com.renrirel.milo.TestSupport;
import com.renrirel.milo.view.ComboView;
import com.renrirel.milo.view.NoneView;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milokit.clip.MLClipModel;
import com.renrirel.milokit.record.MLMp4Tracks;
import com.renrirel.milokit.record.MLRecordData;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

/**
 * The other version's edit screen, started as activity.MainActivity starts it after recording: two
 * clips in MLGlobalData, made as the recorder stand-in makes them (clip 0 wears hat 0 and sticker
 * 0, clip 1 nothing).
 */
@RunWith(RobolectricTestRunner.class)
public class EditSaveJobsTest {
    /**
     * Frames per clip. The two clips make 24 frames in all, the count the seek and save assertions
     * use.
     */
    static final int FRAMES = 12;

    @Before
    public void record() {
        // Called directly because this class does not extend TestSupport, so TestSupport's @Before
        // never runs here.
        TestSupport.resetState();
        // resetState has just cleared MLFilePath's singleton, so it is created again before any
        // clip is built.
        MLFilePath.createInstance(RuntimeEnvironment.getApplication());
        for (int c = 0; c < 2; c++) {
            ArrayList frames = new ArrayList();
            for (int i = 0; i < FRAMES; i++) {
                // Every frame gets the same tracker data: one array of eight values and one of six
                // zeros. The tracked face therefore does not move between frames.
                frames.add(new MLRecordData(33, true, true, new MLTrackerFrameData(
                        new float[] { 0.4f, 0.42f, 0.6f, 0.42f, 0.5f, 0.52f, 0.5f, 0.62f }, new float[6])));
            }
            // The length is derived from the frame count: 12 × 0.033 = 0.396.
            MLClipModel clip = new MLClipModel(frames, FRAMES * 0.033f, 0);
            // Only clip 0 gets items. Clip 1 keeps its defaults, which the view later reports as
            // hat index -1.
            if (c == 0) {
                clip.setHatIndex(0);
                clip.setStickerIndex(0);
            }
            MLGlobalData.getInstance().addClip(clip);
        }
    }

    /**
     * Window focus is delivered after setup. The 1 ms idle runs what was posted at once, and after
     * it playback is running.
     */
    static EditActivity startEdit() {
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        return edit;
    }

    /**
     * Gives the activity's threads 300 ms of real time, then runs whatever they posted to the main
     * looper. This is a fixed allowance, not a join.
     */
    static void waitForThreads() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playbackPausesResumesRestartsSeeksAndSwipesClips() throws Exception {
        EditActivity edit = startEdit();
        // Playback starts on its own, showing clip 0 and its hat.
        assertTrue(edit.player.isPlaying());
        assertEquals(0, edit.accessoryView.getCurrentHatIndex());

        // Each tap on the content area toggles between pause and play.
        tap(edit.findViewById(R.id.editUtilsContent));
        assertFalse(edit.player.isPlaying());
        tap(edit.findViewById(R.id.editUtilsContent));
        assertTrue(edit.player.isPlaying());

        // played to the end, the tab plays it again from the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(edit.player.isPlaying());
        tap(edit.findViewById(R.id.editUtilsContent));
        // 40 ms after the restart, progress must be under 10, which shows playback began again
        // from the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        SeekBar bar = (SeekBar) edit.findViewById(R.id.view_edit_timeline_seekbar);
        assertTrue(bar.getProgress() < 10);

        // seeking by the timeline shows that frame, paused; past the middle is clip 1
        tap(bar);
        // setProgress with false skips the animation. The listener is then called by hand with
        // fromUser true, as a drag would call it.
        bar.setProgress(75, false);
        edit.timeLineView.onProgressChanged(bar, 75, true);
        assertFalse(edit.player.isPlaying());
        // 18 = 0.75 × 24, so the seek counts over both clips' 24 frames. Frame 18 falls in clip 1,
        // which holds frames 12 to 23.
        assertEquals(18, edit.seekFrameIndex);
        waitForThreads();
        assertEquals(1, edit.currentPlayingIndex);
        // Clip 1 has no hat, so the accessory view reports index -1.
        assertEquals(-1, edit.accessoryView.getCurrentHatIndex());

        // swiping back to clip 0 loads its items
        edit.thumbnailPager.setCurrentItem(0);
        waitForThreads();
        assertEquals(0, edit.currentPlayingIndex);
        // Swiping to a clip resets the seek frame to that clip's start.
        assertEquals(0, edit.seekFrameIndex);
        assertEquals(0, edit.accessoryView.getCurrentHatIndex());
        assertEquals(0, edit.accessoryView.getCurrentStickerIndex());
    }

    @Test
    public void panelsChangeTheCurrentClip() throws Exception {
        EditActivity edit = startEdit();
        // Clip 0's page shows its own items. Clip 1 has none, so its page is the empty one.
        assertTrue(edit.thumbnailPager.getChildAt(0) instanceof UserContentsView);
        assertTrue(edit.thumbnailPager.getChildAt(1) instanceof NoneView);
        // Kept so the test can read what the panels write into clip 0.
        MLClipModel clip0 = MLGlobalData.getInstance().getClips().get(0);

        // contents: the nose tab, then a nose
        tap(edit.findViewById(R.id.buttonContents));
        assertEquals(View.VISIBLE, edit.contentsView.getVisibility());
        tap(edit.contentsView.findViewById(R.id.btn_nose));
        // The grid's second cell, index 1, becomes clip 0's nose index.
        tap(((ViewGroup) edit.contentsView.findViewById(R.id.lib_grid)).getChildAt(1));
        waitForThreads();
        assertEquals(1, clip0.getNoseIndex());
        tap(edit.contentsView.findViewById(R.id.btn_ctt_close));
        // the clip's page shows the nose at its placeholder's size, beside the clip
        ImageView nose = edit.thumbnailPager.getChildAt(0).findViewById(R.id.bottom_library_user_contents_nose_imageview);
        // Glide sets the drawable asynchronously, so the wait idles until it arrives. idle(0) then
        // runs the layout pass before the height is read.
        TestSupport.await(() -> nose.getDrawable() instanceof GlideDrawable);
        TestSupport.idle(0);
        // 48 dp converted with the display density and rounded, e.g. 96 px at density 2.0.
        assertEquals(Math.round(48 * edit.getResources().getDisplayMetrics().density), nose.getHeight());

        // combo: the first combo goes onto the clip, whose page then shows it
        tap(edit.findViewById(R.id.editUtilsCombo));
        assertEquals(View.VISIBLE, edit.mBottomComboView.getVisibility());
        // its first page is the clip's own items, then the combos
        edit.mBottomComboView.mViewPager.setCurrentItem(1, false);
        // Combo pages carry tags. "combo1" is the first combo page, and the clip later reports its
        // combo index as 0.
        ComboView combo = (ComboView) edit.mBottomComboView.mViewPager.findViewWithTag("combo1");
        tap(combo.themeImageView);
        waitForThreads();
        tap(edit.findViewById(R.id.btn_bottom_close));
        // Lets the clip's page be rebuilt after the panel closes, before its class is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(edit.thumbnailPager.getChildAt(0) instanceof ComboView);
        assertEquals(0, ((ComboView) edit.thumbnailPager.getChildAt(0)).getComboIndex());

        // filter
        tap(edit.findViewById(R.id.editUtilsFilter));
        assertEquals(View.VISIBLE, edit.filterView.getVisibility());
        tap(((ViewGroup) edit.filterView.findViewById(R.id.gridview_filters)).getChildAt(2));
        // The filter goes to the global data, not to the clip.
        assertEquals(2, MLGlobalData.getInstance().getCurrentFilterIndex());

        // music and its volume, handed on to the save screen
        tap(edit.findViewById(R.id.editUtilsMusic));
        assertEquals(View.VISIBLE, edit.musicView.getVisibility());
        tap(edit.musicView.findViewById(R.id.removeButtonLayout));
        tap(((ViewGroup) edit.musicView.findViewById(R.id.itemGridView)).getChildAt(1));
        SeekBar volume = (SeekBar) edit.findViewById(R.id.volumeControlSeekBar);
        // A quarter of the bar's maximum, which the intent carries as 0.25, checked within 0.01.
        volume.setProgress(volume.getMax() / 4, true);
        tap(edit.findViewById(R.id.buttonRight));
        android.content.Intent save = shadowOf(edit).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // Cell 1 of the music grid arrives as musicIndex 1.
        assertEquals(1, save.getIntExtra("musicIndex", 0));
        assertEquals(0.25f, save.getFloatExtra("musicVolume", 0), 0.01f);
    }

    @Test
    public void aMovedStickerKeepsItsPlaceInItsClip() throws Exception {
        EditActivity edit = startEdit();
        tap(edit.findViewById(R.id.buttonContents));
        // dragged by finger through the window, from the sticker's place on the face
        View face = edit.accessoryView, window = face.getRootView();
        int[] at = new int[2];
        face.getLocationInWindow(at);
        float w = face.getWidth(), h = face.getHeight();
        // The drag starts at the face view's horizontal centre, 85% of the way down, passes 60%,
        // and ends at a quarter of the width and half the height.
        touch(window, MotionEvent.ACTION_DOWN, at[0] + w / 2, at[1] + h * 0.85f);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + w / 2, at[1] + h * 0.6f);
        touch(window, MotionEvent.ACTION_MOVE, at[0] + w / 4, at[1] + h / 2);
        touch(window, MotionEvent.ACTION_UP, at[0] + w / 4, at[1] + h / 2);
        MLClipModel clip0 = MLGlobalData.getInstance().getClips().get(0);
        // The stored x is in viewFrame units, so the check is a quarter of the frame width within
        // 1, e.g. 120 for a width of 480.
        assertEquals(edit.accessoryView.viewFrame.width / 4, clip0.getStickerLocation().x, 1f);

        // another clip and back: the sticker is where it was moved to
        edit.thumbnailPager.setCurrentItem(1);
        waitForThreads();
        // Clip 1's sticker sits elsewhere, which shows the view loaded the other clip instead of
        // keeping the moved point.
        assertNotEquals(clip0.getStickerLocation(), edit.accessoryView.getStickerLocation());
        edit.thumbnailPager.setCurrentItem(0);
        waitForThreads();
        // Returning to clip 0 restores the moved location from the clip model.
        assertEquals(clip0.getStickerLocation(), edit.accessoryView.getStickerLocation());
    }

    @Test
    @Config(shadows = { SurfaceInputCodec.class, Mp4Muxer.class })
    // native graphics: the legacy Bitmap turns the ending frames with their Matrix into no pixels
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void nextSavesTheVideo() throws Exception {
        // 480 × 480 matches the bitmap SurfaceInputCodec draws into and the track size Mp4Muxer
        // writes.
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 480);
        // Registers an AVC encoder that takes surface input, so SaveActivity's codec lookup finds
        // one.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setColorFormats(new int[] { COLOR_FormatSurface }).build()).build());
        // The encoder's buffers are 1 << 20 = 1,048,576 bytes, and it copies each input unchanged
        // to its output. A 480 × 480 ARGB frame is 921,600 bytes, so it fits, and every saved
        // sample is raw pixels the test can read back.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
        // the milo folder, as activity.MainActivity makes it at its start
        File milo = new File(MLFilePath.VIDEO_FILE_PATH);
        milo.mkdirs();
        EditActivity edit = startEdit();
        tap(edit.findViewById(R.id.editUtilsMusic));
        tap(((ViewGroup) edit.musicView.findViewById(R.id.itemGridView)).getChildAt(1));
        tap(edit.findViewById(R.id.buttonRight));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // Up to 800 rounds of 10 ms looper time and a 2 ms sleep, waiting for the encode thread to
        // be created and then to end. If it never ends, the loop stops and the frame counts below
        // fail.
        for (int i = 0; i < 800 && (save.encodeThread == null || save.encodeThread.isAlive()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }
        // every frame rendered by the player and 3D stand-ins, blended and drawn into the encoder
        assertEquals(2 * FRAMES, save.frameIndex);
        // The accessory frames are rendered alongside the clip frames, one for each.
        assertEquals(2 * FRAMES, save.accessoryFrameIndex);
        // The index is zero-based, so 24 frames end at 23.
        assertEquals(2 * FRAMES - 1, save.lastFrameIndex);

        // Runs what the encode thread posted as it finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(save.returnToMain);
        assertEquals(save.getString(R.string.saved), ((TextView) save.findViewById(R.id.statusText)).getText().toString());
        // Saving empties the clip list.
        assertEquals(0, MLGlobalData.getInstance().getClipsSize());
        // Index 0 needs at least one .mp4 in the folder; an empty listing throws here.
        String name = milo.list((dir, file) -> file.endsWith(".mp4"))[0];
        List<Track> tracks = MovieCreator.build(new File(milo, name).getPath()).getTracks();
        // The video track is told apart from the other track by its sample count.
        assertEquals(2, tracks.size());
        // the recorded frames, then the ten blurred, watermarked ending frames
        Track video = tracks.stream().filter(track -> track.getSamples().size() == 2 * FRAMES + 10).findFirst().get();
        // frame 10 as saved shows clip 0's hat, as the thumbnail does
        IntBuffer frame = video.getSamples().get(10).asByteBuffer().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer();
        assertTrue(IntStream.range(0, frame.limit()).anyMatch(i -> frame.get(i) == 0xFFE53935));
        // The thumbnail is a .jpg under .thumb with the video's base name, and it must be
        // non-empty.
        assertTrue(new File(milo, ".thumb/" + name.replace(".mp4", ".jpg")).length() > 0);

        tap(save.findViewById(R.id.homeButton));
        // Each button's intent is read in turn from the shadow's queue right after its tap.
        assertEquals(MainActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        tap(save.findViewById(R.id.emailButton));
        assertEquals(ShareActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        // forVideoName holds the saved file's name without its extension.
        assertEquals(name, MLGlobalData.getInstance().forVideoName + ".mp4");
        // the thumbnail, frame 10, shows clip 0's hat
        assertTrue(Arrays.stream(MLGlobalData.getInstance().forThumb).anyMatch(pixel -> pixel == 0xFFE53935));
        tap(save.findViewById(R.id.myPageButton));
        assertEquals(MyPageActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric's codec has no input surface (it takes input buffers only): this one gives it a
     * surface whose canvas draws on a frame of the encoder's size, and every posted frame's pixels
     * become an input buffer; it ends the input with an empty end-of-stream buffer.
     */
    @Implements(MediaCodec.class)
    public static class SurfaceInputCodec extends ShadowMediaCodec {
        /**
         * The MediaCodec this shadow belongs to. The surface feeds that object's input buffers.
         */
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected Surface createInputSurface() {
            // One bitmap is reused for every frame. lockCanvas clears it to transparent, so no
            // frame keeps the previous frame's pixels.
            Bitmap frame = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
            return new Surface() {
                @Override
                public Canvas lockCanvas(Rect dirty) {
                    frame.eraseColor(Color.TRANSPARENT);
                    return new Canvas(frame);
                }

                @Override
                public void unlockCanvasAndPost(Canvas canvas) {
                    // A timeout of -1 waits with no limit for a free input buffer.
                    int index = codec.dequeueInputBuffer(-1);
                    frame.copyPixelsToBuffer(codec.getInputBuffer(index));
                    // Each frame queues 480 × 480 × 4 = 921,600 bytes with time 0 and no flags.
                    codec.queueInputBuffer(index, 0, frame.getByteCount(), 0, 0);
                }
            };
        }

        @Implementation
        protected void signalEndOfInputStream() {
            // An empty buffer flagged end-of-stream tells the encoder that input is over.
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    /**
     * Robolectric's MediaMuxer writes its samples without a container: this one writes them as the
     * video track of an MP4 file, each sample lasting until the next one's time.
     */
    @Implements(MediaMuxer.class)
    public static class Mp4Muxer {
        private String path;
        /**
         * Parallel lists: index i of each describes the same sample.
         */
        private final ArrayList<byte[]> samples = new ArrayList<byte[]>();
        private final ArrayList<Long> durations = new ArrayList<Long>();
        /**
         * Starts at 0, so the first sample's duration is its own presentation time.
         */
        private long lastTimeUs;

        @Implementation
        protected void __constructor__(String path, int format) {
            this.path = path;
        }

        @Implementation
        protected int addTrack(MediaFormat format) {
            // There is only one track, so every track index is 0.
            return 0;
        }

        @Implementation
        protected void start() {
        }

        @Implementation
        protected void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo info) {
            byte[] sample = new byte[data.remaining()];
            data.get(sample);
            samples.add(sample);
            // Converts microseconds to milliseconds from the previous time: times 0, 33000 and
            // 66000 give durations 0, 33 and 33.
            durations.add((info.presentationTimeUs - lastTimeUs) / 1000);
            lastTimeUs = info.presentationTimeUs;
        }

        @Implementation
        protected void stop() throws IOException {
            // Writes once, at stop, all collected samples as a 480 × 480 video track at the path
            // given to the constructor.
            MLMp4Tracks.write(path, MLMp4Tracks.videoTrack(samples, durations.stream().mapToLong(Long::longValue).toArray(), 480, 480));
        }

        @Implementation
        protected void release() {
        }
    }
}
