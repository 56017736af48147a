/*
 * Drives MainActivity under Robolectric through the camera screen: the content and filter panels,
 * the camera switch lock and flash, clip and photo recording, bubble text editing, and the theme
 * detail and reorder screens. Before each test, shared state is reset, the local server runs,
 * permissions are granted and the first-run flag is off, and the setup waits until the limited
 * theme and the content pager's adapter exist. Assertions read the activity's fields, the camera
 * fragment's MLAccessory3DView, MLGlobalData, MLPreference and ThemeManager, so each UI action is
 * checked against the state it changes. Activities the screen starts are only recorded, so tests
 * build them from the captured intent.
 */
package com.renrirel.milo;

import static com.renrirel.milo.TestSupport.await;
import static com.renrirel.milo.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static com.renrirel.milo.TestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrirel.milo.contentview.comboviews.ComboView;
import com.renrirel.milo.filterview.FilterView;
import com.renrirel.milo.model.ContentDB;
import com.renrirel.milo.mypage.MyPagesActivity;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.network.tasks.StoreTask;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.reorder.ReorderActivity;
import com.renrirel.milo.view.detailfragment.DetailFragment;
import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.limited.LimitedContentStatus;
import com.renrirel.milokit.accessory.MLAccessory3DView;
import com.renrirel.milokit.foreground.MLForegroundDataPool;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * The camera screen's jobs, from MainActivity started as the launcher, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /**
     * controller and main are replaced when a test restarts the screen, so the helpers read main
     * each time rather than keeping a view of their own.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void start() throws Exception {
        // MLGlobalData and the other singletons asserted on are static and outlive one test, so
        // the reset comes before the server starts and the activity is built.
        TestSupport.resetState();
        TestSupport.startServer();
        // Written before buildActivity, so any read of the flag while the activity is created
        // already sees false.
        new MLPreference(app).put("FIRST_RUN_v2_3", false);
        // Granted before setup, so permission checks made while the activity starts find all four.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The launch intent carries the launcher action and category as a real start would; the
        // class built is MainActivity whatever the intent names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        main = controller.get();
        // The limited theme and the pager's adapter arrive after the server answers on other
        // threads; tests that count strip entries or pages would see fewer without this wait.
        await(() -> LimitedContentManager.getInstance().hasLimitedTheme() && main.contentView.findViewById(R.id.content_view_pager) != null
                && ((ViewPager) main.contentView.findViewById(R.id.content_view_pager)).getAdapter() != null);
    }

    @After
    public void stop() {
        // Uses the current controller, so a test that rebuilt the screen tears down the activity
        // it left running, before the server stops.
        controller.pause().stop().destroy();
        TestSupport.stopServer();
    }

    /**
     * The view the camera fragment puts worn items on; tests read what it wears through
     * getContentData.
     */
    MLAccessory3DView camera() {
        return main.mCameraFragment.accessoryView;
    }

    /**
     * Depth-first search returning the first view that is an instance of type, the given view
     * included, or null; for example the first RecyclerView inside a filter page.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // For a plain View the instanceof test fails at once, so leaves end the recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list laid out at 1000 x 300, so each row has its view. */
    static ViewGroup laidOut(View list) {
        // EXACTLY specs force 1000 x 300 whatever the list's layout params say; getChildAt then
        // indexes the rows that fit on screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        return (ViewGroup) list;
    }

    /** The content page of the category whose first tile is the given item, shown in the pager. */
    ComboView page(int category, int first) {
        ViewPager pager = (ViewPager) main.contentView.findViewById(R.id.content_view_pager);
        for (int position = 0; position < pager.getAdapter().getCount(); position++) {
            // No smooth scroll, then idle(0) runs the pending layout, so the pager has added its
            // pages as children before they are searched.
            pager.setCurrentItem(position, false);
            idle(0);
            for (int i = 0; i < pager.getChildCount(); i++) {
                ComboView view = (ComboView) pager.getChildAt(i);
                // The pager keeps neighbour pages as children too; only the shown page has its
                // left edge at the pager's scroll position, so the others are skipped.
                if (view.category == category && view.page == first && view.getLeft() == pager.getScrollX()) {
                    return view;
                }
            }
        }
        // With no match this is null, and a caller's findViewById on it throws a
        // NullPointerException.
        return null;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void contentPanel() throws Exception {
        // The first start puts the first theme's first item on, once.
        assertEquals(0, main.selectedIndexPath.category);
        assertEquals(0, main.selectedIndexPath.index);
        // Read with default true, so false proves the app wrote the flag after putting the first
        // item on.
        assertFalse(new MLPreference(main).getValue("NEED_FIRST_CONTENT", true));

        tap(main.findViewById(R.id.btn_content));
        assertEquals(View.VISIBLE, main.bottomViewContainer.getVisibility());
        // The strip: store, the limited theme, the two built-in themes, the detail footer.
        ViewGroup strip = (ViewGroup) main.contentView.findViewById(R.id.theme_list);
        assertEquals(5, strip.getChildCount());
        // Index 3 is the second built-in theme, after the store at 0, the limited theme at 1 and
        // the first theme at 2.
        assertEquals("Party", text(strip.getChildAt(3), R.id.categoryTitleTV));
        tap(strip.getChildAt(3));
        ViewPager pager = (ViewPager) main.contentView.findViewById(R.id.content_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // All categories share one pager of four pages; tapping Party moves it to position 3.
        assertEquals(3, pager.getCurrentItem());

        // An item: the camera wears it and the hints show its trigger.
        tap(page(1, 0).findViewById(R.id.ONE_Item2));
        // The index is the tile's place on its page: ONE_Item2 gives 1 here, and ONE_Item1 gives 0
        // below.
        assertEquals(1, main.selectedIndexPath.category);
        assertEquals(1, main.selectedIndexPath.index);
        assertEquals(1, camera().getContentData().size());
        assertEquals("01_000181.scnassets", camera().getContentData().getItem(0).info.assetName);
        assertEquals(1, main.triggerHintView.getItemCount());

        // A combo: its members, its triggers and its main trigger's hint.
        tap(page(1, 0).findViewById(R.id.ONE_Item1));
        assertEquals(0, main.selectedIndexPath.index);
        // Three items worn but two hint rows: the hint list counts triggers, not members.
        assertEquals(3, camera().getContentData().size());
        assertEquals(2, main.triggerHintView.getItemCount());
        // text() takes the first R.id.text inside the hint view, which is the row of the combo's
        // main trigger.
        assertEquals(main.getString(R.string.tt_hintEyeClose), text(main.triggerHintView, R.id.text));

        // A limited content, once downloaded.
        LimitedContent limited = (LimitedContent) LimitedContentManager.getInstance().data.contents.get(0);
        // The status changes on another thread, so the limited page is looked for only once it
        // reads Downloaded.
        await(() -> limited.status == LimitedContentStatus.Downloaded);
        // The limited theme's pages carry category -1 in page()'s match.
        ComboView limitedPage = page(-1, 0);
        assertTrue(limitedPage.isLimitedContent());
        tap(limitedPage.findViewById(R.id.ONLYCONT_Item1));
        assertEquals("00_000401.scnassets", camera().getContentData().getItem(0).info.assetName);
        assertEquals(1, main.triggerHintView.getItemCount());
        assertEquals(main.getString(R.string.tt_hintHappy), text(main.triggerHintView, R.id.text));

        // Done hides the panel with INVISIBLE, not GONE, and the My page button shows again.
        tap(main.contentView.findViewById(R.id.content_view_done));
        assertEquals(View.INVISIBLE, main.bottomViewContainer.getVisibility());
        assertEquals(View.VISIBLE, main.myPageButton.getVisibility());
    }

    @Test
    public void filterPanel() throws Exception {
        tap(main.findViewById(R.id.btn_filter));
        assertEquals(View.VISIBLE, main.bottomViewContainer.getVisibility());
        FilterView filters = main.filterView;
        // Row 1 of the first tab's list selects filter index 1, which MLGlobalData keeps for the
        // session.
        tap(((ViewGroup) find(filters.viewPager.getChildAt(0), RecyclerView.class)).getChildAt(1));
        assertEquals(1, MLGlobalData.getInstance().getCurrentFilterIndex());

        tap(filters.findViewById(R.id.filter_button2));
        assertEquals(1, filters.viewPager.getCurrentItem());
        tap(((ViewGroup) find(filters.viewPager.getChildAt(1), RecyclerView.class)).getChildAt(1));
        // Foreground rows are shifted by one against the pool: row 1 is the pool's data 0.
        assertEquals(MLForegroundDataPool.getInstance(main).getData(0), main.mCameraFragment.foreground);
        // A theme's foregrounds arrive while the pick at the list's end keeps row 0 scrolled off:
        // the pick falls back to none.
        for (int i = 0; i < 10; i++) {
            // Ten more entries make the list long enough that scrolling to position 11 puts row 0
            // off screen.
            MLForegroundDataPool.getInstance(main).insertData(MLForegroundDataPool.getInstance(main).getData(1));
        }
        RecyclerView foregrounds = (RecyclerView) find(filters.viewPager.getChildAt(1), RecyclerView.class);
        foregrounds.getAdapter().notifyDataSetChanged();
        foregrounds.scrollToPosition(11);
        idle(0);
        // The last child on screen is row 11, which by the same shift is the pool's data 10.
        tap(foregrounds.getChildAt(foregrounds.getChildCount() - 1));
        assertEquals(MLForegroundDataPool.getInstance(main).getData(10), main.mCameraFragment.foreground);
        MLForegroundDataPool.getInstance(main).insertData(MLForegroundDataPool.getInstance(main).getData(1));
        // refreshForeground makes the panel reread the pool after the last insert; after it the
        // camera fragment holds no foreground.
        main.filterView.refreshForeground();
        idle(0);
        assertEquals(null, main.mCameraFragment.foreground);

        tap(filters.findViewById(R.id.filter_button3));
        // the saved preset, level 3 at first, is highlighted
        View preset = ((ViewGroup) filters.findViewById(R.id.beautify_list)).getChildAt(3);
        assertEquals(View.VISIBLE, preset.findViewById(R.id.image_list_item_highlight_circle).getVisibility());
        assertEquals(View.VISIBLE, filters.findViewById(R.id.filter_basic).getVisibility());
        // filter_basic opens the level rows; the level taps below pick beautify 1 and slim 4 by
        // id.
        tap(filters.findViewById(R.id.filter_basic));
        tap(filters.findViewById(R.id.beautify_level1));
        tap(filters.findViewById(R.id.slim_level4));
        MLPreference preference = new MLPreference(main);
        // The default -1 makes a missing key fail the check instead of matching a real level.
        assertEquals(1, preference.getValue("beautifyLevel", -1));
        assertEquals(4, preference.getValue("slimLevel", -1));
        assertEquals(1, main.mCameraFragment.beautifyLevel.beautify);
        assertEquals(4, main.mCameraFragment.beautifyLevel.slim);
        tap(filters.findViewById(R.id.filter_done));
        assertEquals(View.INVISIBLE, main.bottomViewContainer.getVisibility());

        // The next camera screen shows the levels kept.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // idle(100) lets the new screen's start-up work run before its icons are read.
        idle(100);
        // One visible icon per row marks the kept level: icon1 for beautify and icon4 for slim,
        // the rest hidden.
        assertEquals(View.VISIBLE, main.filterView.findViewById(R.id.beautify_icon1).getVisibility());
        assertEquals(View.INVISIBLE, main.filterView.findViewById(R.id.beautify_icon4).getVisibility());
        assertEquals(View.VISIBLE, main.filterView.findViewById(R.id.slim_icon4).getVisibility());
        assertEquals(View.INVISIBLE, main.filterView.findViewById(R.id.slim_icon1).getVisibility());
        // So does the camera.
        assertEquals(1, main.mCameraFragment.beautifyLevel.beautify);
        assertEquals(4, main.mCameraFragment.beautifyLevel.slim);
    }

    @Test
    public void cameraSwitchLocksTwoSecondsAndFlash() throws Exception {
        View cameraSwitch = main.findViewById(R.id.btn_camera_switch);
        View record = main.findViewById(R.id.btn_camera_record);
        View flash = main.findViewById(R.id.btn_camera_flash);
        tap(cameraSwitch);
        // Switching cameras disables the switch and the record button for the lock; the flash
        // button staying visible shows the switch lands on the back camera.
        assertFalse(cameraSwitch.isEnabled());
        assertFalse(record.isEnabled());
        assertEquals(View.VISIBLE, flash.getVisibility());
        // A hold during the lock records nothing.
        hold(main.findViewById(R.id.controlArea));
        // The hold in the lock runs the looper 600 ms but adds no clip.
        assertEquals(0, MLGlobalData.getInstance().getClipsSize());
        idle(1300);
        assertFalse(cameraSwitch.isEnabled());
        idle(200);
        // With hold's 600 ms the screen has idled 1900 ms at the first check and 2100 ms at this
        // one, so the two-second lock ends between them.
        assertTrue(cameraSwitch.isEnabled());
        assertTrue(record.isEnabled());

        tap(flash);
        // getCreatedFromResId names the drawable resource the background was built from, which
        // tells flash on from flash off.
        assertEquals(R.drawable.ic_main_flash_on_btn_selector, shadowOf(flash.getBackground()).getCreatedFromResId());
        // A clip on the back camera keeps the flash button.
        hold(main.findViewById(R.id.controlArea));
        assertEquals(1, MLGlobalData.getInstance().getClipsSize());
        assertEquals(View.VISIBLE, flash.getVisibility());
        tap(flash);
        assertEquals(R.drawable.ic_main_flash_off_btn_selector, shadowOf(flash.getBackground()).getCreatedFromResId());
    }

    /** Holds the record button for 600 ms: one clip. */
    void hold(View button) throws Exception {
        // Thread.sleep lets 500 ms of real time pass and idle(600) runs the main looper for 600
        // ms, so the press is long on either clock.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        Thread.sleep(500);
        idle(600);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // idle(0) runs what the release posted, so the clip count is current when hold returns.
        idle(0);
    }

    @Test
    public void recordClipsAndPhotoThenPost() throws Exception {
        View button = main.findViewById(R.id.controlArea);
        // Ten holds reach the clip limit; the eleventh adds nothing and shows the max-clip toast.
        for (int i = 0; i < 10; i++) {
            hold(button);
        }
        assertEquals(10, MLGlobalData.getInstance().getClipsSize());
        hold(button);
        assertEquals(10, MLGlobalData.getInstance().getClipsSize());
        assertEquals(main.getString(R.string.record_toast_max_clip), ShadowToast.getTextOfLatestToast());

        // A down and an up with no wait between is a tap, which saves a photo under
        // VIDEO_FILE_PATH instead of a clip.
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        // The filter counts only .jpg names, so the ten clips' files do not count; one photo means
        // the tap saved exactly one.
        String[] photos = new File(MLFilePath.VIDEO_FILE_PATH).list((dir, name) -> name.endsWith(".jpg"));
        assertEquals(1, photos.length);

        // Delete asks twice.
        tap(main.findViewById(R.id.deleteBtn));
        assertEquals(10, MLGlobalData.getInstance().getClipsSize());
        // The second tap confirms, and only then is the last clip dropped, ten becoming nine.
        tap(main.findViewById(R.id.deleteBtn));
        assertEquals(9, MLGlobalData.getInstance().getClipsSize());

        // With clips, My page asks first.
        tap(main.findViewById(R.id.relativeLayout_myRenrirel));
        // The warning dialog's OK goes on to My page; the clip count checked later shows the clips
        // are kept.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.warning_dialog_ok_btn));
        assertEquals(MyPagesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        tap(main.findViewById(R.id.doneBtn));
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        // PostActivity is built from the captured intent, since Robolectric only records it; it
        // must start with the nine clips left.
        Robolectric.buildActivity(PostActivity.class, post).setup();
        assertEquals(9, MLGlobalData.getInstance().getClipsSize());
    }

    @Test
    public void editBubbleText() throws Exception {
        tap(main.findViewById(R.id.btn_content));
        tap(page(1, 0).findViewById(R.id.ONE_Item4));
        assertEquals("I love you", camera().getContentData().getItem(0).info.bubble);

        // A down then an up at (1, 1) on the camera view opens the bubble editor for the worn
        // item, filled with its current text.
        touch(camera(), MotionEvent.ACTION_DOWN, 1, 1);
        touch(camera(), MotionEvent.ACTION_UP, 1, 1);
        View editor = main.findViewById(R.id.bubble_edit_layout);
        EditText text = (EditText) main.findViewById(R.id.bubble_edit_text);
        View confirm = main.findViewById(R.id.bubble_edit_confirm_button);
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("I love you", text.getText().toString());
        text.setText(" ");
        // Text of only a space disables confirm, so blank bubble text cannot be set.
        assertFalse(confirm.isEnabled());
        text.setText("Hello");
        tap(confirm);
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals("Hello", camera().getContentData().getItem(0).info.bubble);
    }

    @Test
    public void themeDetailAndReorder() throws Exception {
        // A third theme, installed from the store: it comes first.
        final boolean[] done = new boolean[2];
        // The store list is loaded first because startDownload takes a position in that list, 0
        // here.
        StoreTask.requestStoreList(new StoreTask.Callback() {
            public void onSuccess() { done[0] = true; }
            public void onFailure() { }
        });
        await(() -> done[0]);
        DownloadManager.getInstance().startDownload(app, 0, new DownloadStatusCallback() {
            public void onSuccess(int position) { done[1] = true; }
            public void onProgress(int position, int percent) { }
            public void onFailure(int position) { }
        });
        // Both are awaited: the download callback alone does not show the theme has reached
        // ThemeManager.
        await(() -> done[1] && ThemeManager.getInstance().themeModels.size() == 3);
        assertEquals(Arrays.asList("th_000201", "th_000017", "th_000018"), ThemeManager.getInstance().getThemeIDList());

        tap(main.findViewById(R.id.btn_content));
        ViewGroup strip = (ViewGroup) main.contentView.findViewById(R.id.theme_list);
        // With three themes the strip has six entries, so child 5 is the detail footer.
        tap(strip.getChildAt(5));
        // Idle so the fragment transaction commits and the detail's views exist before they are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DetailFragment detail = (DetailFragment) main.getFragmentManager().findFragmentById(R.id.frameLayout_detail_fragment);
        View root = detail.getView();
        GridView combos = (GridView) root.findViewById(R.id.detail_fragment_combogridview);
        GridView contents = (GridView) root.findViewById(R.id.detail_fragment_contentgridview);
        // The detail opens on the first theme, the installed one, which holds a single content.
        assertEquals("th_000201", detail.getArguments().getString("themeID"));
        assertEquals(1, contents.getAdapter().getCount());
        // Only the store's loading spins the detail's spinner.
        assertFalse(root.findViewById(R.id.detail_fragment_loading_progress_bar).isShown());

        // Another theme from the detail's own strip (store, limited, three themes, footer).
        ViewGroup detailStrip = (ViewGroup) root.findViewById(R.id.detail_fragment_categoryview).findViewById(R.id.theme_list);
        // Child 3 here is Basic, since the installed theme now takes index 2.
        tap(detailStrip.getChildAt(3));
        assertEquals("Basic", text(root, R.id.detail_fragment_title));
        assertEquals(2, combos.getAdapter().getCount());
        assertEquals(4, contents.getAdapter().getCount());
        // A combo's trigger hints show on pages that turn on their own.
        View hints = root.findViewById(R.id.hintview_detail);
        // Tapping a combo's click area shows its hints; the pager then reaching page 1 with no
        // input shows the pages turn on their own.
        tap(combos.getChildAt(0).findViewById(R.id.grid_item_themedetail_combo_click_area));
        assertEquals(View.VISIBLE, hints.getVisibility());
        ViewPager hintPages = (ViewPager) find(hints, ViewPager.class);
        await(() -> hintPages.getCurrentItem() == 1);

        tap(hints.findViewById(R.id.detail_hint_close_btn));
        // Once the hints close, child 5 of the detail strip, its footer, starts ReorderActivity.
        tap(detailStrip.getChildAt(5));
        Intent reorder = shadowOf(main).getNextStartedActivity();
        assertEquals(ReorderActivity.class.getName(), reorder.getComponent().getClassName());
        ReorderActivity activity = Robolectric.buildActivity(ReorderActivity.class, reorder).setup().get();
        // Laid out by hand so rows 0 to 2 have views and tops to aim the touches at.
        ViewGroup list = laidOut(activity.findViewById(R.id.list_view_reorder));
        // Party dragged above Basic.
        touch(list.getChildAt(2).findViewById(R.id.drag_handle), MotionEvent.ACTION_DOWN, 1, 1);
        touch(list, MotionEvent.ACTION_DOWN, 10, list.getChildAt(2).getTop() + 1);
        touch(list, MotionEvent.ACTION_MOVE, 10, list.getChildAt(1).getTop() + 1);
        touch(list, MotionEvent.ACTION_UP, 10, list.getChildAt(1).getTop() + 1);
        assertEquals(Arrays.asList("th_000201", "th_000018", "th_000017"), ThemeManager.getInstance().getThemeIDList());
        // goBack finishes the screen, and the new order is already in ContentDB.
        tap(activity.findViewById(R.id.goBack));
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("th_000201", "th_000018", "th_000017"), new ContentDB(app).selectThemeIDs());

        // Party flung out and removed once confirmed; Back saves that too.
        activity = Robolectric.buildActivity(ReorderActivity.class, reorder).setup().get();
        list = laidOut(activity.findViewById(R.id.list_view_reorder));
        touch(list.getChildAt(1).findViewById(R.id.drag_handle), MotionEvent.ACTION_DOWN, 1, 1);
        touch(list, MotionEvent.ACTION_DOWN, 10, list.getChildAt(1).getTop() + 1);
        // An up at x=900 after a down at x=10 is a sideways fling, which asks to delete Party.
        touch(list, MotionEvent.ACTION_UP, 900, list.getChildAt(1).getTop() + 1);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.theme_delete_dialog_ok_btn));
        assertEquals(Arrays.asList("th_000201", "th_000017"), ThemeManager.getInstance().getThemeIDList());
        // Back finishes the screen and saves the order, as goBack did.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList("th_000201", "th_000017"), new ContentDB(app).selectThemeIDs());
        // The main strip is back to five entries: store, limited, two themes, footer.
        assertEquals(5, laidOut(main.contentView.findViewById(R.id.theme_list)).getChildCount());
        // So does the theme detail still on screen.
        assertEquals(5, laidOut(detailStrip).getChildCount());
        // The next start keeps Party removed.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(Arrays.asList("th_000201", "th_000017"), ThemeManager.getInstance().getThemeIDList());
    }
}
