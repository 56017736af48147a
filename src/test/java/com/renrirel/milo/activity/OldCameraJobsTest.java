package com.renrirel.milo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

/**
 * The other version's camera screen, activity.MainActivity, started by an explicit Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldCameraJobsTest {

    private Application app;

    @Before
    public void grant() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MLGlobalData.getInstance().reset();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The screen as Android shows it: created, resumed, focused; the camera opened. */
    private MainActivity start() {
        new MLPreference(app).put("MILO_TUTORIAL_FINISH", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().windowFocusChanged(true);
        idle(100);
        return controller.get();
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void startMakesFolderPoolsAndCameraAfterTutorialCheck() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "milo").isDirectory());
        assertFalse(MLComboDataPool.getInstance(app).getItems().isEmpty());
        // The tutorial has not finished: the camera comes 2.5 s later.
        assertNull(main.cameraFragment);
        assertTrue(main.mProgressDialog.isShowing());
        idle(2600);
        assertNotNull(main.cameraFragment);
        assertFalse(main.mProgressDialog.isShowing());
        assertEquals(View.GONE, main.findViewById(com.renrirel.milo.R.id.frame_loading).getVisibility());
    }

    @Test
    public void recordDeleteAndNext() {
        MainActivity main = start();
        touch(main.mRecordButton, MotionEvent.ACTION_DOWN);
        idle(5000);
        touch(main.mRecordButton, MotionEvent.ACTION_UP);
        assertEquals(1, MLGlobalData.getInstance().getClipsSize());
        View delete = main.findViewById(com.renrirel.milo.R.id.timeline_record_stop);
        delete.performClick();
        assertEquals(1, MLGlobalData.getInstance().getClipsSize());
        delete.performClick();
        assertEquals(0, MLGlobalData.getInstance().getClipsSize());
        assertEquals(0f, main.recordedTime, 0f);

        touch(main.mRecordButton, MotionEvent.ACTION_DOWN);
        idle(5000);
        touch(main.mRecordButton, MotionEvent.ACTION_UP);
        View next = main.findViewById(com.renrirel.milo.R.id.timeline_video_delete);
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        assertEquals(EditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Held past 15 s: the recording stops at the cap and the editor opens.
        touch(main.mRecordButton, MotionEvent.ACTION_DOWN);
        idle(12000);
        assertFalse(main.cameraFragment.isRecording);
        assertEquals(EditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        touch(main.mRecordButton, MotionEvent.ACTION_UP);
    }
}
