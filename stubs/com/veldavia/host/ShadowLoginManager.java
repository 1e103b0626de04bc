package com.veldavia.host;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Facebook login on the device: signs in as the account the run names, with a new
 * access token that the SDK server stand-in knows, or cancels when no account is named.
 */
@Implements(LoginManager.class)
public class ShadowLoginManager {
    /** The Facebook account the user signs in with; null cancels the sign-in. */
    public static String account;
    private FacebookCallback<LoginResult> callback;

    @Implementation
    protected void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Implementation
    protected void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        if (account == null) {
            callback.onCancel();
            return;
        }
        String token = "fb-" + UUID.randomUUID();
        SdkServer.facebookTokens.put(token, account);
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), account,
                permissions, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        callback.onSuccess(new LoginResult(accessToken, new HashSet<>(permissions), Collections.emptySet()));
    }
}
