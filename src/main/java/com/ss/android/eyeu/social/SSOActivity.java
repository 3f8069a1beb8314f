/*
 * Runs a social sign-in flow. On create it shows LoginDialog and starts the chosen provider's SDK
 * login, then routes activity results back to that SDK. When a token arrives, it passes the
 * credentials to SocialAccountManager. The manager reports back through onAccountRefresh, which
 * dismisses the login dialog on success, and the dialog's dismiss listener then finishes the
 * activity. Each provider tap sets platform and requestCode, which startLogin reads later, and a
 * cancel or error from a provider finishes the screen.
 */
package com.ss.android.eyeu.social;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bytedance.common.utility.Logger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.social.auth.FacebookLoginHelper;
import com.ss.android.eyeu.social.auth.GoogleSignInHelper;
import com.ss.android.eyeu.social.auth.TwitterLoginHelper;
import com.ss.android.eyeu.social.data.SocialAccountManager;
import com.ss.android.eyeu.social.listener.AccountRefreshListener;
import com.ss.android.eyeu.common.utils.DialogUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class SSOActivity extends FragmentActivity implements AccountRefreshListener {

    /**
     * Its dismiss listener finishes this activity, so dismissing this dialog ends the flow.
     */
    private LoginDialog loginDialog;
    private Dialog loadingDialog = null;

    private SocialAccountManager accountManager;

    private FacebookLoginHelper facebookHelper;
    private TwitterLoginHelper twitterHelper;
    private GoogleSignInHelper googleHelper;

    /**
     * platform and requestCode are both set by the last provider tap and passed unchanged to
     * accountManager.login.
     */
    private String platform;
    private int requestCode;

    FacebookCallback<LoginResult> facebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // Callbacks may arrive after the activity is destroyed; in that case they return early
            // without touching it.
            if (isDestroyed() || loginResult == null) {
                return;
            }
            Logger.debug("SSOActivity", "facebook login success");
            // The expiry arrives as a Date in milliseconds and is sent as whole seconds; for
            // example, 90,500 ms becomes "90". No secret is passed.
            startLogin(loginResult.getAccessToken().getToken(), null, String.valueOf(loginResult.getAccessToken().getExpires().getTime() / 1000));
        }

        @Override
        public void onCancel() {
            if (isDestroyed()) {
                return;
            }
            Logger.debug("SSOActivity", "facebook login canceled");
            onBackPressed();
        }

        @Override
        public void onError(FacebookException e) {
            if (isDestroyed()) {
                return;
            }
            Logger.debug("SSOActivity", "facebook login error : " + e.getMessage());
            onBackPressed();
        }
    };

    Callback<TwitterSession> twitterCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            if (isDestroyed() || result == null) {
                return;
            }
            Logger.debug("SSOActivity", "twitter login success");
            // Twitter supplies both a token and a secret, so both slots are filled and no expiry
            // is sent.
            startLogin(result.data.getAuthToken().token, result.data.getAuthToken().secret, null);
        }

        @Override
        public void failure(TwitterException exception) {
            if (isDestroyed()) {
                return;
            }
            Logger.debug("SSOActivity", "twitter login error : " + exception.getMessage());
            onBackPressed();
        }
    };

    GoogleSignInHelper.SignInCallback googleCallback = new GoogleSignInHelper.SignInCallback() {
        @Override
        public void onSignInResult(GoogleSignInResult result) {
            // A null result is ignored, and the screen stays open.
            if (result != null) {
                if (result.isSuccess()) {
                    Logger.debug("SSOActivity", "google login success");
                    // The Google ID token goes in the secret slot and the token slot stays null;
                    // unlike failure, success does not check isDestroyed first.
                    startLogin(null, result.getSignInAccount().getIdToken(), null);
                } else {
                    Logger.error("SSOActivity", "google login error: " + result.getStatus());
                    if (isDestroyed()) {
                        return;
                    }
                    onBackPressed();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ss_authorize_activity);
        showLoginDialog();
    }

    protected void showLoginDialog() {
        accountManager = SocialAccountManager.getInstance();

        facebookHelper = FacebookLoginHelper.getInstance(getApplicationContext());
        twitterHelper = TwitterLoginHelper.getInstance();
        // Unlike the shared Facebook and Twitter helpers, this helper is built with this activity
        // and released in onDestroy.
        googleHelper = new GoogleSignInHelper(this);

        try {
            // If Play services are unavailable the error is only logged, and the login dialog
            // still appears.
            googleHelper.init(this, null);
        } catch (GooglePlayServicesNotAvailableException e) {
            Logger.logException("SSOActivity", "init", e);
        }

        // Registered before any login starts, so that onAccountRefresh receives the result.
        accountManager.addListener(this);

        loginDialog = new LoginDialog(this);
        loginDialog.setListener(new LoginDialog.LoginListener() {
            @Override
            public void onFacebookClick() {
                Logger.debug("SSOActivity", "start authoring facebook");
                platform = "facebook";
                requestCode = 11226;
                facebookHelper.login(SSOActivity.this, facebookCallback, false);
            }

            @Override
            public void onTwitterClick() {
                Logger.debug("SSOActivity", "start authoring twitter");
                platform = "twitter";
                requestCode = 11227;
                twitterHelper.login(SSOActivity.this, twitterCallback);
            }

            @Override
            public void onGoogleClick() {
                Logger.debug("SSOActivity", "start authoring google");
                try {
                    platform = "google";
                    requestCode = 11228;
                    googleHelper.signIn();
                } catch (GooglePlayServicesNotAvailableException e) {
                    Logger.logException("SSOActivity", "login google: ", e);
                }
            }
        });
        // Closing the dialog in any way, whether by the close icon or by a successful login, ends
        // the activity.
        loginDialog.setOnDismissListener((dialogInterface) -> this.finish());
        loginDialog.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug("SSOActivity", "onActivityResult: " + platform);
        // 64206: Facebook login result, 64207: Google sign-in result
        if (requestCode == 64206) {
            facebookHelper.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == twitterHelper.getRequestCode()) {
            twitterHelper.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 64207) {
            try {
                googleHelper.onActivityResult(requestCode, resultCode, data, googleCallback);
            } catch (GooglePlayServicesNotAvailableException e) {
                Logger.logException("SSOActivity", "onActivityResult error", e);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    void startLogin(String token, String secret, String expires) {
        // Dismissed on a failed refresh; otherwise stays up until onDestroy dismisses it, because
        // success only dismisses the login dialog.
        loadingDialog = DialogUtils.showLoadingDialog(this);
        // The result arrives later through onAccountRefresh, not as a return value.
        accountManager.login(this, platform, requestCode, token, secret, expires);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SSOActivity.class));
    }

    @Override
    public void onAccountRefresh(boolean isAuthSuccess, int errorCode) {
        Logger.error("SSOActivity", "onAccountRefresh: is login --> " + accountManager.isLogin());
        if (accountManager.isLogin()) {
            loginDialog.dismiss();
        } else if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // Several callbacks call this method, and the guard makes the activity finish only once;
        // the default back handling is never used.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the loading and login dialogs and unregisters from the account manager and Google
        // helper set up in showLoginDialog.
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            // No finish from the dismiss listener here: a screen destroyed to be recreated shares
            // its token with the new one.
            loginDialog.setOnDismissListener(null);
            loginDialog.dismiss();
        }
        if (loadingDialog != null) {
            DialogUtils.dismissDialog(loadingDialog);
        }
        if (accountManager != null) {
            accountManager.removeListener(this);
        }
        if (googleHelper != null) {
            try {
                googleHelper.release(this);
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }
}
