/*
 * Holds one store theme's fixed fields, which are set once in the constructor, together with a
 * mutable download progress that starts at 0.
 */
package com.renrirel.milo.store.model;

/**
 * One theme of the store list, with the download progress shown in its row.
 */
public class StoreData {

    /**
     * The key under which DownloadManager tracks this theme's download; the cached zip is also
     * named after it.
     */
    private final String themeID;
    private final String title;
    private final String description;
    private final String bigThumbFileName;
    private final String infoURL;
    private final String downloadURL;
    /**
     * Written by setProgress and read back by getProgress; nothing here limits its range.
     */
    private int progress = 0;

    public StoreData(String themeID, String title, String description, String bigThumbFileName, String infoURL, String downloadURL) {
        this.themeID = themeID;
        this.title = title;
        this.description = description;
        this.bigThumbFileName = bigThumbFileName;
        this.infoURL = infoURL;
        this.downloadURL = downloadURL;
    }

    public String getThemeID() {
        return themeID;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getBigThumbFileName() {
        return bigThumbFileName;
    }

    public String getInfoURL() {
        return infoURL;
    }

    /**
     * Read by DownloadManager.startDownload when a download starts for this theme's list position.
     */
    public String getDownloadURL() {
        return downloadURL;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
