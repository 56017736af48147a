/*
 * Turns the recorded clips into a saved square video. The player renders each recorded frame and
 * the 3D accessory view renders its overlay, and both callbacks park their pixels in maps keyed by
 * frame index. A background encode thread blends each pair and hands it to serial AsyncTasks,
 * which draw it into a MediaCodec input surface and drain the H.264 output into a temporary MP4
 * through MediaMuxer; sample times come from the recorded timestamps. After the recorded frames,
 * ten blurred, watermarked copies of the last one are appended, the encoder is closed, and the
 * video is joined with the composed audio on external storage together with a JPEG thumbnail.
 * Start-up chains three threads through the activity's monitor: first the file path, then the
 * encoder, then encoding, which the first rendered GPU frame starts.
 */
package com.renrirel.milo.activity;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.renrirel.amazingframework.utils.MLRect;
import com.renrirel.amazingframework.utils.MLSize;
import com.renrirel.gpuimage.GPUImage;
import com.renrirel.gpuimage.GPUImageModel;
import com.renrirel.gpuimage.GPUImageNativeLibrary;
import com.renrirel.gpuimage.GPUImageiOSBlurFilter;
import com.renrirel.gpuimage.opengl.GLRenderer;
import com.renrirel.milo.R;
import com.renrirel.milo.dialog.ProgressDialog;
import com.renrirel.milokit.accessory.MLAccessory3DRender;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.filter.MLFilterDataPool;
import com.renrirel.milokit.music.MLMusicPool;
import com.renrirel.milokit.player.MLPlayer;
import com.renrirel.milokit.record.MLRecordData;
import com.renrirel.milokit.record.MLSoundComposer;
import com.renrirel.milokit.utils.MLAsyncTask;
import com.renrirel.milokit.utils.MLFacialPart;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.rajawali3d.materials.MaterialManager;
import org.rajawali3d.materials.textures.TextureManager;

/**
 * Acts as the delegate for both renderers and the player, so the rendering callbacks and the
 * encode thread meet in this object; its monitor guards the path, encoder and encode handshake and
 * also writeSampleData.
 */
public class SaveActivity extends MLActivity implements View.OnClickListener, MLAccessory3DRender.Delegate, MLPlayer.MLPlayerCompositionDelegate, MLPlayer.MLPlayerDelegate {
    private final String tag = "SaveActivity";

    private Button backButton;
    private RelativeLayout homeButton;
    private RelativeLayout shareButton;
    private RelativeLayout myPageButton;
    private FrameLayout previewContainer;
    View loadingView;
    private TextView hintText;
    private TextView statusText;
    public MLAccessory3DView accessoryView;
    protected GLSurfaceView glSurfacePreview;

    /**
     * Index the next stored accessory frame gets; it also picks the record the accessory view is
     * calibrated to next.
     */
    int accessoryFrameIndex = 0;
    /**
     * Index the next stored GPU frame gets; the player is asked to render this record next.
     */
    int frameIndex = 0;
    /**
     * Frames waiting for the encode thread, each an int pixel array of videoSize*videoSize;
     * EncodeTask removes an entry once it blends it, so each map's size is its count of pending
     * frames.
     */
    HashMap accessoryFrames = new HashMap<>();
    HashMap gpuFrames = new HashMap<>();
    /**
     * Highest recorded frame whose SaveFrameTask has finished; GPU frames are stored only below
     * lastFrameIndex + 3.
     */
    int lastFrameIndex = 0;
    private int currentClipIndex = -1;
    int selectedIndex = 0;
    /**
     * Number of recorded frames, read once in onCreate; EncodeTask blends this many frames before
     * the ending ones.
     */
    int recordCount;
    /**
     * Grows by 0.2 for each ending frame, so the ten ending frames are blurred at about 0.2, 0.4
     * and so on up to 2.0 pixels.
     */
    private float blurRadius = 0.0f;
    /**
     * Record whose timestamp sets the next sample's duration.
     */
    int timeIndex = 0;
    /**
     * Running output clock in microseconds: the sum of every timestamp consumed so far.
     */
    private long presentationTimeUs;
    private GPUImage gpuImage;
    private GPUImageiOSBlurFilter blurFilter;
    private int[] watermarkPixels;
    /**
     * Watermark opacity for the ending frames, raised by 0.1 before each one until it reaches 1.
     */
    private float watermarkAlpha = 0.0f;
    /**
     * Pixels of frame 10, used for the JPEG thumbnail and handed to the share screen.
     */
    private int[] thumbPixels;
    /**
     * Stays true until the first ending frame, so the GPU image, the blur filter and the watermark
     * are loaded only when the recording reaches its end.
     */
    private boolean needsSetup = true;

    private MediaMuxer muxer;
    private MediaCodec encoder;
    /**
     * Set when the encoder's first format change adds the track and starts the muxer; a sample
     * that arrives before that throws.
     */
    private boolean muxerStarted;
    private int videoTrackIndex;
    /**
     * Encoder input surface: a frame drawn and posted here becomes encoder input, so no input
     * buffers are queued by hand.
     */
    private Surface encoderSurface;
    boolean isEncoding;

    MLPlayer player;
    /**
     * The first GPU frame only starts the pipeline; its pixels are not stored.
     */
    boolean firstFrame = true;

    /**
     * Side of the square video in pixels; the encoder, every frame bitmap and the player and
     * accessory views use it, so a frame array holds 480*480 = 230400 ints.
     */
    private final int videoSize = 480;

    /**
     * Set once saving is done; back and resume then treat the screen as finished.
     */
    boolean returnToMain = false;

    ArrayList recordDatas;
    private int musicId = 0;
    private float musicVolume = 0.5f;

    GPUImageModel imageModel;
    Thread encodeThread;
    ProgressDialog progressDialog;

    /**
     * Set by requestFinish; the encode loop checks it while it waits for frames, and
     * encoderSucceeded then closes the screen instead of saving.
     */
    boolean finishRequested = false;
    private MediaCodec.BufferInfo bufferInfo;

    /**
     * Temporary video-only MP4 in the cache dir; it stays null until PreparationTask sets it, and
     * EncoderSetupTask waits for that.
     */
    String videoPath;

    @Override
    protected void onResume() {
        super.onResume();
        if (accessoryView != null) {
            accessoryView.onResume();
        }
        // The dialog is dismissed on resume only after saving has finished; before that it keeps
        // covering the screen.
        if (returnToMain && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels saving unless a cancel is already under way.
        if (!finishRequested) {
            requestFinish();
        }
        player.onPause();

        MobclickAgent.onPause(this);
        // The dialog is shown on pause, so the screen is covered if it comes back.
        if(progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog window from outliving the activity.
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        // Covers the screen until SaveCompleteTask or onDestroy dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.show();

        int displayWidth = getResources().getDisplayMetrics().widthPixels;
        // Model of a 640x480 front camera shown in a display-width square; its render-to-UV matrix
        // feeds the per-frame filter data.
        imageModel = new GPUImageModel(new MLSize(640f, 480f),new MLSize(displayWidth, displayWidth), GPUImage.CameraPosition.Front);

        // The path thread and the encoder thread started by setEncorder may run in either order,
        // because the encoder thread waits for the path.
        startPreparation();

        int index = getIntent().getIntExtra("musicIndex", 0);
        // Index 0 means no music, which leaves musicId at 0 so that composeVideo uses only the
        // voice.
        if (index != 0) {
            musicId = MLMusicPool.getInstance().getID(index);
        }
        musicVolume = getIntent().getFloatExtra("musicVolume", 0.5f);

        recordCount = MLGlobalData.getInstance().getAllRecordData().size();

        // initViews must run before initAccessoryView and setupPreview, because both add views to
        // previewContainer, which initViews looks up; the accessory view goes above the player,
        // and the GL preview, added last, goes above both.
        initViews();
        initAccessoryView();
        setEncorder();
        setupPreview();
    }

    private void initViews() {
        // The list every index in the frame maps, the player and the timestamps refers to.
        recordDatas = MLGlobalData.getInstance().getAllRecordData();

        player = new MLPlayer(this);
        // Registers this object as both composition delegate and player delegate; the rendering
        // callbacks below arrive through these.
        player.setCompositionMode(this);
        player.setLayoutParams(new FrameLayout.LayoutParams(videoSize, videoSize, Gravity.CENTER));//480 is fixed
        player.setDelegate(this);

        backButton = (Button) findViewById(R.id.backButton);
        homeButton = (RelativeLayout) findViewById(R.id.homeButton);
        shareButton = (RelativeLayout) findViewById(R.id.emailButton);
        myPageButton = (RelativeLayout) findViewById(R.id.myPageButton);
        previewContainer = (FrameLayout) findViewById(R.id.editContainer);
        loadingView = findViewById(R.id.loadingView);
        hintText = (TextView) findViewById(R.id.hintText);
        statusText = (TextView) findViewById(R.id.statusText);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The height equals the screen width, which makes the preview square.
        previewContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth));
        previewContainer.addView(player);

        backButton.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        myPageButton.setOnClickListener(this);

    }

    /**
     * Muxer writes are serialized on the activity's monitor.
     */
    private synchronized void writeSampleData(int trackIndex, ByteBuffer encodedData,
                                              MediaCodec.BufferInfo encodedInfo) {
        muxer.writeSampleData(trackIndex, encodedData, encodedInfo);
    }

    /**
     * Locks the whole surface, draws the square bitmap at its top-left corner and posts it, which
     * submits one frame to the encoder.
     */
    private void drawToSurface(Bitmap bitmap) {
        Canvas canvas = null;
        try {
            canvas = encoderSurface.lockCanvas(null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Surface.OutOfResourcesException e) {
            e.printStackTrace();
        }
        canvas.drawBitmap(bitmap, 0, 0, null);
        encoderSurface.unlockCanvasAndPost(canvas);
    }

    private void launchActivity(Class activity) {
        // Clears the 3D scene and the Rajawali texture and material singletons before leaving, so
        // the next screen starts from empty managers.
        accessoryView.removeAccessories(false);
        TextureManager.getInstance().reset();
        MaterialManager.getInstance().reset();
        Intent intent = new Intent(this, activity);
        // The share screen reads the thumbnail pixels and the video name from the global data, not
        // from the intent.
        if(activity.isAssignableFrom(ShareActivity.class)) {
            MLGlobalData.getInstance().forThumb = thumbPixels;
            MLGlobalData.getInstance().forVideoName = videoName;
        }
        // CLEAR_TOP reuses an instance of the target already in the task and drops the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CurrentActivity", 1);
        startActivity(intent);
        finish();
    }

    /**
     * Moves all output the encoder has ready into the muxer. With endOfStream false it returns as
     * soon as a dequeue waits 10 ms with nothing to give; with true it first signals end of input,
     * then loops until the buffer carrying the end-of-stream flag is released.
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            encoder.signalEndOfInputStream();
        }
        // This buffer-array API has to be refetched whenever INFO_OUTPUT_BUFFERS_CHANGED comes
        // back.
        ByteBuffer[] encoderOutputBuffers = encoder.getOutputBuffers();
        int encoderOutputBufferIndex;
        while (true) {
            encoderOutputBufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000);
            if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.getOutputBuffers();
            } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (muxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = encoder.getOutputFormat();
                videoTrackIndex = muxer.addTrack(newFormat);
                muxer.start();
                muxerStarted = true;
            } else if (encoderOutputBufferIndex >= 0) {
                ByteBuffer encodedData = encoderOutputBuffers[encoderOutputBufferIndex];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex +
                            " was null");
                }
                // Codec config data already travels in the format given to addTrack, so such
                // buffers are not written as samples.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }
                if (bufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }
                    encodedData.position(bufferInfo.offset);
                    encodedData.limit(bufferInfo.offset + bufferInfo.size);
                    // Each encoded sample advances the output clock by its recorded frame's
                    // timestamp converted from ms to µs (x1000); e.g. 33 ms entries give 33000,
                    // 66000, 99000 µs. The frames added after the last record reuse its step.
                    presentationTimeUs += (long)(((MLRecordData) recordDatas.get(timeIndex)).getTimeStamp() * 1000);
                    bufferInfo.presentationTimeUs = presentationTimeUs;
                    writeSampleData(videoTrackIndex, encodedData, bufferInfo);
                    // The index stops at the last record so that get never runs past the list.
                    if (timeIndex < recordDatas.size() - 1) {
                        timeIndex++;
                    }

                }
                // Every dequeued buffer goes back to the codec, even when nothing was written, or
                // the encoder would run out of output buffers.
                encoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    /*
     * Frame 10 is kept as the thumbnail; every frame is then handed to a background task.
     */
    final void onFrameReady(int[] frameBuffer, int index) {
        // Frame 10 is a recorded frame, or one of the ten ending frames that follow a shorter
        // recording.
        if(index == 10) {
            thumbPixels = frameBuffer;
        }
        // copyPixelsFromBuffer copies the ints unconverted into the ARGB_8888 bitmap, so each
        // array must hold at least 480*480 values.
        Bitmap bitmap = Bitmap.createBitmap(videoSize, videoSize, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(frameBuffer));
        (new SaveFrameTask(this, bitmap, index, frameBuffer)).execute();
    }

    private int[] applyBlurAndWatermark(int[] frameBuffer) {
        // Loaded once, on the first ending frame.
        if (needsSetup) {
            initFilters();
            needsSetup = false;
        }
        Bitmap bitmap = Bitmap.createBitmap(videoSize, videoSize, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(IntBuffer.wrap(frameBuffer));
        gpuImage.setImage(bitmap);

        // Raised before use, so the first ending frame already gets 0.2 px.
        blurRadius += 0.2f;
        blurFilter.setBlurRadiusInPixels(blurRadius);
        gpuImage.setFilter(blurFilter);
        Bitmap blurredBitmap = gpuImage.getBitmapWithFilterApplied();
        Matrix matrix = new Matrix();
        // A 90° turn about the origin moves x into −480..0; translating by videoSize brings the
        // image back into 0..480, giving a quarter turn within the same square.
        matrix.postRotate(90.0f);
        matrix.postTranslate(videoSize, 0);
        Bitmap rotatedBitmap = Bitmap.createBitmap(blurredBitmap, 0, 0, videoSize, videoSize, matrix, false);
        int[] blurredFrame = new int[videoSize*videoSize];
        rotatedBitmap.getPixels(blurredFrame, 0, videoSize, 0, 0, videoSize, videoSize);
        int[] watermarkedFrame = new int[videoSize*videoSize];
        // Starts at 0 and is raised before use: about 0.1 on the first ending frame and about 1.0
        // by the tenth, where it then stays.
        if (watermarkAlpha < 1.0f) {
            watermarkAlpha += 0.1f;
        }
        GPUImageNativeLibrary.WatermarkCompose(blurredFrame, watermarkPixels, watermarkedFrame, watermarkAlpha);
        return watermarkedFrame;
    }

    @Override
    public void accessory3DRenderDidReadyCreateScene() {
        // Waits one second after the scene is created before the first calibration.
        MLAsyncTask.after(this, 1000, new AccessoryReadyTask(this));
    }

    @Override
    public void accessory3DrenderDidRendering(int[] frameBuffer) {
        // store a new accessory frame only while it is not ahead of the GPU frames
        if(accessoryFrames.size() - gpuFrames.size() < 1) {
            accessoryFrames.put(accessoryFrameIndex, frameBuffer);
            accessoryFrameIndex++;
        }
        // Calibrates for the record at accessoryFrameIndex, which is the next record when a frame
        // was stored above and the same record again when it was not.
        if (accessoryFrameIndex < recordDatas.size()) {
            accessoryView.calibrateByComposition(((MLRecordData)recordDatas.get(accessoryFrameIndex)).getTrackerFrameData(), ((MLRecordData)recordDatas.get(accessoryFrameIndex)).isFoundFace());
            int index = MLGlobalData.getInstance().getCurrentFilterIndex();
            // Only filters that report needing per-frame data get it, computed from this record's
            // tracker data.
            if(MLFilterDataPool.needCalculate(index)) {
                MLFilterDataPool.setFilterSizeBySaveActivity(getApplicationContext(),
                        MLGlobalData.getInstance().getCurrentFilterIndex(), getResources().getDisplayMetrics().widthPixels);
                MLFilterDataPool.filterManage(
                        getApplicationContext(),
                        ((MLRecordData) recordDatas.get(accessoryFrameIndex)).getTrackerFrameData(),
                        imageModel.getRenderToUVMatrix(),
                        index
                );
            }
        }
    }

    @Override
    public void gpuImageDidRendering(int[] frameBuffer) {
        // The first callback starts the encode thread and asks the player for frame 0 again; its
        // own pixels are dropped.
        if (firstFrame) {
            firstFrame = false;
            player.renderFrame(frameIndex);
            encode();
        } else {
            // Throttle: with lastFrameIndex 5, frames up to 7 are kept, while frame 8 is not
            // stored and is requested again on each call until the encoder catches up.
            if (frameIndex < lastFrameIndex + 3) {
                gpuFrames.put(frameIndex,frameBuffer);
                frameIndex++;
            }

            // Past the last record no further frame is requested.
            if (frameIndex < recordDatas.size()) {
                player.renderFrame(frameIndex);
            }
        }
    }

    public void initAccessoryView() {
        //accessory3DView
        accessoryView = new MLAccessory3DView(this, MLAccessory3DView.MLAccessoryViewMode.COMPOSITION);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The scene maps onto a display-width square, while the view itself is laid out at
        // videoSize.
        accessoryView.viewFrame = new MLRect(0, 0, screenWidth, screenWidth);

        // Added after the player and brought to the front; the media-overlay z order puts its
        // surface above the player's.
        previewContainer.addView(accessoryView, new FrameLayout.LayoutParams(videoSize, videoSize, Gravity.CENTER));
        previewContainer.bringChildToFront(accessoryView);
        accessoryView.setZOrderMediaOverlay(true);

        accessoryView.render.setDelegate(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                requestFinish();
                break;
            case R.id.homeButton:
                launchActivity(MainActivity.class);
                break;
            case R.id.emailButton:
                launchActivity(ShareActivity.class);
                break;
            case R.id.myPageButton:
                launchActivity(MyPageActivity.class);
                break;
            default:
                break;
        }
    }

    private void setupPreview() {
        glSurfacePreview = new GLSurfaceView(this);
        // The renderer needs an OpenGL ES 2.0 context, and GLSurfaceView requires this to be set
        // before setRenderer.
        glSurfacePreview.setEGLContextClientVersion(2);
        renderer = new GLRenderer(this, R.drawable.new_blending);
        glSurfacePreview.setRenderer(renderer);
        // Puts this surface above the window and above the accessory view's overlay surface.
        glSurfacePreview.setZOrderOnTop(true);
        previewContainer.addView(glSurfacePreview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Creates the encoder off the UI thread; that thread blocks until videoPath is set.
     */
    public void setEncorder() {
        (new Thread(new EncoderSetupTask(this))).start();
    }

    GLRenderer renderer;
    /**
     * Called from the first GPU frame callback; the new thread waits for the muxer, so frames flow
     * only once the encoder exists.
     */
    public void encode() {
        isEncoding = false;
        encodeThread = new Thread(new EncodeTask(this));
        encodeThread.start();
    }

    public void encoderSucceeded() {
        if (!finishRequested) {
            runOnUiThread(new ShowSavingTask(this));

            try {
                // Runs on the encode thread. The order matters: composeVideo sets videoName, which
                // saveBitmapToJpeg uses as the thumbnail's name.
                composeVideo();
                saveBitmapToJpeg();
            } catch (IOException e) {
                e.printStackTrace();
            }
            runOnUiThread(new SaveCompleteTask(this));
        } else {
            finish();
        }
    }

    public void saveBitmapToJpeg() {

        // Thumbnails go in a hidden .thumb folder beside the videos, named after the video.
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/" + ".thumb/");
        Bitmap bitmap = Bitmap.createBitmap(videoSize, videoSize, Bitmap.Config.ARGB_8888);
        try {
            if (!dir.isDirectory())
                dir.mkdirs();
            // Needs thumbPixels, which is set when frame 10 was rendered.
            bitmap.copyPixelsFromBuffer(IntBuffer.wrap(thumbPixels));
            FileOutputStream out = new FileOutputStream(Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/" + ".thumb/" + videoName +".jpg");
            // A quality of 30 out of 100 keeps thumbnails small.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            bitmap.recycle();
            e.printStackTrace();
        }
    }

    final void initEncoder() {
        bufferInfo = new MediaCodec.BufferInfo();
        // 480x480 H.264 at 2.5 Mbit/s and a nominal 30 fps; an I-frame interval of 0 asks for
        // every frame to be a key frame. Actual sample times come from the record timestamps in
        // drainEncoder.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoSize, videoSize);
        // The surface colour format means input comes only through createInputSurface.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 2500000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 0);

        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.getCodecInfo();

        // The input surface has to be created after configure and before start.
        encoderSurface = encoder.createInputSurface();
        encoder.start();

        try {
            // From here on the muxer is non-null, which is what EncodeTask polls for; the muxer
            // itself starts later, on the first format change.
            muxer = new MediaMuxer(videoPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        } catch (IOException e) {
            throw new RuntimeException("MediaMuxer creation failed", e);
        }
        videoTrackIndex = -1;
        muxerStarted = false;
    }

    /**
     * Each part is stopped, released and nulled; called after the final drain.
     */
    final void releaseEncoder() {
        if (encoder != null) {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
        if (encoderSurface != null) {
            encoderSurface.release();
            encoderSurface = null;
        }
        if (muxer != null) {
            muxer.stop();
            muxer.release();
            muxer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The default back handling runs first; then a finished save leads to the main screen,
        // while an unfinished one is cancelled.
        if (returnToMain) {
            launchActivity(MainActivity.class);
        } else {
            requestFinish();
        }
    }

    private void startPreparation() {
        (new Thread(new PreparationTask(this))).start();
    }

    private String createTimestampName() {
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        // One name per second; two saves within the same second share a name, and the later one
        // overwrites the earlier files.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.CHINA);
        return dateFormat.format(date);
    }

    private String videoName;

    /**
     * Run on the UI thread through ShowSavingTask; hiding the back button stops the user from
     * cancelling a save that is already composing.
     */
    final void showSavingUi() {
        hintText.setVisibility(View.INVISIBLE);
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        statusText.setText(R.string.saving);
        backButton.setVisibility(View.INVISIBLE);
    }

    /**
     * From the UI thread, runOnUiThread runs the task at once, before finishRequested is set, so
     * FinishRequestTask decides only by encodeThread.
     */
    private void requestFinish() {
        runOnUiThread(new FinishRequestTask(this));
        finishRequested = true;
        // Lifts the throttle, so every remaining GPU frame can be stored and the renderer does not
        // stall.
        lastFrameIndex = recordDatas.size() - 1;
    }

    // start to merge audio and video
    private void composeVideo() throws IOException {
        // The composer is given the voice PCM, mixed with the song musicId at musicVolume when a
        // song was picked; the audio track is then read from the MP3 path.
        String audioPath = MLFilePath.getInstance().MILO_SOUND_MP3;
        MLSoundComposer audioComposer = new MLSoundComposer(SaveActivity.this);
        if (musicId == 0) {
            audioComposer.composeAudio(MLFilePath.getInstance().MILO_VOICE_PCM);
        } else {
            audioComposer.composeAudio(MLFilePath.getInstance().MILO_VOICE_PCM, musicId, musicVolume);
        }

        // videoName is set here; the thumbnail and the share screen rely on it.
        videoName = createTimestampName();
        String outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/" + videoName + ".mp4";

        Track audioTrack, videoTrack;

        // Only the first track of each file is used: the encoder's single video track and the
        // audio track.
        videoTrack = MovieCreator.build(videoPath).getTracks().get(0);
        audioTrack = MovieCreator.build(audioPath).getTracks().get(0);
        Movie movie = new Movie();
        movie.addTrack(videoTrack);
        movie.addTrack(audioTrack);
        Container out = new DefaultMp4Builder().build(movie);

        // try-with-resources closes the channel, and the tracks are closed even if writing fails.
        try (FileChannel fileChannel = new FileOutputStream(
                new File(outputPath)).getChannel()) {
            out.writeContainer(fileChannel);
        } finally {
            videoTrack.close();
            audioTrack.close();
        }

        // The temporary recording files and the shared record data are cleared only after the MP4
        // is written.
        MLFilePath.getInstance().deleteAll();
        MLGlobalData.getInstance().reset();
    }

    /**
     * Called once, on the first ending frame.
     */
    private void initFilters() {
        gpuImage = new GPUImage(getApplicationContext());
        blurFilter = new GPUImageiOSBlurFilter();
        watermarkPixels = new int[videoSize * videoSize];
        Bitmap watermarkBmp = null;
        try {
            AssetManager assetManager = getAssets();
            try (InputStream inputStream = assetManager.open("watermark.png")) {
                watermarkBmp = BitmapFactory.decodeStream(inputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // watermark.png must be at least 480x480, or getPixels throws.
        watermarkBmp.getPixels(watermarkPixels, 0, videoSize, 0, 0, videoSize, videoSize);
    }

    @Override
    public void onFinishPlayer() {
        //unused.
    }

    @Override
    public void onPlaying(int accessoryId, int selectedIndex) {
        // accessoryLoad
        if (selectedIndex != currentClipIndex) {
            // currentClipIndex starts at -1, so the first call loads the clip's items; later calls
            // reload only when the clip changes.
            currentClipIndex = selectedIndex;
            accessoryView.setStickerLocation(MLGlobalData.getInstance().getClips().get(currentClipIndex).getStickerLocation());
            // The camera position comes from the clip's first record.
            player.setCameraPosition(((MLRecordData) MLGlobalData.getInstance().getClips().get(currentClipIndex).getRecordDatas().get(0)).isFromFrontCamera());

            int hatIndex = MLGlobalData.getInstance().getClips().get(selectedIndex).getHatIndex();
            int eyeIndex = MLGlobalData.getInstance().getClips().get(selectedIndex).getEyesIndex();
            int noseIndex = MLGlobalData.getInstance().getClips().get(selectedIndex).getNoseIndex();
            int stickerIndex = MLGlobalData.getInstance().getClips().get(selectedIndex).getStickerIndex();

            // An index of -1 means the clip has no item of that kind, and whatever the previous
            // clip showed is removed.
            if(hatIndex != -1) {
                accessoryView.loadAccessory(hatIndex, MLFacialPart.Hat, false);
            } else {
                accessoryView.removeHat(false);
            }

            if(eyeIndex != -1) {
                accessoryView.loadAccessory(eyeIndex, MLFacialPart.Eye, false);
            } else {
                accessoryView.removeEye(false);
            }

            if(noseIndex != -1) {
                accessoryView.loadAccessory(noseIndex, MLFacialPart.Nose, false);
            } else {
                accessoryView.removeNose(false);
            }

            if(stickerIndex != -1) {
                accessoryView.loadSticker(stickerIndex, false);
            } else {
                accessoryView.removeSticker(false,false);
            }
        }
    }

    /**
     * Picks the file the encoder writes the video track to, before composeVideo adds the sound.
     */
    private static class PreparationTask implements Runnable {
        private final SaveActivity activity;

        PreparationTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // A fixed name in the cache dir; a leftover file from an earlier save is deleted
            // first.
            File videoFile = new File(activity.getCacheDir(), "milo_video.mp4");
            videoFile.delete();
            // Publishes the path under the activity's monitor and wakes EncoderSetupTask.
            synchronized (activity) {
                activity.videoPath = videoFile.getPath();
                activity.notifyAll();
            }
        }
    }

    /**
     * Sets the encoder up once PreparationTask has chosen its file.
     */
    private static class EncoderSetupTask implements Runnable {
        private final SaveActivity activity;

        EncoderSetupTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                synchronized (activity) {
                    // Loops so that a spurious wakeup, or a notify that arrives before the path is
                    // set, goes back to waiting.
                    while (activity.videoPath == null) {
                        activity.wait();
                    }
                }
            } catch (InterruptedException e) {
                // On interrupt no encoder is created, so EncodeTask keeps waiting unless a finish
                // request comes.
                return;
            }
            activity.initEncoder();
            // Wakes EncodeTask from its timed wait as soon as the muxer exists.
            synchronized (activity) {
                activity.notifyAll();
            }
        }
    }

    /**
     * Blends each rendered frame with its accessory frame, in order, and hands it to the encoder;
     * the last frame then fades into the blurred, watermarked ending. When every frame is drawn,
     * the encoder is drained and closed and the files are composed. A finish request stops it.
     */
    private static class EncodeTask implements Runnable {
        /**
         * Number of ending frames appended after the last recorded frame.
         */
        private static final int ENDING_FRAMES = 10;
        private final SaveActivity activity;

        EncodeTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            try {
                synchronized (activity) {
                    // Timed wait: requestFinish sends no notify, so the 100 ms timeout is what
                    // lets a finish request end this wait.
                    while (activity.muxer == null && !activity.finishRequested) {
                        activity.wait(100);
                    }
                }
                int[] frame = null;
                // Frames reach onFrameReady in index order, whatever order the renderers produced
                // them in.
                for (int i = 0; i < activity.recordCount; i++) {
                    int[] gpuFrame, accessoryFrame;
                    // Both the GPU frame and the accessory frame for i must be present; it polls
                    // every 5 ms.
                    while ((gpuFrame = (int[]) activity.gpuFrames.get(i)) == null
                            || (accessoryFrame = (int[]) activity.accessoryFrames.get(i)) == null) {
                        // A cancel during the wait ends encoding without draining or releasing the
                        // encoder; encoderSucceeded then closes the activity.
                        if (activity.finishRequested) {
                            activity.encoderSucceeded();
                            return;
                        }
                        Thread.sleep(5);
                    }
                    // Removing consumed frames frees them and keeps the map sizes equal to the
                    // pending counts that the accessory callback compares.
                    activity.gpuFrames.remove(i);
                    activity.accessoryFrames.remove(i);
                    frame = blend(gpuFrame, accessoryFrame);
                    activity.onFrameReady(frame, i);
                }
                // Every ending frame starts from the same last blended frame, with more blur and
                // more watermark each time; with no recorded frames, frame stays null and nothing
                // is appended.
                for (int i = 0; i < ENDING_FRAMES && frame != null; i++) {
                    activity.onFrameReady(activity.applyBlurAndWatermark(frame), activity.recordCount + i);
                }
                // SaveFrameTasks run one after another; this one runs after the last frame's.
                FutureTask<Void> framesDrawn = new FutureTask<Void>(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, null);
                AsyncTask.SERIAL_EXECUTOR.execute(framesDrawn);
                // get blocks until the serial executor reaches this empty task, which is after
                // every SaveFrameTask queued before it has finished.
                framesDrawn.get();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return;
            }
            // End of stream is signalled only once all frames are in the encoder, and the drain
            // runs to the last buffer.
            activity.drainEncoder(true);
            activity.releaseEncoder();
            activity.encoderSucceeded();
        }

        /**
         * The accessory frame over the rendered frame, by the accessory pixels' alpha.
         */
        private static int[] blend(int[] base, int[] overlay) {
            int[] blended = new int[base.length];
            for (int i = 0; i < base.length; i++) {
                // The unsigned shift gives the overlay alpha as 0..255.
                int alpha = overlay[i] >>> 24;
                // The result is always opaque.
                int color = 0xFF000000;
                // Shifts 0, 8 and 16 select blue, green and red.
                for (int shift = 0; shift < 24; shift += 8) {
                    int top = (overlay[i] >> shift) & 0xFF;
                    int bottom = (base[i] >> shift) & 0xFF;
                    // For example, overlay red 255 at alpha 128 over base red 0 gives (255*128 +
                    // 0*127)/255 = 128; alpha 255 shows only the overlay and alpha 0 only the
                    // base.
                    color |= ((top * alpha + bottom * (255 - alpha)) / 255) << shift;
                }
                blended[i] = color;
            }
            return blended;
        }
    }

    /**
     * Draws one frame into the encoder's surface and moves its output to the muxer. Once a
     * recorded frame is encoded, the renderers may go up to two frames beyond it.
     */
    private static class SaveFrameTask extends AsyncTask<Void, Void, Void> {
        private final SaveActivity activity;
        private final Bitmap bitmap;
        private final int index;

        SaveFrameTask(SaveActivity activity, Bitmap bitmap, int index, int[] frameBuffer) {
            this.activity = activity;
            this.bitmap = bitmap;
            this.index = index;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // execute runs on AsyncTask's serial executor, so frames reach the surface one at a
            // time, in queue order.
            activity.drawToSurface(bitmap);
            activity.drainEncoder(false);
            // The bitmap was made for this frame alone in onFrameReady, so it is recycled once
            // drawn.
            bitmap.recycle();
            // Ending frames leave lastFrameIndex alone; it tracks recorded frames only.
            if (index < activity.recordCount) {
                activity.lastFrameIndex = index;
            }
            return null;
        }
    }

    /**
     * Starts the accessory half of the composition once the 3D scene is ready: the accessory view
     * renders the first frame's items. The player renders its first frame when it is attached.
     */
    private static class AccessoryReadyTask implements MLAsyncTask.AsyncRunnable {
        private final SaveActivity activity;

        AccessoryReadyTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run(MLAsyncTask task) {
            // Calibrating for record 0 starts the accessory chain; later records are calibrated
            // from accessory3DrenderDidRendering.
            MLRecordData recordData = (MLRecordData) activity.recordDatas.get(0);
            activity.accessoryView.calibrateByComposition(recordData.getTrackerFrameData(), recordData.isFoundFace());
        }
    }

    /**
     * Carries showSavingUi from the encode thread to the UI thread.
     */
    private static class ShowSavingTask implements Runnable {
        private final SaveActivity activity;

        ShowSavingTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            activity.showSavingUi();
        }
    }

    /**
     * The video is saved: the saving screen closes and back now returns to the camera.
     */
    private static class SaveCompleteTask implements Runnable {
        private final SaveActivity activity;

        SaveCompleteTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.progressDialog.isShowing()) {
                activity.progressDialog.dismiss();
            }
            activity.loadingView.setVisibility(View.GONE);
            activity.findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
            activity.statusText.setText(R.string.saved);
            // From now on onBackPressed and onResume treat the screen as saved.
            activity.returnToMain = true;
        }
    }

    /**
     * Saving is cancelled: with no encoding running yet, nothing else will close the screen.
     */
    private static class FinishRequestTask implements Runnable {
        private final SaveActivity activity;

        FinishRequestTask(SaveActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            if (activity.encodeThread == null) {
                activity.finish();
            }
        }
    }
}
