/*
 * Stand-in for the Facebook SDK's login. It answers as an installed Facebook app in which the user
 * approves: a login sets a new current AccessToken holding the asked permissions. The SDK must be
 * initialized first (FacebookSdk.sdkInitialize).
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new IllegalStateException("The SDK has not been initialized, call FacebookSdk.sdkInitialize first");
        }
        // Set at once here, not after a login screen.
        AccessToken.setCurrentAccessToken(new AccessToken(UUID.randomUUID().toString().replace("-", ""),
                new HashSet<String>(permissions)));
    }
}
