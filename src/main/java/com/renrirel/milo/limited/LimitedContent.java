/*
 * Downloads one limited item's zip and unpacks it into the limited folder, tracking its state as
 * it goes. The constructor marks the item Downloaded when a folder named by its uuid already
 * exists there. Otherwise downLoad() moves it to Downloading, then to Downloaded once the zip is
 * unpacked, or to FailedToDownload when the request or the unpacking fails. Every state change
 * passes through setStatus, which tells the listener if one is set.
 */
package com.renrirel.milo.limited;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import cz.msebera.android.httpclient.Header;

/**
 * One item of the limited theme. Its zip holds the item folder (and a combo's member folders) at
 * its root and is unpacked into getFilesDir()/LimitedContentManager.themeName.
 */
public class LimitedContent {

    /**
     * Told of each state change, together with the item it belongs to.
     */
    public interface StatusListener {
        void limitedContent(LimitedContent content, LimitedContentStatus status);
    }

    public String uuid;
    /**
     * "single_item" or "combo_item".
     */
    public String type;
    public String thumb;
    /**
     * Starts as ReadyToDownload unless the constructor finds the item already unpacked.
     */
    public LimitedContentStatus status = LimitedContentStatus.ReadyToDownload;
    public StatusListener listener;

    private final Context context;
    private final String zip;

    public LimitedContent(Context context, String uuid, String type, String thumb, String zip) {
        this.context = context;
        this.uuid = uuid;
        this.type = type;
        this.thumb = thumb;
        this.zip = zip;
        // The zip holds the item folder at its root, so an existing folder/uuid is taken as
        // already downloaded and no request is needed.
        if (new File(folder(), uuid).exists())
            status = LimitedContentStatus.Downloaded;
    }

    /**
     * Resolved on each call from the files dir and the static themeName, so a change to themeName
     * changes where later items are unpacked.
     */
    private File folder() {
        return new File(context.getFilesDir(), LimitedContentManager.themeName);
    }

    /**
     * The field is set before the listener runs, so a listener that reads content.status sees the
     * new value.
     */
    private void setStatus(LimitedContentStatus status) {
        this.status = status;
        if (listener != null)
            listener.limitedContent(this, status);
    }

    public void downLoad() {
        setStatus(LimitedContentStatus.Downloading);
        // The handler writes the response body to a temporary file and hands that file to
        // onSuccess.
        new AsyncHttpClient().get(zip, new FileAsyncHttpResponseHandler(context) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    unzip(file, folder());
                    setStatus(LimitedContentStatus.Downloaded);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(LimitedContentStatus.FailedToDownload);
                }
                // The temporary zip is deleted whether unpacking succeeded or not; the unpacked
                // files stay.
                file.delete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // Nothing is unpacked on a failed request, and calling downLoad again starts over.
                setStatus(LimitedContentStatus.FailedToDownload);
            }
        });
    }

    /**
     * Copies each entry to dir/entryName. Parent folders are created first, because a file entry
     * may come before its folder's entry or have no folder entry at all.
     */
    private static void unzip(File zipFile, File dir) throws IOException {
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                int n;
                // read returns -1 at the end of the current entry, so the loop stops there and
                // getNextEntry moves on to the next one.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
            }
        } finally {
            // Closing the zip stream also closes the file stream it wraps.
            in.close();
        }
    }
}
