/*
 * Shows a captcha dialog for the host activity and routes the dialog's actions. showCaptcha opens
 * a new CaptchaDialog under the fragment tag "captcha" only when none is attached; otherwise it
 * pushes the new captcha into the open dialog through submitCaptcha. When the user asks for a new
 * image, startRequest calls AccountApi.refreshCaptcha, and the reply is fed back into the same
 * dialog. The solved text goes to the caller's CaptchaCallback. release should be called when the
 * host goes away, so that the dialog is dismissed and a pending refresh is cancelled.
 */
package com.ss.android.eyeu.account;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.bytedance.article.common.utility.ToastUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApi;
import com.ss.android.eyeu.account.api.AccountResponse;
import com.ss.android.eyeu.account.api.ResponseCallback;
import com.ss.android.eyeu.account.captcha.CaptchaDialog;

public class CaptchaController {
    private FragmentActivity activity;
    private AccountApi accountApi;
    private CaptchaDialog captchaDialog;
    private ResponseCallback<String> tokenCallback;

    public CaptchaController(FragmentActivity activity) {
        this.activity = activity;
        this.accountApi = new AccountApi(activity);
    }

    /**
     * True only when all three checks pass: the code is one of AccountApi.isCaptchaError's codes,
     * extra is an ErrorInfo, and that ErrorInfo carries a captcha. For example, code 1102 with an
     * ErrorInfo whose hasCaptcha() is true gives true; the same code with a null extra gives
     * false.
     */
    public static boolean shouldShowCaptcha(int errorCode, Object extra) {
        return AccountApi.isCaptchaError(errorCode)
                && extra instanceof AccountResponse.ErrorInfo
                && ((AccountResponse.ErrorInfo) extra).hasCaptcha();
    }

    public void showCaptcha(String captcha, final String captchaToken, final int resetFrequently,
            final CaptchaCallback callback) {
        FragmentManager mFm = this.activity.getSupportFragmentManager();
        // With a dialog already attached under the tag, no second dialog is created; the new
        // captcha and captchaToken go to the existing one instead. captchaToken is used only on
        // this path.
        if (mFm.findFragmentByTag("captcha") == null) {
            this.captchaDialog = CaptchaDialog.newInstance(captcha, resetFrequently, new CaptchaDialog.OnCaptchaActionListener() {
                @Override
                public void onSolved(String captchaText, int from) {
                    if (callback != null) {
                        callback.onCaptchaSolved(captchaText);
                    }
                }

                @Override
                public void onRefresh() {
                    // A refresh reuses the resetFrequently value given to showCaptcha, which
                    // becomes the authAction of refreshCaptcha.
                    startRequest(resetFrequently);
                }
            });
            this.captchaDialog.show(mFm, "captcha");
            return;
        }
        submitCaptcha(captcha, captchaToken);
    }

    /**
     * Both fields are nulled, so a second call does nothing. Cancelling the token callback makes a
     * late refresh reply skip onSuccess and onError, so it cannot touch a dismissed dialog.
     */
    public void release() {
        if (this.captchaDialog != null) {
            this.captchaDialog.dismiss();
            this.captchaDialog = null;
        }
        if (this.tokenCallback != null) {
            this.tokenCallback.cancel();
            this.tokenCallback = null;
        }
    }

    public void submitCaptcha(String captcha, String captchaToken) {
        // Both checks are needed: the field can still hold a dialog that is no longer attached to
        // the fragment manager, and updating that one is skipped.
        if (this.captchaDialog != null && this.activity.getSupportFragmentManager().findFragmentByTag("captcha") != null) {
            this.captchaDialog.updateCaptcha(captcha, captchaToken);
        }
    }

    private void startRequest(int resetFrequently) {
        // Each refresh replaces the field, so release cancels only the most recent request.
        this.tokenCallback = new ResponseCallback<String>() {
            @Override
            public void onError(int error, String errorMsg, Object payload) {
                if (payload instanceof AccountResponse.ErrorInfo) {
                    AccountResponse.ErrorInfo errorInfo = (AccountResponse.ErrorInfo) payload;
                    // When the error payload carries a captcha, that captcha is still put into the
                    // dialog, and the toast below is shown as well.
                    if (errorInfo.hasCaptcha()) {
                        submitCaptcha(errorInfo.captcha, errorMsg);
                    }
                }
                // The toast is skipped while the activity is finishing.
                if (!activity.isFinishing()) {
                    ToastUtils.showToast(activity, R.drawable.close_popup_textpage, errorMsg);
                }
            }

            @Override
            public void onSuccess(String data) {
                // A successful refresh carries only the new captcha, so the token argument is the
                // empty string.
                submitCaptcha(data, "");
            }
        };
        this.accountApi.refreshCaptcha(resetFrequently, this.tokenCallback);
    }

    public interface CaptchaCallback {
        void onCaptchaSolved(String captchaText);
    }
}
