package com.renrirel.milo.limited;

/**
 * Starts as ReadyToDownload, or as Downloaded when the item's folder already exists. downLoad then
 * moves it to Downloading, and from there to Downloaded or FailedToDownload.
 */
public enum LimitedContentStatus {
    ReadyToDownload, Downloading, Downloaded, FailedToDownload
}
