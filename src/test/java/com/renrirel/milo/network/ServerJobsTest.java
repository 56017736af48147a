package com.renrirel.milo.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.renrirel.amazingframework.tracker.MLExpressionType;
import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.network.callback.FeedbackCallback;
import com.renrirel.milo.network.tasks.FeedbackTask;
import com.renrirel.milo.network.tasks.ShareUpload;
import com.renrirel.milo.network.tasks.StoreTask;
import com.renrirel.milo.network.tasks.campaign.CampaignTask;
import com.renrirel.milo.network.tasks.download.DownloadManager;
import com.renrirel.milo.store.model.StoreData;
import com.renrirel.milo.store.model.StoreModel;
import com.renrirel.milo.util.UnZipUtil;
import com.renrirel.milo.util.XMLPullParserHandlerForStore;
import com.renrirel.milo.utils.MLAsyncHttpStore;
import com.renrirel.milo.utils.MLAsyncHttpUpload;
import com.renrirel.milokit.store.MLStorePool;
import com.renrirel.milokit.utils.MLFilePath;
import com.renrirel.milokit.utils.MLRequestURL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipInputStream;

import server.LocalServer;

/**
 * The network classes against the local server (stubs/server), reached through milo.server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    static String server;
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = "http://127.0.0.1:" + LocalServer.start(0);
        System.setProperty(ServerProtocol.SERVER_SETTING, server);
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerProtocol.SERVER_SETTING);
        LocalServer.stop();
    }

    /** Runs the main looper, where loopj posts its callbacks, until done or 10 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0; ) {
            bytes.write(b);
        }
        in.close();
        return bytes.toByteArray();
    }

    static boolean isPng(String url) throws Exception {
        return new String(get(url), 1, 3, "ISO-8859-1").equals("PNG");
    }

    void loadStoreList() throws Exception {
        StoreTask.requestStoreList(new StoreTask.Callback() {
            public void onSuccess() { events.add("list"); }
            public void onFailure() { events.add("list failed"); }
        });
        await(() -> events.contains("list"));
    }

    final DownloadStatusCallback downloadRecorder = new DownloadStatusCallback() {
        public void onSuccess(int position) { events.add("done " + position); }
        public void onProgress(int position, int percent) { events.add("progress " + position); }
        public void onFailure(int position) { events.add("failed " + position); }
    };

    @Test
    public void storeTaskFillsStoreModel() throws Exception {
        loadStoreList();

        StoreModel model = StoreModel.getInstance();
        assertEquals(2, model.getStoreListTotalCount());
        assertEquals("th_000201", model.getStoreData(0).getThemeID());
        assertEquals("Stickers", model.getStoreData(1).getTitle());
        String thumb = model.getThumbnailBigHostURL() + "th_000201/" + model.getStoreData(0).getBigThumbFileName();
        assertTrue(isPng(thumb));

        XMLPullParserHandlerForStore info = new XMLPullParserHandlerForStore();
        info.parse(new ByteArrayInputStream(get(model.getStoreData(0).getInfoURL())));
        assertEquals("th_000201", info.getId());
        assertEquals(Arrays.asList("cb_000201.scnassets"), info.getComboAssetNames());
        assertEquals(Arrays.asList(MLExpressionType.Happy, MLExpressionType.Kiss), info.getExpressionType().get(0));
        assertEquals(Arrays.asList("01_000201.scnassets"), info.getContentAssetNames());
    }

    @Test
    public void downloadManagerInstallsThemeFolder() throws Exception {
        loadStoreList();
        final String[] unzipped = new String[1];
        UnZipUtil.getInstance(app).setOnUnZIPResultListener((success, path) -> unzipped[0] = success ? path : "failed");

        DownloadManager.getInstance().startDownload(app, 0, downloadRecorder);
        assertFalse(DownloadManager.getInstance().isTaskEmpty());
        await(() -> events.contains("done 0"));

        assertTrue(events.contains("progress 0"));
        assertTrue(DownloadManager.getInstance().isTaskEmpty());
        assertEquals(new File(app.getFilesDir(), "th_000201").getPath(), unzipped[0]);
        assertTrue(new File(unzipped[0], "cb_000201.scnassets/info.properties").isFile());
    }

    @Test
    public void failedDownloadReportsFailure() throws Exception {
        // A theme whose zip the server doesn't have.
        ArrayList<StoreData> missing = new ArrayList<>();
        missing.add(new StoreData("th_none", "", "", "", "", server + "/contents/android/v2/package/th_none.zip"));
        StoreModel.getInstance().setStoreList("", missing);

        DownloadManager.getInstance().startDownload(app, 0, downloadRecorder);
        await(() -> events.contains("failed 0"));
        assertTrue(DownloadManager.getInstance().isTaskEmpty());
    }

    static String saveVideo() throws Exception {
        String name = "clip" + System.nanoTime();
        File video = new File(Environment.getExternalStorageDirectory(), "milo/" + name + ".mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[50000]);
        return name;
    }

    @Test
    public void shareUploadGivesPlayerUrlOnceByName() throws Exception {
        MLFilePath.createInstance(app);
        String name = saveVideo();
        UploadRecorder recorder = new UploadRecorder();
        ShareUpload upload = new ShareUpload(app, name, "http://share.example", "title");
        upload.setOnRequestResultListener(recorder);

        upload.duplicateCheck();
        await(() -> recorder.events.contains("Preparing to Upload.."));
        upload.uploadStart();
        await(() -> recorder.events.contains("url " + server + "/api/s3/player.php?url=" + name + ".mp4"));
        assertTrue(recorder.events.contains("File Uploading.."));
        assertTrue(recorder.events.contains("progress 100"));
        assertEquals(50000, get(server + "/api/s3/player.php?url=" + name + ".mp4").length);

        ShareUpload again = new ShareUpload(app, name, "http://share.example", "title");
        again.setOnRequestResultListener(recorder);
        again.duplicateCheck();
        await(() -> recorder.events.contains("The files have already been uploaded"));
    }

    @Test
    public void oldUploadChecksNetworkThenUploads() throws Exception {
        String name = saveVideo();
        UploadRecorder recorder = new UploadRecorder();
        MLAsyncHttpUpload upload = new MLAsyncHttpUpload(app, name, "title", "description");
        upload.setOnRequestResultListener(recorder);

        upload.networkStateCheck();
        assertEquals("Network Connect Success..", recorder.events.get(0));
        upload.duplicateCheck();
        await(() -> recorder.events.contains("Preparing to Upload.."));
        upload.uploadStart();
        await(() -> recorder.events.contains("url " + server + "/api/s3/player.php?url=" + name + ".mp4"));
        assertTrue(recorder.events.contains("progress 100"));
    }

    static class UploadRecorder implements MLAsyncHttpUpload.OnRequestResult, ShareUpload.OnRequestResult {
        final List<String> events = new ArrayList<>();

        public void onRequestResult(String request) { events.add(request); }
        public void onProgress(String msg, long progress) { events.add("progress " + progress); }
        public void onProgress(String filename, int progress) { events.add("progress " + progress); }
        public void uploadFinish(String url) { events.add("url " + url); }
    }

    @Test
    public void storeListFillsMLStorePoolAndArchiveDownloads() throws Exception {
        MLAsyncHttpStore store = new MLAsyncHttpStore(app);
        store.setOnRequestResultListener(events::add);
        store.networkStateCheck();
        assertEquals("Connecting to Store Server..", events.get(0));
        MLStorePool.initInstance();
        store.getThemeListJSONArray();
        await(() -> events.contains("Get Theme List Success.."));

        MLStorePool pool = MLStorePool.getInstance();
        assertEquals(1, pool.getTotalThemeCount());
        assertEquals("Hats", pool.getThemeName(0));
        assertEquals(2, pool.getTotalItemCount(0));
        String pkg = pool.getPackageName(0);
        assertTrue(isPng(MLRequestURL.getStoreThumbURL(pkg) + pool.getBigThumbnailFileName(0)));
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(get(MLRequestURL.getStoreArchiveFileURL(pkg) + pool.getArchiveFileName(0))));
        assertEquals("00_000304.scnassets/", zip.getNextEntry().getName());
    }

    @Test
    public void feedbackIsKeptAndServerErrorReachesOnFailure() throws Exception {
        String message = "Nice app " + System.nanoTime();
        FeedbackTask task = new FeedbackTask();
        task.setOnNetworkFeedbackDelegate(new FeedbackCallback() {
            public void onSuccess() { events.add("sent"); }
            public void onFailure() { events.add("failed"); }
        });

        task.sendFeedback(app, message);
        await(() -> events.contains("sent"));
        assertTrue(new String(Files.readAllBytes(new File("stubs/server/store/feedback.txt").toPath()), "UTF-8").contains(message));

        task.sendFeedback(app, "");
        await(() -> events.contains("failed"));
    }

    @Test
    public void versionLimitedContentsAndCampaignsAnswer() throws Exception {
        String lang = ServerProtocol.getSystemLanguage();
        String version = new String(get(ServerProtocol.url("http://api.videoapp.example/v2/api/store/version/os/android/lang/") + lang), "UTF-8");
        assertEquals(1, new JSONObject(version).getInt("version"));
        String limited = new String(get(ServerProtocol.url(ServerProtocol.API_HOST + "/v2/api/limited/os/android/lang/") + lang), "UTF-8");
        assertTrue(limited.contains("\"uuid\":\"00_000401.scnassets\""));

        final JSONArray[] campaigns = new JSONArray[1];
        CampaignTask.requestCampaignList(new CampaignTask.Callback() {
            public void onSuccess(JSONArray list) { campaigns[0] = list; }
            public void onFailure() { events.add("failed"); }
        });
        await(() -> campaigns[0] != null);
        assertEquals("meipai", campaigns[0].getJSONObject(0).getString("platform"));
        assertTrue(isPng(campaigns[0].getJSONObject(0).getString("image")));
    }
}
