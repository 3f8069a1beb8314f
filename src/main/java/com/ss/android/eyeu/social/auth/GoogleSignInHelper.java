package com.ss.android.eyeu.social.auth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Google sign-in for SSOActivity through Google Play services: the sign-in screen answers the
 * activity with request code 64207. Each step throws when Play services are not on the device.
 */
public class GoogleSignInHelper {

    public interface SignInCallback {
        void onSignInResult(GoogleSignInResult result);
    }

    private final FragmentActivity activity;
    private GoogleSignInClient client;

    public GoogleSignInHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    private static void checkAvailable(Context context) throws GooglePlayServicesNotAvailableException {
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (code != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(code);
        }
    }

    /** With a server client id, the account also carries an id token for that server. */
    public void init(FragmentActivity activity, String serverClientId) throws GooglePlayServicesNotAvailableException {
        checkAvailable(activity);
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        if (serverClientId != null) {
            builder.requestIdToken(serverClientId);
        }
        client = GoogleSignIn.getClient(activity, builder.build());
    }

    public void signIn() throws GooglePlayServicesNotAvailableException {
        checkAvailable(activity);
        activity.startActivityForResult(client.getSignInIntent(), 64207);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, SignInCallback callback)
            throws GooglePlayServicesNotAvailableException {
        checkAvailable(activity);
        callback.onSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
    }

    public void release(FragmentActivity activity) throws GooglePlayServicesNotAvailableException {
        checkAvailable(activity);
        client = null;
    }
}
