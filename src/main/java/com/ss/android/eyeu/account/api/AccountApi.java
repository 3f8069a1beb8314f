/*
 * Wraps the AccountResponse client with callback-based account calls such as login, sending a
 * code, registering, refreshing a captcha, unbinding and setting a password. Each public method
 * builds a HandlerCallback, stores it on the ResponseCallback, checks the network, and only then
 * starts the client request with a MessageHandler. The handler maps a message with what 10 and the
 * expected result type to onSuccessDeprecated. It maps what 11 with an ErrorInfo to
 * onErrorDeprecated, using a message resolved by getErrorMessage. Offline calls never reach the
 * client. Instead checkNetwork delivers an error with code 12 straight to the same handler.
 */
package com.ss.android.eyeu.account.api;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bytedance.article.common.utility.collection.MessageHandler;
import com.bytedance.article.common.utility.collection.MessageHandler.HandlerCallback;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.eyeu.R;

public class AccountApi {
    private AccountResponse apiClient;
    private Context appContext;

    public AccountApi(Context context) {
        this.appContext = context.getApplicationContext();
        this.apiClient = new AccountResponse(context);
    }

    /**
     * The three captcha error codes are 1101, 1102 and 1103. CaptchaController.shouldShowCaptcha
     * relies on this check.
     */
    public static boolean isCaptchaError(int error) {
        return error == 1101 || error == 1102 || error == 1103;
    }

    public void login(String mobile, String pwd, String captchaToken, final ResponseCallback<ApiData> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                // A message with any other what value, or with an obj of an unexpected type, is
                // ignored and the callback is not called.
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.LoginResult)) {
                    if (callback != null) {
                        callback.onSuccessDeprecated(((AccountResponse.LoginResult) msg.obj).data);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        // The callback must not be null, because setListener is called on it here, even though the
        // handler checks for null later.
        callback.setListener(listener);
        // When offline, the error reaches the callback synchronously before this method returns,
        // and no request is sent.
        if (checkNetwork(listener)) {
            this.apiClient.login(new MessageHandler(Looper.getMainLooper(), listener), stripCountryCode(mobile), pwd, captchaToken);
        }
    }

    public void sendCode(String mobile, String captchaToken, int authAction, boolean isImmediate, final ResponseCallback<Void> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.SendCodeResult)) {
                    if (callback != null) {
                        callback.onSuccessDeprecated(null);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            // The boolean is sent to the client as 1 or 0. A success passes null as its data.
            this.apiClient.sendCode(new MessageHandler(Looper.getMainLooper(), listener), stripCountryCode(mobile), captchaToken, authAction, isImmediate ? 1 : 0);
        }
    }

    public void refreshCaptcha(int authAction, final ResponseCallback<String> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.RefreshCaptchaResult)) {
                    AccountResponse.RefreshCaptchaResult response = (AccountResponse.RefreshCaptchaResult) msg.obj;
                    if (callback != null) {
                        // The success data is the newCaptcha string from the result, which
                        // CaptchaController shows in its dialog.
                        callback.onSuccessDeprecated(response.newCaptcha);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            // Unlike login, this MessageHandler is built without an explicit main Looper.
            this.apiClient.refreshCaptcha(new MessageHandler(listener), authAction);
        }
    }

    public void quickLogin(String mobile, String authcode, String captchaToken, final ResponseCallback<ApiData> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.QuickLoginResult)) {
                    if (callback != null) {
                        callback.onSuccessDeprecated(((AccountResponse.QuickLoginResult) msg.obj).data);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            this.apiClient.quickLogin(new MessageHandler(Looper.getMainLooper(), listener), stripCountryCode(mobile), authcode, captchaToken);
        }
    }

    public void registerMobile(String mobile, String pwd, String authcode, String captchaToken, final ResponseCallback<ApiData> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.RegisterResult)) {
                    if (callback != null) {
                        // Registration passes the result's userInfo as its data, not a data field.
                        callback.onSuccessDeprecated(((AccountResponse.RegisterResult) msg.obj).userInfo);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            // The country code is stripped first, as in login and sendCode.
            this.apiClient.register(new MessageHandler(Looper.getMainLooper(), listener), stripCountryCode(mobile), pwd, authcode, captchaToken);
        }
    }

    public void unbindMobile(String pwd, String captchaToken, String captcha, final ResponseCallback<Void> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.UnbindMobileResult)) {
                    if (callback != null) {
                        callback.onSuccessDeprecated(null);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            // No mobile is sent here, so no country code is stripped. As with refreshCaptcha, the
            // handler gets no explicit Looper.
            this.apiClient.unbindMobile(new MessageHandler(listener), pwd, captchaToken, captcha);
        }
    }

    /** Sets the password of the logged-in user with the code sent to the phone (the password screen's set flow). */
    public void setPassword(String code, String pwd, String captchaToken, final ResponseCallback<Void> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.ChangePasswordResult)) {
                    if (callback != null) {
                        callback.onSuccessDeprecated(null);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            // This calls the client's changePassword and succeeds only on a ChangePasswordResult,
            // whatever this method's own name is. No mobile is sent.
            this.apiClient.changePassword(new MessageHandler(Looper.getMainLooper(), listener), code, pwd, captchaToken);
        }
    }

    /** Resets the password of the phone's account with its code; the answer logs the user in. */
    public void changePassword(String mobile, String code, String pwd, String captchaToken, final ResponseCallback<ApiData> callback) {
        HandlerCallback listener = new HandlerCallback() {
            @Override
            public void handleMsg(Message msg) {
                if (msg.what == 10 && (msg.obj instanceof AccountResponse.ResetPasswordResult)) {
                    if (callback != null) {
                        callback.onSuccessDeprecated(((AccountResponse.ResetPasswordResult) msg.obj).data);
                    }
                } else if (msg.what == 11 && (msg.obj instanceof AccountResponse.ErrorInfo) && callback != null) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) msg.obj;
                    callback.onErrorDeprecated(errorInfo.error, getErrorMessage(errorInfo), errorInfo);
                }
            }
        };
        callback.setListener(listener);
        if (checkNetwork(listener)) {
            // This calls the client's resetPassword and expects a ResetPasswordResult, whose data
            // is passed on as ApiData.
            this.apiClient.resetPassword(new MessageHandler(Looper.getMainLooper(), listener), stripCountryCode(mobile), code, pwd, captchaToken);
        }
    }

    // Without a network, delivers a "no network" error message (what == 11) to the listener
    private boolean checkNetwork(HandlerCallback listener) {
        if (NetworkUtils.isNetworkAvailable(this.appContext)) {
            return true;
        }
        if (listener != null) {
            AccountResponse.ErrorInfo errorInfo = new AccountResponse.ErrorInfo(0) {
            };
            // Code 12 is the same value that getErrorMessage maps to the no-network text. errorMsg
            // is filled here, so that text is used as it is.
            errorInfo.error = 12;
            errorInfo.errorMsg = this.appContext.getString(R.string.error_no_network);
            Message msg = Message.obtain();
            msg.what = 11;
            msg.obj = errorInfo;
            // The message goes to handleMsg directly on the calling thread, not through a
            // MessageHandler.
            listener.handleMsg(msg);
        }
        return false;
    }

    /**
     * The message is chosen in this order: errorMsg, then description, then a string picked by
     * code, where 12 means no network, 21 means SSL and any other code means unknown. For example,
     * an empty errorMsg, an empty description and error 21 give the SSL error string.
     */
    private String getErrorMessage(AccountResponse.ErrorInfo errorInfo) {
        String desc = errorInfo.errorMsg;
        if (TextUtils.isEmpty(desc)) {
            if (!TextUtils.isEmpty(errorInfo.description)) {
                return errorInfo.description;
            }
            if (errorInfo.error == 12) {
                return this.appContext.getString(R.string.error_no_network);
            }
            if (errorInfo.error == 21) {
                return this.appContext.getString(R.string.error_ssl);
            }
            return this.appContext.getString(R.string.error_unknown);
        }
        return desc;
    }

    // Removes a leading "+86" or "86" country code
    private String stripCountryCode(String mobile) {
        // The prefix is removed only once and only at the start, so "+86123" becomes "123" and
        // "8612" becomes "12". A null or empty mobile is returned unchanged.
        return !TextUtils.isEmpty(mobile) ? mobile.replaceFirst("^((\\+86)|(86))", "") : mobile;
    }
}
