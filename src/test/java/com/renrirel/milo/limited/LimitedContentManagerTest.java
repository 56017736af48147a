package com.renrirel.milo.limited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milo.network.ServerProtocol;
import com.renrirel.milo.util.ContentDataSource;
import com.renrirel.milokit.accessory.MLIndexPath;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LimitedContentManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final boolean[] called = new boolean[1];

    @After
    public void stopServer() {
        LocalServer.stop();
        System.clearProperty(ServerProtocol.SERVER_SETTING);
    }

    @Test
    public void listsDownloadsAndRetries() throws Exception {
        int port = LocalServer.start(0);
        System.setProperty(ServerProtocol.SERVER_SETTING, "http://127.0.0.1:" + port);
        final LimitedContentManager manager = LimitedContentManager.getInstance();

        manager.checkLimitContents(context, new LimitedContentManager.OnCheckLimitContents() {
            @Override
            public void onCheckLimitContents() {
                called[0] = true;
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return called[0];
            }
        });
        assertTrue(manager.hasLimitedTheme());
        final LimitedContent content = (LimitedContent) manager.data.contents.get(0);
        assertEquals("00_000401.scnassets", content.uuid);
        awaitStatus(content, LimitedContentStatus.Downloaded);
        File folder = new File(context.getFilesDir(), "limited/00_000401.scnassets");
        assertTrue(new File(folder, "info.properties").exists());
        assertEquals(Arrays.asList(MLExpressionType.Happy), manager.getTriggles(context, 0));
        assertEquals(MLExpressionType.Happy, manager.getMainTrigger(context, 0, manager.getTriggles(context, 0)));
        assertEquals("00_000401.scnassets", ContentDataSource.getInstance(context).getItem(new MLIndexPath(-1, 0)).getItem(0).info.assetName);

        // With the server gone the download fails; a retry once it is back succeeds.
        LocalServer.stop();
        content.downLoad();
        awaitStatus(content, LimitedContentStatus.FailedToDownload);
        LocalServer.start(port);
        content.downLoad();
        awaitStatus(content, LimitedContentStatus.Downloaded);
    }

    private static void awaitStatus(final LimitedContent content, final LimitedContentStatus status) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return content.status == status;
            }
        });
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }
}
