/*
 * Stand-in for the Facebook SDK's direct share. A video is posted when a user is signed in with
 * the publish_actions permission and the file exists; the last posted video is kept in lastVideo.
 */
package com.facebook.share;

import com.facebook.AccessToken;

import java.io.File;

public final class ShareApi {

    public static File lastVideo;

    /**
     * The SDK reports through a callback instead.
     */
    public static synchronized boolean shareVideo(File video, String description) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null || !accessToken.getPermissions().contains("publish_actions")
                || video == null || !video.isFile()) {
            return false;
        }
        lastVideo = video;
        return true;
    }
}
