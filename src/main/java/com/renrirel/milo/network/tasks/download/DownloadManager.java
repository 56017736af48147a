/*
 * Tracks the theme downloads that are still running, keyed by theme id, in one lazily built shared
 * instance. startDownload looks up the theme by its list position in StoreModel, builds a
 * DownloadTask, records it and starts it. The task's response handler calls removeTask when the
 * download succeeds or fails, so the map holds only unfinished downloads. Screens attach or detach
 * progress listeners through setListener and removeAllListener while tasks run.
 */
package com.renrirel.milo.network.tasks.download;

import android.content.Context;

import com.renrirel.milo.network.callback.DownloadStatusCallback;
import com.renrirel.milo.store.model.StoreData;
import com.renrirel.milo.store.model.StoreModel;

import java.util.HashMap;

/**
 * The store theme downloads in progress, by theme id; a task leaves once it has finished.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private final HashMap<String, DownloadTask> tasks = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Downloads and installs the theme at this position of StoreModel, reporting to the listener.
     */
    public void startDownload(Context context, int position, DownloadStatusCallback listener) {
        StoreData storeData = StoreModel.getInstance().getStoreData(position);
        DownloadTask task = new DownloadTask(context, position, storeData.getThemeID(), storeData.getDownloadURL());
        task.setListener(listener);
        // The task is stored before start, so getTask can find it as soon as the download is under
        // way. A second start for the same theme id replaces the earlier entry.
        tasks.put(storeData.getThemeID(), task);
        task.start();
    }

    public DownloadTask getTask(String themeID) {
        return tasks.get(themeID);
    }

    /**
     * Does nothing when no download for that id is running, for example after removeTask has
     * dropped a finished one.
     */
    public void setListener(String themeID, DownloadStatusCallback listener) {
        DownloadTask task = tasks.get(themeID);
        if (task != null) {
            task.setListener(listener);
        }
    }

    /**
     * Clears the listener of every running task. Later progress and results from those tasks reach
     * no one until setListener is called again.
     */
    public void removeAllListener() {
        for (DownloadTask task : tasks.values()) {
            task.setListener(null);
        }
    }

    public boolean isTaskEmpty() {
        return tasks.isEmpty();
    }

    void removeTask(String themeID) {
        tasks.remove(themeID);
    }
}
