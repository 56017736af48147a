/*
 * Drives the app's start under Robolectric. MainActivity is built from the launcher intent, with
 * the four runtime permissions granted first or left ungranted, and each test idles the main
 * looper until its content loader reports done. The tests check the camera screen's buttons, the
 * one-time intro and its preference flag, the granted and denied permission paths, and that every
 * activity the manifest declares reaches RESUMED with inflated content. TestSupport supplies the
 * class-wide server and resets the process-wide singletons before each test, so each test starts
 * from the same state.
 */
package com.renrirel.milo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.renrirel.milo.TestSupport.tap;
import static com.renrirel.milo.TestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.renrirel.milokit.utils.MLPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The program's start (issue 5): the launcher's camera screen, the first-run intro, the
 * permission request, and every declared screen opened as its caller opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends TestSupport {

    /**
     * The runtime permissions MainActivity needs. Granting all of them before launch puts the
     * activity on the granted path; the denied test expects a request whose length matches this
     * array's four entries.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Robolectric's application. Its package manager resolves the launcher intent and lists the
     * declared activities.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Resolves the intent the launcher would send from the package's manifest. The first test
     * checks that it targets MainActivity.
     */
    Intent launchIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Starts MainActivity from the launcher and idles until its content loader has run. */
    MainActivity launch(boolean granted) throws InterruptedException {
        // Skipped by launch(false), so the activity starts without the permissions and has to
        // request them.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSIONS);
        }
        // setup() runs create, start, resume and visible, so the views exist before contentLoaded
        // is polled.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent()).setup().get();
        // Idles the main looper for up to 20 s and fails the test if contentLoaded never turns
        // true.
        TestSupport.await(() -> main.contentLoaded);
        return main;
    }

    @Test
    public void launcherShowsCameraScreenWithButtons() throws Exception {
        // If the manifest's launcher entry were not MainActivity, every launch in this class would
        // build the wrong screen.
        assertEquals(MainActivity.class.getName(), launchIntent().getComponent().getClassName());
        MainActivity main = launch(true);
        // The labels and ids are paired by index, so both arrays must keep the same length and
        // order.
        String[] labels = {"Switch", "Contents", "Filter", "My page"};
        int[] ids = {R.id.btn_camera_switch, R.id.btn_content, R.id.btn_filter, R.id.relativeLayout_myRenrirel};
        for (int i = 0; i < ids.length; i++) {
            Button button = (Button) main.findViewById(ids[i]);
            // Each label is also the assertion message, so a failure names the button.
            assertTrue(labels[i], button.isShown() && button.isEnabled());
            assertEquals(labels[i], button.getText().toString());
        }
        assertTrue(main.findViewById(R.id.btn_camera_record).isShown());
        // tap goes through the window, so it also fails if another view covers the content button.
        tap(main.findViewById(R.id.btn_content));
        assertEquals(View.VISIBLE, main.bottomViewContainer.getVisibility());
        assertTrue(main.contentView.isShown());
    }

    @Test
    public void firstRunShowsIntroOnceThenReturnsToMain() throws Exception {
        MainActivity main = launch(true);
        // On a first run MainActivity queues an IntroActivity intent. Robolectric does not start
        // it, so it is taken from the shadow and built by hand.
        Intent introIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), introIntent.getComponent().getClassName());
        ActivityController<IntroActivity> introController = Robolectric.buildActivity(IntroActivity.class, introIntent).setup();
        IntroActivity intro = introController.get();
        ShadowVideoView video = shadowOf(intro.videoView);
        // The shadow video never prepares on its own. Firing the listener moves the intro to its
        // first message.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(app.getString(R.string.intro_permission_message), intro.messageText.getText().toString());
        assertTrue(intro.messageText.isShown() && intro.permissionIcon.isShown());
        // A down touch on the navigation bar hides the permission message. The second prepare then
        // shows the device-key message.
        touch(intro.findViewById(R.id.navigation_bar), MotionEvent.ACTION_DOWN, 0, 0);
        assertFalse(intro.messageText.isShown());
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(app.getString(R.string.intro_device_key_message), intro.messageText.getText().toString());
        assertTrue(intro.deviceKeyIcon.isShown());

        // No hardware back and home keys: the intro waits for the soft-key hint button.
        video.getOnCompletionListener().onCompletion(null);
        assertTrue(intro.findViewById(R.id.softKeyHintLayout).isShown());
        // Leaving and coming back does not play the finished intro again.
        introController.pause().resume();
        assertFalse(intro.videoView.isPlaying());
        // The first-run flag is read with a default of true and stays true until the hint button
        // is tapped. The next two lines show that the tap writes false.
        assertTrue(new MLPreference(app).getValue("FIRST_RUN_v2_3", true));
        tap(intro.findViewById(R.id.onClickSoftKeyHintButton));
        assertFalse(new MLPreference(app).getValue("FIRST_RUN_v2_3", true));
        // Moving the clock on by a second lets the delayed return to MainActivity run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());

        // A later start skips the intro.
        assertNull(shadowOf(launch(true)).getNextStartedActivity());
    }

    @Test
    public void grantedPermissionsSetUpCameraAndFirstContent() throws Exception {
        MainActivity main = launch(true);
        // With every permission granted, the camera fragment is attached and the first content's
        // path is selected.
        assertTrue(main.mCameraFragment.isAdded());
        assertEquals(main.indexPath, main.selectedIndexPath);
        // The value is read with a default of true, so false shows that the flag was written
        // during the start.
        assertFalse(new MLPreference(app).getValue("NEED_FIRST_CONTENT", true));
        assertTrue(main.triggerHintView.isShown());
    }

    @Test
    public void deniedPermissionShowsDialogThenFinishes() throws Exception {
        MainActivity main = launch(false);
        // Without the grant, launch leaves a request for all four permissions on the shadow.
        assertEquals(PERMISSIONS.length, shadowOf(main).getLastRequestedPermission().requestedPermissions.length);
        // Called by hand with only the second entry, RECORD_AUDIO, denied. That single denial
        // leaves the camera fragment unset.
        main.onRequestPermissionsResult(0, PERMISSIONS, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertNull(main.mCameraFragment);
        // The first run's intro comes back to the camera screen (ActivityController.newIntent's call).
        main.onNewIntent(new Intent(app, MainActivity.class));
        // The dialog is read after onNewIntent, from ShadowDialog's record of the latest dialog
        // shown.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(((TextView) dialog.findViewById(R.id.warning_dialog_content)).getText().length() > 0);
        // Cancelling the warning finishes the activity.
        tap(dialog.findViewById(R.id.warning_dialog_cancel_btn));
        assertTrue(main.isFinishing());
    }

    /** Every declared screen, with the extras its callers put in. */
    @Test
    public void everyDeclaredActivityOpensWithItsLayout() throws Exception {
        // Launched first so that its camera screen exists for the recording gestures below.
        MainActivity main = launch(true);
        List<Intent> intents = new ArrayList<>();
        // The launcher intent joins one bare intent per declared activity, so MainActivity is
        // opened more than once.
        intents.add(launchIntent());
        Set<String> declared = new TreeSet<>();
        // GET_ACTIVITIES fills in activities with the manifest's entries.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            declared.add(info.name);
            intents.add(new Intent().setClassName(app, info.name));
        }
        String p = app.getPackageName();
        // These screens open with the extras their callers pass. Their names also go into opened,
        // so each must be a declared activity or the final equality fails.
        intents.add(new Intent().setClassName(app, p + ".mypage.MyVideoActivity").putExtra("videoFileName", "clip.mp4"));
        intents.add(new Intent().setClassName(app, p + ".share.ShareActivity").putExtra("from", "post"));
        intents.add(new Intent().setClassName(app, p + ".share.ShareActivity").putExtra("from", "mywork").putExtra("videoPath", "clip.mp4"));
        intents.add(new Intent().setClassName(app, p + ".activity.ShareActivity").putExtra("videoPath", "clip.mp4"));
        intents.add(new Intent().setClassName(app, p + ".activity.MyPageActivity").putExtra("CurrentActivity", 1));
        intents.add(new Intent().setClassName(app, p + ".activity.MainActivity").putExtra("CurrentActivity", 1));
        intents.add(new Intent().setClassName(app, p + ".activity.VideoPlayActivity").putExtra("videoFileName", "clip.mp4"));
        intents.add(new Intent().setClassName(app, p + ".activity.ContentsLibraryActivity").putExtra("contentType", "hat"));
        // SaveActivity composes the clips with a video codec, which Robolectric lacks (its render
        // chain never ends): it is left out. Screens their callers only open with extras aren't
        // opened bare.
        declared.remove(p + ".activity.SaveActivity");
        // Drops every SaveActivity intent, and the bare intents of the four screens that need
        // extras. A share.ShareActivity intent that carries "from" stays. The escaped dots limit
        // each match to that package.
        intents.removeIf(i -> i.getComponent().getClassName().endsWith("SaveActivity") || i.getExtras() == null && i.getComponent().getClassName().matches(
                ".*(MyVideoActivity|share\\.ShareActivity|VideoPlayActivity|activity\\.ShareActivity)"));
        // A TreeSet like declared, so the final comparison ignores order and repeat opens.
        Set<String> opened = new TreeSet<>();
        for (Intent intent : intents) {
            String name = intent.getComponent().getClassName();
            // Any class name ending in PostActivity or EditActivity gets a clip recorded on the
            // camera screen first.
            if (name.matches(".*(PostActivity|EditActivity)")) {
                // Opened after a recording: the camera screen records a clip first.
                View button = main.findViewById(R.id.controlArea);
                // Two down-and-up pairs on the control area, with 300 ms idled between them. The
                // coordinates are in the view's own space.
                touch(button, MotionEvent.ACTION_DOWN, 0, 500);
                touch(button, MotionEvent.ACTION_UP, 0, 100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                touch(button, MotionEvent.ACTION_DOWN, 0, 500);
                touch(button, MotionEvent.ACTION_UP, 0, 500);
            }
            // Loads the class by name. asSubclass throws ClassCastException if a declared name is
            // not an Activity.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                    Class.forName(name).asSubclass(Activity.class), intent).setup();
            Activity activity = controller.get();
            // Delayed setup (the other version's camera comes after 2.5 s) runs before it closes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // The lifecycle monitor's stage. The class name is the message, so a failure names the
            // screen.
            assertEquals(name, Stage.RESUMED, ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity));
            // A child under android.R.id.content shows that setContentView ran.
            assertTrue(name, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 0);
            // Each screen goes through pause, stop and destroy before the next one is built.
            controller.pause().stop().destroy();
            opened.add(name);
        }
        // Fails if a declared screen was never opened, or if an intent with extras named a class
        // the manifest lacks. SaveActivity was removed from both sets.
        assertEquals(declared, opened);
    }
}
