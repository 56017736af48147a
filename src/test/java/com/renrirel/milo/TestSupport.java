package com.renrirel.milo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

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

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.LocalServer;

/**
 * What the test classes share: the main looper run on, the local server, and the process-wide
 * state started afresh.
 */
public class TestSupport {

    /** Runs the main looper, where loopj, Glide and the loaders post their answers, until done or 20 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Moves the main looper's clock on, running what falls due. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the local server (stubs/server) on a free port and points the app's hosts at it. */
    public static String startServer() throws IOException {
        String server = "http://127.0.0.1:" + LocalServer.start(0);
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
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        MLGlobalData.getInstance().reset();
        MLFilePath.VIDEO_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/milo/";
    }
}
