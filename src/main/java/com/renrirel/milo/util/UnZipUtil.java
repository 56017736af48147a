/*
 * Extracts a zip entry by entry into the app's files folder, keeping each entry's relative path.
 * It takes the first part of the first entry's name as the root folder. unzip returns true only
 * when at least one entry was read and no exception occurred. It reports the same result to the
 * single registered listener, with the root folder's path on success. Each getInstance call
 * replaces the shared instance's context with the given one's application context.
 */
package com.renrirel.milo.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a theme zip, which holds {@code <themeId>/...} at its root, into the app's files folder
 * and reports the theme's folder there.
 */
public class UnZipUtil {

    public interface OnUnZIPResult {
        void onUnZIPResult(boolean success, String path);
    }

    private static UnZipUtil instance;

    private Context context;
    private OnUnZIPResult listener;

    public static synchronized UnZipUtil getInstance(Context context) {
        if (instance == null) {
            instance = new UnZipUtil();
        }
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void setOnUnZIPResultListener(OnUnZIPResult listener) {
        this.listener = listener;
    }

    public boolean unzip(String zipPath) {
        File filesDir = context.getFilesDir();
        String rootName = null;
        byte[] buffer = new byte[8192];
        try {
            ZipInputStream zipInput = new ZipInputStream(new FileInputStream(zipPath));
            try {
                for (ZipEntry entry = zipInput.getNextEntry(); entry != null; entry = zipInput.getNextEntry()) {
                    File target = new File(filesDir, entry.getName());
                    if (rootName == null) {
                        // Only the first entry decides the root. For an entry named theme01/a.png
                        // the root is theme01, and the reported path is <filesDir>/theme01.
                        rootName = entry.getName().split("/")[0];
                    }
                    if (entry.isDirectory()) {
                        target.mkdirs();
                        continue;
                    }
                    // A file entry may come before its folder entry, so parent folders are created
                    // here as well.
                    target.getParentFile().mkdirs();
                    OutputStream output = new FileOutputStream(target);
                    for (int read; (read = zipInput.read(buffer)) > 0; ) {
                        output.write(buffer, 0, read);
                    }
                    output.close();
                }
            } finally {
                zipInput.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, even after some files were written, clears the root, so the call
            // reports failure with a null path. Files already written stay where they are.
            rootName = null;
        }

        // A zip with no entries also leaves the root null, so it counts as a failure too.
        boolean success = rootName != null;
        if (listener != null) {
            listener.onUnZIPResult(success, success ? new File(filesDir, rootName).getPath() : null);
        }
        return success;
    }
}
