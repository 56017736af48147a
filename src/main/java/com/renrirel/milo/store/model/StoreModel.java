package com.renrirel.milo.store.model;

import java.util.ArrayList;

/**
 * The store's theme list as the server last sent it.
 */
public class StoreModel {

    private static StoreModel instance;

    /**
     * "" and an empty list until setStoreList, so getStoreData throws for every index before then.
     */
    private String thumbnailBigHostURL = "";
    private ArrayList<StoreData> storeList = new ArrayList<>();

    public static synchronized StoreModel getInstance() {
        if (instance == null) {
            instance = new StoreModel();
        }
        return instance;
    }

    public void setStoreList(String thumbnailBigHostURL, ArrayList<StoreData> storeList) {
        this.thumbnailBigHostURL = thumbnailBigHostURL;
        // The caller's list is kept without a copy; positions handed to DownloadManager index this
        // list.
        this.storeList = storeList;
    }

    public StoreData getStoreData(int index) {
        return storeList.get(index);
    }

    public int getStoreListTotalCount() {
        return storeList.size();
    }

    /**
     * Ends with "/"; a theme's big thumbnail is this, its id, "/" and its file name.
     */
    public String getThumbnailBigHostURL() {
        return thumbnailBigHostURL;
    }
}
