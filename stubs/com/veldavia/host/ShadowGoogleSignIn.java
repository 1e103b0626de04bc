package com.veldavia.host;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for Google sign-in on the device: the sign-in screen's result carries the account the
 * run names, with a new server auth code that the SDK server stand-in knows, or is cancelled when
 * no account is named.
 */
@Implements(GoogleSignIn.class)
public class ShadowGoogleSignIn {
    /** The Google account the user signs in with; null cancels the sign-in. */
    public static String account;

    @Implementation
    protected static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)));
        }
        String code = "gp-" + UUID.randomUUID();
        SdkServer.googleCodes.put(code, account);
        GoogleSignInAccount signedIn = GoogleSignInAccount.createDefault();
        ((ShadowAccount) Shadow.extract(signedIn)).serverAuthCode = code;
        return Tasks.forResult(signedIn);
    }

    /** The signed-in account's server auth code. */
    @Implements(GoogleSignInAccount.class)
    public static class ShadowAccount {
        String serverAuthCode;

        @Implementation
        protected String getServerAuthCode() {
            return serverAuthCode;
        }
    }
}
