package com.renrirel.milo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.renrirel.milo.limited.LimitedContentManager;
import com.renrirel.milo.model.ThemeManager;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.store.model.StoreModel;
import com.renrirel.milo.util.UnZipUtil;
import com.renrirel.milokit.data.accessory.MLAccessoryDataPool;
import com.renrirel.milokit.data.combo.MLComboDataPool;
import com.renrirel.milokit.data.sticker.MLStickerDataPool;
import com.renrirel.milokit.foreground.MLForegroundDataPool;
import com.renrirel.milokit.store.MLStorePool;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLGlobalData;
import com.renrirel.milokit.utils.MLZipUtility;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * What the test classes share: the main looper run on, the local server, and the process-wide
 * state started afresh. A test class that extends it has the server for the class and fresh state
 * before each test.
 */
public class TestSupport {

    /**
     * The local server's base URL, set once per test class.
     */
    protected static String server;

    @BeforeClass
    public static void startClassServer() throws IOException {
        server = startServer();
    }

    @AfterClass
    public static void stopClassServer() {
        stopServer();
    }

    @Before
    public void startAfresh() {
        resetState();
    }

    /** Runs the main looper, where loopj, Glide and the loaders post their answers, until done or 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Answers come from other threads, so real time bounds the wait, and the 10 ms sleep gives
        // those threads time to post between idles.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A last idle runs what was posted as the deadline passed; the assertion then fails the
        // test on a timeout.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the local server (stubs/server) on a free port and points the app's hosts at it. */
    public static String startServer() throws IOException {
        // Port 0 lets the server choose a free port, and the returned port goes into the URL.
        String server = "http://127.0.0.1:" + LocalServer.start(0);
        // The app reads its hosts from this property, so it must be set before any screen makes a
        // request.
        System.setProperty(ServerProtocol.SERVER_SETTING, server);
        return server;
    }

    public static void stopServer() {
        System.clearProperty(ServerProtocol.SERVER_SETTING);
        LocalServer.stop();
    }

    /**
     * The process-wide singletons, clips and paths start afresh, as in a new process: tests run
     * before leave them holding another app instance.
     */
    public static void resetState() {
        for (Class<?> c : new Class<?>[] {ThemeManager.class, LimitedContentManager.class, StoreModel.class,
                DownloadManager.class, UnZipUtil.class, MLAccessoryDataPool.class, MLStickerDataPool.class,
                MLComboDataPool.class, MLForegroundDataPool.class, MLZipUtility.class, MLFilePath.class, MLStorePool.class}) {
            // Every listed class must hold its singleton in a static field named instance;
            // setStaticField throws otherwise.
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        MLGlobalData.getInstance().reset();
        // Set again after the singletons are cleared, under the current test's external storage.
        MLFilePath.VIDEO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/";
    }

    /**
     * Taps the view as a finger does, on the phone screen the tests run on (360 x 640 dp, set in
     * robolectric.properties): the window that holds it (an activity's or a dialog's) is laid out,
     * a down and an up land at the view's centre through that window, and the click the touch
     * makes runs. Fails when the view is hidden, has no size or lies off the window, when no view
     * takes the touch, or when the view that takes it is neither this view, inside it nor around
     * it (a view that covers it).
     */
    public static void tap(View view) {
        // Runs pending layout first, so the size and position read below are current.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not shown: " + view, view.isShown());
        assertTrue("no size: " + view, view.getWidth() > 0 && view.getHeight() > 0);
        View window = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // The centre must fall inside the root view, or the events sent below would reach nothing.
        assertTrue("off the window: " + view, x >= 0 && y >= 0 && x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent returns false when no view consumes the down.
        assertTrue("no view takes the touch: " + view,
                window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        // the view that took the down, found along the touch targets each group keeps
        View taker = window;
        // Follows ViewGroup's private mFirstTouchTarget chain down to the child that took the
        // down, so this depends on those framework field names.
        for (Object target; taker instanceof ViewGroup
                && (target = ReflectionHelpers.getField(taker, "mFirstTouchTarget")) != null; ) {
            taker = ReflectionHelpers.getField(target, "child");
        }
        // Both directions pass: a child inside the view that took the touch, or an ancestor that
        // intercepted it.
        assertTrue("covered by " + taker + ": " + view, holds(view, taker) || holds(taker, view));
        // Same down time as the down event and 50 ms later, so it reads as a tap, not a long
        // press.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // a list shows the row pressed for a moment before its item click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(taker instanceof AbsListView ? ViewConfiguration.getPressedStateDuration() : 0));
    }

    /** Hands the view one touch event at (x, y) in its own coordinates, a step of a drag or a hold. */
    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * True when outer is inner itself or one of its ancestors.
     */
    private static boolean holds(View outer, View inner) {
        for (View v = inner; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == outer) {
                return true;
            }
        }
        return false;
    }
}
