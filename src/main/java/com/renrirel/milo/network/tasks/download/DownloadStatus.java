/*
 * The states a DownloadTask passes through; a failed task goes back to ready.
 */
package com.renrirel.milo.network.tasks.download;

public enum DownloadStatus {
    ready, downloading, done
}
