package com.renrirel.milo.network;

import java.util.Locale;

/**
 * The hosts the app talks to. The system property "milo.server" (for example
 * "http://127.0.0.1:8089"), when set, replaces the host of every URL passed through url().
 */
public class ServerProtocol {

    public static final String SERVER_SETTING = "milo.server";

    public static final String API_HOST = "http://api.videoapp.example";
    public static final String FEEDBACK_URL = "https://app.photoapp.example/api/sns/receiver.php";

    /**
     * Returns the URL with its scheme and host replaced by the setting; unset, the URL as given.
     */
    public static String url(String url) {
        String server = System.getProperty(SERVER_SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://") + 3;
        int pathStart = url.indexOf('/', hostStart);
        // A URL with no path becomes the setting alone.
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /**
     * Lowercase language code of the default locale, for example "en". It ends each list URL.
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
