/*
 * Drives the camera screen, MainActivity, through its user flows: startup with and without the
 * finished-tutorial flag, recording clips by holding the record button, the camera switch and
 * flash, combos and filters picked by tap or swipe, contents added item by item, an unzipped
 * package, the trip to my page, and the tip overlay. Each test first runs grant, which resets
 * shared state and grants permissions, because the assertions read process-wide singletons such as
 * MLGlobalData and MLComboDataPool. Most tests open the screen through start, and time moves only
 * through idle, so every recorded length and delay follows the milliseconds passed to idle.
 */
package com.renrirel.milo.activity;

import static com.renrirel.milo.TestSupport.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static com.renrirel.milo.TestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.milo.R;
import com.renrirel.milo.TestSupport;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.view.ComboView;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;
import com.renrirel.milokit.utils.MLZipUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The other version's camera screen, activity.MainActivity, started by an explicit Intent.
 */
@RunWith(RobolectricTestRunner.class)
public class OldCameraJobsTest {

    /**
     * Set anew before each test; used to build Intents, grant permissions and back MLPreference.
     */
    private Application app;

    @Before
    public void grant() throws Exception {
        // Runs before anything else so that clip counts, the filter index and preference values
        // written by an earlier test cannot reach this one's assertions.
        TestSupport.resetState();
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, because the storage folder and the camera and
        // recorder that the tests drive are set up during setup.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The screen as Android shows it: created, resumed, focused; the camera opened. */
    private MainActivity start() {
        // Written before the activity is built so the screen takes the finished-tutorial path;
        // startMakesFolderPoolsAndCameraAfterTutorialCheck shows that without the flag the camera
        // only arrives 2.5 s later.
        new MLPreference(app).put("MILO_TUTORIAL_FINISH", true);
        // Focus is delivered after setup, in the order Android reports it once the window is
        // visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup().windowFocusChanged(true);
        // 100 ms runs the work the screen posted during startup, well short of the 2.5 s tutorial
        // delay.
        idle(100);
        return controller.get();
    }

    @Test
    public void startMakesFolderPoolsAndCameraAfterTutorialCheck() {
        // No tutorial flag and no focus here, so the startup delay path is taken.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // The milo folder on external storage holds the app's videos; the video helper in
        // OldScreensJobsTest writes into the same folder.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "milo").isDirectory());
        assertFalse(MLComboDataPool.getInstance(app).getItems().isEmpty());
        // The tutorial has not finished: the camera comes 2.5 s later.
        assertNull(main.cameraFragment);
        assertTrue(main.mProgressDialog.isShowing());
        // 2600 ms is just past the 2.5 s delay, so by now the camera fragment exists and the
        // loading frame and progress dialog are gone.
        idle(2600);
        assertNotNull(main.cameraFragment);
        assertFalse(main.mProgressDialog.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.frame_loading).getVisibility());
    }

    @Test
    public void recordDeleteAndNext() {
        MainActivity main = start();
        View next = main.findViewById(R.id.timeline_video_delete);
        // The view with id timeline_video_delete serves as the next button; it stays invisible
        // while no clip exists.
        assertEquals(View.INVISIBLE, next.getVisibility());
        // Holding for 5000 ms between down and up records one clip of about 5 s.
        touch(main.mRecordButton, MotionEvent.ACTION_DOWN, 10, 10);
        idle(5000);
        touch(main.mRecordButton, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, MLGlobalData.getInstance().getClipsSize());
        // Deleting takes two taps on timeline_record_stop: after the first the count is still 1,
        // after the second it is 0 and recordedTime is back to zero.
        View delete = main.findViewById(R.id.timeline_record_stop);
        tap(delete);
        assertEquals(1, MLGlobalData.getInstance().getClipsSize());
        tap(delete);
        assertEquals(0, MLGlobalData.getInstance().getClipsSize());
        assertEquals(0f, main.recordedTime, 0f);

        touch(main.mRecordButton, MotionEvent.ACTION_DOWN, 10, 10);
        idle(5000);
        touch(main.mRecordButton, MotionEvent.ACTION_UP, 10, 10);
        // A second 5 s clip makes the next button appear.
        assertEquals(View.VISIBLE, next.getVisibility());
        tap(next);
        assertEquals(EditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Held past 15 s: the recording stops at the cap and the editor opens.
        touch(main.mRecordButton, MotionEvent.ACTION_DOWN, 10, 10);
        // The 5 s clip is still counted, so 5 + 12 = 17 s passes the 15 s cap while the button is
        // still held; recording stops by itself and the editor is started.
        idle(12000);
        assertFalse(main.cameraFragment.isRecording);
        assertEquals(EditActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Lifting the finger after the automatic stop only ends the gesture; nothing about it is
        // asserted.
        touch(main.mRecordButton, MotionEvent.ACTION_UP, 10, 10);
    }

    @Test
    public void cameraSwitchIsLockedTwoSecondsAndFlashToggles() {
        MainActivity main = start();
        View toggle = main.findViewById(R.id.toggle_camera_button);
        View flash = main.findViewById(R.id.flash_button);
        tap(toggle);
        // Right after a switch the toggle is disabled, and the flash button stays visible for the
        // camera now in use.
        assertFalse(toggle.isEnabled());
        assertEquals(View.VISIBLE, flash.getVisibility());
        // 2000 ms is exactly the lock time, after which the toggle accepts taps again.
        idle(2000);
        assertTrue(toggle.isEnabled());
        tap(flash);
        // Each tap flips the flash background between its on and off drawables, compared by
        // resource id.
        assertEquals(R.drawable.btn_camera_top_flash_on, shadowOf(flash.getBackground()).getCreatedFromResId());
        tap(flash);
        assertEquals(R.drawable.btn_camera_top_flash_off, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    @Test
    public void combosFromPagesLibraryAndSwipe() {
        MainActivity main = start();
        // The same pool instance the screen uses; checkCombo turns the camera's current item
        // indexes into a combo index.
        MLComboDataPool combos = MLComboDataPool.getInstance(main);
        tap(main.findViewById(R.id.main_theme_button));
        assertEquals(View.VISIBLE, main.mBottomComboView.getVisibility());
        // Tapping the image of the first ComboView page applies combo 0.
        tap(((ComboView) main.mBottomComboView.mViewArr.get(0)).themeImageView);
        assertEquals(0, combos.checkCombo(main.getCameraCurrentItems()));

        // A drag to the left over the masker picks the next combo.
        View masker = main.findViewById(R.id.main_masker_view);
        // Down at x = 300 and up at x = 200 is a 100 px drag to the left, which moves from combo 0
        // to combo 1.
        touch(masker, MotionEvent.ACTION_DOWN, 300, 10);
        touch(masker, MotionEvent.ACTION_UP, 200, 10);
        assertEquals(1, combos.checkCombo(main.getCameraCurrentItems()));

        tap(main.findViewById(R.id.btn_add));
        assertEquals(View.VISIBLE, main.mThemeLibraryView.getVisibility());
        ListView list = (ListView) main.mThemeLibraryView.findViewById(R.id.theme_library_list_view);
        // Picking the library's first row closes the library and applies combo 0 again.
        tap(list.getChildAt(0));
        assertEquals(View.GONE, main.mThemeLibraryView.getVisibility());
        assertEquals(0, combos.checkCombo(main.getCameraCurrentItems()));
    }

    @Test
    public void contentsReachCameraAndUserPageCanBeRemoved() {
        MainActivity main = start();
        tap(main.findViewById(R.id.main_theme_button));
        // Closing the bottom combo panel with btn_bottom_close leaves the contents view open.
        tap(main.findViewById(R.id.btn_bottom_close));
        assertEquals(View.VISIBLE, main.mContentsView.getVisibility());
        GridView grid = (GridView) main.mContentsView.findViewById(R.id.lib_grid);
        int[] tabs = { R.id.btn_hat, R.id.btn_eye, R.id.btn_nose, R.id.btn_sticker };
        // Each of the four tabs (hat, eye, nose, sticker) gets its first grid cell picked;
        // idle(10) lets posted work finish before the next tab.
        for (int tab : tabs) {
            tap(main.mContentsView.findViewById(tab));
            tap(grid.getChildAt(0));
            idle(10);
        }
        // All four parts are at index 0, one per tab, in the tabs' order.
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, main.getCameraCurrentItems());
        // Not a stored combo: the user's own page leads the combos and shows the items.
        assertEquals(MLComboDataPool.CUSTOM, MLComboDataPool.getInstance(main).checkCombo(main.getCameraCurrentItems()));
        assertTrue(main.mBottomComboView.mViewArr.get(0) instanceof UserContentsView);
        tap(main.mContentsView.findViewById(R.id.btn_ctt_close));
        // Closing contents with a custom item set brings up the my page button.
        assertEquals(View.VISIBLE, main.mMyPageButton.getVisibility());

        tap(main.findViewById(R.id.main_theme_button));
        UserContentsView user = (UserContentsView) main.mBottomComboView.mViewArr.get(0);
        assertEquals(R.drawable.bottom_library_user_contents_item_frame, shadowOf(
                user.findViewById(R.id.bottom_library_user_contents_hat_imageview).getBackground()).getCreatedFromResId());
        // btn_delete drops the user's own page, so the first page is a stored combo again.
        tap(main.findViewById(R.id.btn_delete));
        assertFalse(main.mBottomComboView.mViewArr.get(0) instanceof UserContentsView);
    }

    @Test
    public void filterPickedAndSwipedReachesCamera() {
        MainActivity main = start();
        tap(main.findViewById(R.id.main_filter_button));
        assertEquals(View.VISIBLE, main.findViewById(R.id.gridview_filters).getVisibility());
        GridView grid = (GridView) main.findViewById(R.id.gridview_filters);
        // The third cell has index 2, which becomes the global filter index; the same leftward
        // drag as for combos then raises it to 3.
        tap(grid.getChildAt(2));
        assertEquals(2, MLGlobalData.getInstance().getCurrentFilterIndex());
        View masker = main.findViewById(R.id.main_masker_view);
        touch(masker, MotionEvent.ACTION_DOWN, 300, 10);
        touch(masker, MotionEvent.ACTION_UP, 200, 10);
        assertEquals(3, MLGlobalData.getInstance().getCurrentFilterIndex());
    }

    @Test
    public void storePackageUnzippedRefreshesCombos() throws Exception {
        MainActivity main = start();
        // Taken before unzipping so that exactly one added page can be checked.
        int pages = main.mBottomComboView.mViewArr.size();
        File zip = new File(main.getCacheDir(), "package.zip");
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        // One folder with an info.properties of type combo naming a single hat, plus an image
        // whose entry name ends in _t.png.
        out.putNextEntry(new ZipEntry("cb_000499.scnassets/info.properties"));
        out.write(("type=combo\nname=Party\nhat=01_000103.scnassets\neyes=\nnose=\nsticker=\n").getBytes("UTF-8"));
        out.putNextEntry(new ZipEntry("cb_000499.scnassets/cb_000499_t.png"));
        out.write(new byte[] { 1 });
        out.close();
        // Unpacks into the app's files folder under the tag pkg_test; idle(10) lets the screen's
        // refresh of its combo pages land before the count is read.
        MLZipUtility.getInstance(main).unzip(zip.getPath(), main.getFilesDir().getPath(), "pkg_test");
        idle(10);
        assertEquals(pages + 1, main.mBottomComboView.mViewArr.size());
    }

    @Test
    public void myPageOpensAfterConfirmWhenSegmentsExist() {
        MainActivity main = start();
        // With no clips recorded my page opens at once.
        tap(main.findViewById(R.id.my_page_button));
        assertEquals(MyPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        touch(main.mRecordButton, MotionEvent.ACTION_DOWN, 10, 10);
        idle(1000);
        touch(main.mRecordButton, MotionEvent.ACTION_UP, 10, 10);
        // With a 1 s clip recorded the tap starts nothing and shows a WarningDialog; only its ok
        // button goes on to my page.
        tap(main.findViewById(R.id.my_page_button));
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WarningDialog);
        tap(dialog.findViewById(R.id.warning_dialog_ok_btn));
        assertEquals(MyPageActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tipShowsForTwoSecondsUpToSixTimes() {
        MainActivity main = start();
        TextView tip = (TextView) main.mTipView.findViewById(R.id.tip_view_text);
        // A counter of 5 means this tap shows the tip for the sixth time, with tip5's text; after
        // 2000 ms it hides, and the next tap shows none because six showings are reached.
        new MLPreference(main).put("CHECK_MAIN_COMBO", 5);
        tap(main.findViewById(R.id.main_theme_button));
        assertTrue(main.mTipView.isShown());
        assertEquals(main.getString(R.string.tip5), tip.getText().toString());
        idle(2000);
        assertFalse(main.mTipView.isShown());
        tap(main.findViewById(R.id.main_theme_button));
        assertFalse(main.mTipView.isShown());
    }
}
