/*
 * Robolectric tests that drive the theme store and theme jobs through MainActivity and
 * StoreActivity against a local server. Before each test TestSupport's shared state is reset and a
 * server is started, and after each test it is stopped, so every test begins the same way.
 * startMain and openStore must run in that order. openStore catches the Intent that MainActivity
 * starts, then builds StoreActivity from it by hand. Tests that need no launcher build
 * StoreActivity directly. firstRow and label read the list rows, and await holds each check until
 * the background work it depends on has shown up in the views.
 */
package com.renrirel.milo.store;

import static com.renrirel.milo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirel.milo.MainActivity;
import com.renrirel.milo.R;
import com.renrirel.milo.TestSupport;
import com.renrirel.milo.contentview.categoryview.CategoryAdapter;
import com.renrirel.milo.contentview.comboviews.ComboView;
import com.renrirel.milo.limited.LimitedContent;
import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.limited.LimitedContentStatus;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.view.detailfragment.DetailFragment;
import com.renrirel.milokit.accessory.MLContentData;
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
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.List;

import server.LocalServer;

/**
 * The store and its themes, each job from the screen that starts it, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so that failedRowDownloadIsReadyAgainAndTold can start the server again on the same
     * port after stopping it mid-test.
     */
    int port;
    /**
     * Set only by startMain. It is used to pause, stop, restart and resume MainActivity around the
     * StoreActivity that covers it, and it stays null in tests that never call startMain.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Before
    public void startServer() throws Exception {
        TestSupport.resetState();
        // startServer returns the server's URL as a string, and only its port is kept.
        port = new URL(TestSupport.startServer()).getPort();
    }

    @After
    public void stopServer() {
        TestSupport.stopServer();
    }

    /** MainActivity as the launcher starts it after the first run, its permissions granted. */
    void startMain() throws Exception {
        // This is written before the activity is built so that MainActivity reads it on its first
        // create.
        new MLPreference(app).put("FIRST_RUN_v2_3", false);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() takes the activity through create, start and resume, so its views exist when the
        // helpers look them up.
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // Later taps need the strip laid out. The store header is at position 0 and the limited
        // theme at 1, so more than three items means at least two installed themes follow them.
        await(() -> LimitedContentManager.getInstance().hasLimitedTheme() && strip().getAdapter().getItemCount() > 3);
    }

    /**
     * The strip is looked up anew on every call rather than cached, so each caller gets the view
     * as it currently stands.
     */
    RecyclerView strip() {
        return (RecyclerView) main.contentView.findViewById(R.id.theme_list);
    }

    /** Opens the content panel and taps the store header of its category strip. */
    StoreActivity openStore() throws Exception {
        tap(main.findViewById(R.id.btn_content));
        // Running the main looper lets the opened panel lay out its strip. Without it,
        // findViewHolderForAdapterPosition could return null.
        shadowOf(Looper.getMainLooper()).idle();
        tap(strip().findViewHolderForAdapterPosition(0).itemView);
        // Robolectric records the started Intent instead of launching it, and the test checks that
        // it targets StoreActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(StoreActivity.class.getName(), intent.getComponent().getClassName());
        // MainActivity is paused and stopped as it would be behind StoreActivity, and the tests
        // later bring it back with restart().resume().
        mainController.pause().stop();
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        return store;
    }

    /** The first row, once the server's two themes are listed. */
    View firstRow(StoreActivity store) throws Exception {
        ListView list = (ListView) store.findViewById(R.id.store_list);
        // The count must reach the server's two themes and at least one row must be attached,
        // otherwise getChildAt(0) would give null.
        await(() -> list.getCount() == 2 && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /**
     * This reads the text of buttonPreDownload, which the tests compare with the download and
     * downloaded strings, even though the taps go to buttonDownload.
     */
    String label(View row) {
        return ((Button) row.findViewById(R.id.buttonPreDownload)).getText().toString();
    }

    @Test
    public void storeListsServerThemesWithThumbnails() throws Exception {
        startMain();
        StoreActivity store = openStore();
        View row = firstRow(store);
        // The first row is the server's "Party" theme, not yet downloaded.
        assertEquals("Party", ((TextView) row.findViewById(R.id.store_title)).getText().toString());
        assertEquals(app.getString(R.string.download), label(row));
        ImageView thumb = (ImageView) row.findViewById(R.id.imageview_store_item);
        // The server's 32-pixel thumbnail takes the place of the 48-pixel placeholder.
        await(() -> thumb.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 32);
    }

    @Test
    public void storeFailureShowsNetworkDialog() throws Exception {
        // The store is pointed at port 1 on the loopback address instead of the local server's
        // port, so its request fails.
        System.setProperty(ServerProtocol.SERVER_SETTING, "http://127.0.0.1:1");
        // This is built without an Intent and without MainActivity.
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // the progress dialog shows first; the network dialog comes with the failure
        await(() -> ShadowDialog.getLatestDialog() != store.progressDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Once the failure arrives, the progress dialog has been dismissed.
        assertFalse(store.progressDialog.isShowing());
        // The dialog keeps its message view in a field named contentText, which is read here by
        // reflection.
        assertEquals(app.getString(R.string.network_failed_message), ((TextView) ReflectionHelpers.getField(dialog, "contentText")).getText().toString());
    }

    @Test
    public void failedRowDownloadIsReadyAgainAndTold() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View row = firstRow(store);
        // The server is stopped only after the list has loaded, so the download tapped next is the
        // only request that fails.
        LocalServer.stop();
        tap(row.findViewById(R.id.buttonDownload));
        // Both the label returning to download and the error dialog are awaited, because they may
        // appear at different times.
        await(() -> label(row).equals(app.getString(R.string.download)) && ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.download_error), ((TextView) ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "contentText")).getText().toString());
        assertTrue(row.findViewById(R.id.buttonDownload).isEnabled());
        // The server is started again so that the @After step has a running server to stop.
        LocalServer.start(port);
    }

    @Test
    public void rowDownloadInstallsThemeInContentPanel() throws Exception {
        startMain();
        // This is the strip's item count before the install, compared after returning to
        // MainActivity.
        int before = strip().getAdapter().getItemCount();
        StoreActivity store = openStore();
        View row = firstRow(store);
        tap(row.findViewById(R.id.buttonDownload));
        await(() -> label(row).equals(app.getString(R.string.downloaded)));

        // The downloaded theme is unpacked into its own folder, th_000201, under the app's files
        // directory.
        assertTrue(new File(app.getFilesDir(), "th_000201/theme.properties").isFile());
        tap(store.findViewById(R.id.goBack));
        // goBack finishes StoreActivity, and only after that is MainActivity restarted and
        // resumed.
        assertTrue(store.isFinishing());
        mainController.restart().resume();
        // The panel is closed and then opened again before counting, so the count comes from the
        // strip as it is shown after the install.
        tap(main.contentView.findViewById(R.id.content_view_done));
        tap(main.findViewById(R.id.btn_content));
        shadowOf(Looper.getMainLooper()).idle();
        // For example, if before is 4, the strip now holds 5: the store header, the limited theme,
        // then the installed themes with Party among them.
        assertEquals(before + 1, strip().getAdapter().getItemCount());
        // The limited theme comes first, then the newly installed theme.
        View item = strip().findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Party", ((TextView) item.findViewById(R.id.categoryTitleTV)).getText().toString());
    }

    @Test
    public void detailFromStoreFillsGridsAndDownloads() throws Exception {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        View row = firstRow(store);
        // Tapping the row body, not its button, opens the theme's DetailFragment in R.id.container
        // once the looper runs the transaction.
        tap(row);
        shadowOf(Looper.getMainLooper()).idle();
        View detail = ((DetailFragment) store.getFragmentManager().findFragmentById(R.id.container)).getView();
        GridView combos = (GridView) detail.findViewById(R.id.detail_fragment_combogridview);
        GridView contents = (GridView) detail.findViewById(R.id.detail_fragment_contentgridview);
        // The combo grid's adapter may still be null when the detail opens, so it is checked
        // before its count.
        await(() -> combos.getAdapter() != null && combos.getAdapter().getCount() == 1 && contents.getAdapter().getCount() == 1);
        assertEquals("Party", ((TextView) detail.findViewById(R.id.detail_fragment_title)).getText().toString());

        Button download = (Button) detail.findViewById(R.id.detail_fragment_download_button);
        assertEquals(app.getString(R.string.download), download.getText().toString());
        // the local download may end within the tap, past the passing Downloading label
        tap(download);
        await(() -> download.getText().toString().equals(app.getString(R.string.downloaded)));
        // The store row behind it follows.
        assertEquals(app.getString(R.string.downloaded), label(row));
    }

    @Test
    public void newerStoreVersionShowsRedDotsUntilStoreOpens() throws Exception {
        MLPreference preference = new MLPreference(app);
        // Starting from false shows that startup itself sets the flag once it sees a newer store
        // version.
        preference.put("NEW_CONTENT_v2_3", false);
        startMain();
        await(() -> preference.getValue("NEW_CONTENT_v2_3", false));
        assertEquals(View.VISIBLE, main.mainRedDot.getVisibility());
        tap(main.findViewById(R.id.btn_content));
        shadowOf(Looper.getMainLooper()).idle();
        // The strip's dot view is kept here so the same view can be checked again after the store
        // has been opened.
        ImageView stripDot = (ImageView) strip().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.redDot);
        assertEquals(View.VISIBLE, stripDot.getVisibility());
        // The panel is closed so that openStore's first tap opens it again.
        tap(main.contentView.findViewById(R.id.content_view_done));

        StoreActivity store = openStore();
        // Opening the store clears the flag, now reading false even though the default passed is
        // true.
        assertFalse(preference.getValue("NEW_CONTENT_v2_3", true));
        store.finish();
        mainController.restart().resume();
        assertEquals(View.INVISIBLE, main.mainRedDot.getVisibility());
        // The panel is closed and opened again so the kept strip dot can be checked in its new
        // state.
        tap(main.contentView.findViewById(R.id.content_view_done));
        tap(main.findViewById(R.id.btn_content));
        assertEquals(View.INVISIBLE, stripDot.getVisibility());
    }

    @Test
    public void limitedContentIsRetriedThenPutOnTheCamera() throws Exception {
        // A file where the limited folder belongs makes the first download fail.
        File blocker = new File(app.getFilesDir(), LimitedContentManager.themeName);
        // createNewFile returning true shows the path was free, so the file placed here is what
        // blocks the download.
        assertTrue(blocker.createNewFile());
        startMain();
        LimitedContent content = (LimitedContent) LimitedContentManager.getInstance().data.contents.get(0);
        // The blocker is deleted only after the first attempt has failed, so the retry can create
        // the folder.
        await(() -> content.status == LimitedContentStatus.FailedToDownload);
        assertTrue(blocker.delete());

        tap(main.findViewById(R.id.btn_content));
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is the limited theme, right after the store header.
        View item = strip().findViewHolderForAdapterPosition(1).itemView;
        assertEquals(app.getString(R.string.theme_limited), ((TextView) item.findViewById(R.id.categoryTitleTV)).getText().toString());
        ViewPager pager = (ViewPager) main.contentView.findViewById(R.id.content_view_pager);
        ComboView page = (ComboView) pager.getChildAt(0);
        assertTrue(page.isLimitedContent());
        // The first tap on a limited item whose download failed starts the download again.
        tap(page.findViewById(R.id.ONLYCONT_Item1));
        await(() -> content.status == LimitedContentStatus.Downloaded);

        // With the content downloaded, a second tap on the same item puts it on the camera.
        tap(page.findViewById(R.id.ONLYCONT_Item1));
        shadowOf(Looper.getMainLooper()).idle();
        // The camera's accessory view keeps what it is showing in a field named contents, which is
        // read by reflection.
        List<MLContentData> worn = ReflectionHelpers.getField(main.mCameraFragment.accessoryView, "contents");
        assertEquals(1, worn.size());
        assertEquals("00_000401.scnassets", worn.get(0).getItem(0).info.assetName);
    }

    @Test
    public void themeDetailStripCountsTheLimitedThemeListedFirst() throws Exception {
        startMain();
        tap(main.findViewById(R.id.btn_content));
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the last item opens that theme's detail fragment in frameLayout_detail_fragment.
        tap(strip().findViewHolderForAdapterPosition(strip().getAdapter().getItemCount() - 1).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        View detail = main.getFragmentManager().findFragmentById(R.id.frameLayout_detail_fragment).getView();
        RecyclerView detailStrip = (RecyclerView) detail.findViewById(R.id.detail_fragment_categoryview).findViewById(R.id.theme_list);
        // The store header, the limited theme, then the installed themes: the first is selected.
        assertEquals(2, ((CategoryAdapter) detailStrip.getAdapter()).getSelectedIndex());

        // Strip positions are theme model indexes plus two, for the store header and the limited
        // theme. Position 3 therefore shows themeModels.get(1), since 3 − 2 = 1.
        tap(detailStrip.findViewHolderForAdapterPosition(3).itemView);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ThemeManager.getInstance().themeModels.get(1).getName(),
                ((TextView) detail.findViewById(R.id.detail_fragment_title)).getText().toString());
        assertEquals(3, ((CategoryAdapter) detailStrip.getAdapter()).getSelectedIndex());
    }
}
