/*
 * Drives the settings, feedback, about, help, store and library screens under Robolectric, each
 * built from the Intent its caller would send, or from none. start builds and sets up a screen in
 * one call, currentPage finds the ViewPager child that lies at the pager's scroll offset, and next
 * and imageOf come from OldScreensJobsTest. The settings test writes and reads keys through
 * MLPreference, the feedback and store tests use the server address from TestSupport, which a
 * system property can redirect, and the library tests read the result Intent each screen sets
 * before it finishes.
 */
package com.renrirel.milo.activity;

import com.renrirel.milo.TestSupport;
import static com.renrirel.milo.TestSupport.await;
import static com.renrirel.milo.activity.OldScreensJobsTest.imageOf;
import static com.renrirel.milo.activity.OldScreensJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrirel.milo.R;
import com.renrirel.milo.dialog.WarningDialog;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.utils.SnsAccessTokenKeeper;
import com.renrirel.milo.view.StoreView;
import com.renrirel.milo.view.UserContentsView;
import com.renrirel.milokit.db.MLContentDB;
import com.renrirel.milokit.store.MLStorePool;
import com.renrirel.milokit.utils.MLPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The other version's settings, feedback, about, help, store and library screens, started by
 * explicit Intents as their callers start them.
 */
@RunWith(RobolectricTestRunner.class)
public class OldSettingsStoreJobsTest extends TestSupport {

    /**
     * JUnit makes a new instance per test, so each test reads the application afresh.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The seven tip counters that settings writes together; a value of 6 means a tip is no longer
     * shown, as tipShowsForTwoSecondsUpToSixTimes shows for CHECK_MAIN_COMBO.
     */
    static final String[] TIP_KEYS = {"CHECK_MAIN_TIP", "CHECK_MAIN_CONTENTS", "CHECK_MAIN_FILTER", "CHECK_MAIN_COMBO",
            "CHECK_EDIT_COMBO", "CHECK_EDIT_CONTENTS", "CHECK_EDIT_FILTER"};

    /**
     * A null Intent lets Robolectric build a default one for the screen class.
     */
    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The pager's page on screen. */
    static View currentPage(ViewPager pager) {
        // Decor children are skipped; a page is on screen when its left edge equals scrollX, for
        // example a 480 px wide pager on item 2 has scrollX 960, matching the page laid out at
        // left 960. Null when no page matches.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (!((ViewPager.LayoutParams) page.getLayoutParams()).isDecor && page.getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void settingsTogglesKeepTheirKeysAndOpenTheirScreens() {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity setting = controller.get();
        MLPreference preferences = new MLPreference(app);
        // Starting from reset state, tips are on.
        assertTrue(setting.mTipsToggleButton.isChecked());

        // Tapping the tips row turns tips off and sets every one of the seven counters to 6.
        tap(setting.findViewById(R.id.layout_setting_tips));
        for (String key : TIP_KEYS) {
            assertEquals(key, 6, preferences.getValue(key, 0));
        }
        tap(setting.findViewById(R.id.layout_setting_mobiledata));
        assertTrue(preferences.getValue("CHECK_MOBILE_DATA", false));
        // Reopened, the screen reads back what it wrote.
        SettingActivity again = start(SettingActivity.class, null);
        assertFalse(again.mTipsToggleButton.isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tb_setting_mobiledata)).isChecked());
        // Turning tips back on resets the counters to 0, checked here through CHECK_MAIN_FILTER.
        tap(again.findViewById(R.id.tb_setting_tips));
        assertEquals(0, preferences.getValue("CHECK_MAIN_FILTER", 0));

        assertEquals(R.drawable.set_02_n_heti, imageOf(setting, R.id.iv_setting_wechat));
        SnsAccessTokenKeeper.wxWriteCode(app, "code");
        // The WeChat icon is read again on resume, so storing a code only shows after pause and
        // resume.
        controller.pause().resume();
        assertEquals(R.drawable.set_02_heti, imageOf(setting, R.id.iv_setting_wechat));

        int[] rows = {R.id.layout_setting_linkedaccounts, R.id.layout_setting_feedback, R.id.layout_setting_about};
        Class<?>[] screens = {LinkedAccountsActivity.class, FeedbackActivity.class, AboutActivity.class};
        // Each row starts its screen, consumed by next before the following tap.
        for (int i = 0; i < 3; i++) {
            tap(setting.findViewById(rows[i]));
            assertEquals(screens[i].getName(), next(setting).getComponent().getClassName());
        }
        AboutActivity about = start(AboutActivity.class, null);
        tap(about.findViewById(R.id.goUserAgreement));
        Intent agreement = next(about);
        assertEquals(AboutUserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
        AboutUserAgreementActivity page = start(AboutUserAgreementActivity.class, agreement);
        // The agreement page loads its HTML from the configured server.
        assertEquals(server + "/api/agreement/agreement.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void feedbackSendsFromFiveCharactersAndWarnsOnFailure() throws Exception {
        FeedbackActivity feedback = start(FeedbackActivity.class, null);
        EditText input = feedback.findViewById(R.id.feedbackInput);
        View send = feedback.findViewById(R.id.sendButton);
        // Four characters are too few: nothing is sent, no dialog appears and the screen stays
        // open.
        input.setText("Good");
        tap(send);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(feedback.isFinishing());

        // nanoTime makes the message unique, so finding it in the feedback file proves this run's
        // send.
        String message = "Great app " + System.nanoTime();
        input.setText(message);
        tap(send);
        await(feedback::isFinishing);
        // The server writes received feedback to this file, relative to the working directory.
        assertTrue(new String(Files.readAllBytes(new File("stubs/server/store/feedback.txt").toPath()), "UTF-8").contains(message));

        FeedbackActivity offline = start(FeedbackActivity.class, null);
        ((EditText) offline.findViewById(R.id.feedbackInput)).setText("Hello there");
        // An unknown path makes the request fail; finally restores the address for the tests that
        // follow.
        System.setProperty(ServerProtocol.SERVER_SETTING, server + "/none");
        try {
            tap(offline.findViewById(R.id.sendButton));
            await(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
        } finally {
            System.setProperty(ServerProtocol.SERVER_SETTING, server);
        }
        Dialog warning = ShadowDialog.getLatestDialog();
        // The failure warning offers only cancel and keeps the screen open.
        assertEquals(View.VISIBLE, warning.findViewById(R.id.warning_dialog_cancel_btn).getVisibility());
        assertEquals(View.GONE, warning.findViewById(R.id.warning_dialog_ok_frame).getVisibility());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void helpShowsThreePagesWithTheirIndicator() {
        HelpActivity help = start(HelpActivity.class, null);
        ViewPager pager = help.findViewById(R.id.helpPager);
        assertEquals(3, pager.getAdapter().getCount());
        // With item 2 selected the third indicator shows as selected and the first as default.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.bottom_library_item_indicator_selected, imageOf(help, R.id.indicatorThree));
        assertEquals(R.drawable.bottom_library_item_indicator_default, imageOf(help, R.id.indicatorOne));
        assertEquals(3, pager.getChildCount());
    }

    @Test
    public void storeListsThemesAndInstallsADownloadedPackage() throws Exception {
        // Offline: a single retry button, which tries again once the network is back.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored; a null active network makes the screen see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        StoreActivity store = start(StoreActivity.class, null);
        Dialog retry = ShadowDialog.getLatestDialog();
        // The offline dialog hides the ok frame, leaving cancel as the one button, and tapping it
        // retries.
        assertEquals(View.GONE, retry.findViewById(R.id.warning_dialog_ok_frame).getVisibility());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(retry.findViewById(R.id.warning_dialog_cancel_btn));
        // The themes load asynchronously, so the test waits until the adapter is set.
        await(() -> store.pagerAdapter != null);
        ViewPager pager = store.findViewById(R.id.vp_store);
        // One pager page for each theme the store pool counts.
        assertEquals(MLStorePool.getInstance().getTotalThemeCount(), pager.getAdapter().getCount());
        StoreView page = (StoreView) pager.getChildAt(0);
        assertEquals("Hats", ((TextView) page.findViewById(R.id.store_item_title)).getText().toString());
        String pkg = MLStorePool.getInstance().getPackageName(0);
        // Before downloading, the database has no record of the first package.
        assertFalse(new MLContentDB(app).selectStorePackageName(pkg));

        tap(page.findViewById(R.id.store_item_button));
        TextView status = page.findViewById(R.id.store_item_download_text);
        // Download and install are asynchronous; the status text changes to downloaded when both
        // are done.
        await(() -> status.getText().toString().equals(app.getString(R.string.downloaded)));
        assertTrue(status.isShown());
        assertTrue(new MLContentDB(app).selectStorePackageName(pkg));
        // The package lands in the database and its folder unpacks into the app's files folder.
        assertTrue(new File(app.getFilesDir(), "00_000304.scnassets").isDirectory());
        // Shown again, the package is marked downloaded.
        Button button = new StoreView(store, 0).findViewById(R.id.store_item_button);
        assertFalse(button.isEnabled());
        assertEquals(app.getString(R.string.store_store_button_downloaded_text), button.getText().toString());

        tap(store.findViewById(R.id.goSettingActivity));
        assertEquals(SettingActivity.class.getName(), next(store).getComponent().getClassName());
    }

    @Test
    public void librariesReturnThePickedItem() {
        ContentsLibraryActivity contents = start(ContentsLibraryActivity.class,
                new Intent(app, ContentsLibraryActivity.class).putExtra("contentType", "nose"));
        ViewPager pager = contents.findViewById(R.id.contentsLibraryPager);
        // contentType nose opens the pager on index 2, whose title is nose.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("nose", pager.getAdapter().getPageTitle(2));
        // The pager keeps neighbouring pages as children, so currentPage picks the visible one
        // before its grid is read.
        GridView noses = currentPage(pager).findViewById(R.id.libGrid);
        // Picking the second cell, index 1, finishes with RESULT_OK, the part name and the index.
        tap(noses.getChildAt(1));
        assertTrue(contents.isFinishing());
        Intent picked = shadowOf(contents).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(contents).getResultCode());
        assertEquals("nose", picked.getStringExtra(MLActivity.MLACTIVITY_ACCESSORY_PART));
        assertEquals(1, picked.getIntExtra(MLActivity.MLACTIVITY_ACCESSORY, -1));

        FilterLibraryActivity filters = start(FilterLibraryActivity.class, null);
        GridView grid = filters.findViewById(R.id.filterLibraryGallery);
        assertTrue(grid.getAdapter().getCount() > 3);
        // The fourth cell returns filter index 3.
        tap(grid.getChildAt(3));
        assertEquals(3, shadowOf(filters).getResultIntent().getIntExtra(MLActivity.MLACTIVITY_FILTER, -1));

        // ContentActivity is only started; this checks that its setup completes.
        start(ContentActivity.class, null);
        ComboCreateActivity combo = start(ComboCreateActivity.class, null);
        ViewPager library = combo.findViewById(R.id.comboCreateLibraryPager);
        // Picking the second cell puts index 1 in the first slot of the user page being built, and
        // the screen stays open.
        tap(((GridView) currentPage(library).findViewById(R.id.libGrid)).getChildAt(1));
        ViewPager built = combo.findViewById(R.id.comboCreateThemePager);
        assertEquals(1, ((UserContentsView) built.getChildAt(0)).getItemIndexes()[0]);
        assertFalse(combo.isFinishing());
    }
}
