package com.renrirel.milo.network.callback;

/**
 * Download state of the store theme at a position of StoreModel.
 */
public interface DownloadStatusCallback {

    void onSuccess(int position);

    void onProgress(int position, int percent);

    void onFailure(int position);
}
