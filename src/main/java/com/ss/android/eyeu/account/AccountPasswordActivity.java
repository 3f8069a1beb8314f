/*
 * Lets the user set or change a password after confirming an SMS code sent to the account phone.
 * onCreate reads the password type and phone from the intent, builds the captcha controller, the
 * API and SmsCodeVerifier, and requests a code using the type itself. Confirm is enabled only when
 * a code is entered and the password reaches minPasswordLength. The confirm click calls
 * setPassword for type 13 and changePassword for any other type. Each request sends captcha errors
 * through CaptchaController and retries with the solved ticket, and success shows a toast and
 * finishes the page.
 */
package com.ss.android.eyeu.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bytedance.article.common.utility.DimenUtils;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApi;
import com.ss.android.eyeu.account.api.AccountResponse;
import com.ss.android.eyeu.account.api.ApiData;
import com.ss.android.eyeu.account.api.ResponseCallback;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.common.utils.KeyboardUtils;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.common.utils.ValidationUtils;

public class AccountPasswordActivity extends BackActivity {

    @Bind(R.id.num) TextView num;
    @Bind(R.id.edt_code) EditText edtCode;
    @Bind(R.id.btn_confirm) Button btnConfirm;
    @Bind(R.id.edt_password) EditText edtPassword;
    @Bind(R.id.re_send_text) TextView reSend;
    @Bind(R.id.show_password) ImageView mShowPassword;

    protected AccountApi accountApi;
    /**
     * These fields hold the latest callback of each request kind, and each new request replaces
     * the previous one.
     */
    private ResponseCallback<Void> sendCodeCallback;
    private ResponseCallback<Void> setPasswordCallback;
    private ResponseCallback<ApiData> changePasswordCallback;

    /**
     * Read from the intent, and 0 when the extra is missing. A value of 13 selects setPassword and
     * resend type 14; any other value selects changePassword and resend type 5.
     */
    private int passwordType;
    private String phoneNum;
    private CaptchaController verifyHelper;
    /**
     * Shared by updateConfirmButton and the checks in both submit methods.
     */
    private int minPasswordLength = 6;
    private int resetCodeType = 14;

    private SmsCodeVerifier countdownTimer;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password);
        ButterKnife.bind(this);
        setTitle("");

        Intent intent = getIntent();
        // A null intent finishes the page without setting up helpers or sending a code.
        if (intent == null) {
            finish();
        } else {
            passwordType = intent.getIntExtra("password_type", 0);
            phoneNum = intent.getStringExtra("account_phone_num");
            initHelpers();
            bindListeners();
            // The first request passes passwordType as the request type with an empty ticket.
            // sendCode shows progress only for 5 or 14, so type 13 sends with no progress shown.
            sendCode(phoneNum, "", passwordType);
        }
    }

    private void initHelpers() {
        verifyHelper = new CaptchaController(this);
        accountApi = new AccountApi(this);
        countdownTimer = new SmsCodeVerifier(this, new SmsCodeVerifier.CodeListener() {
            @Override
            public void onTick(int countdown) {
                // At zero or below, resend is enabled with the plain label. A positive count
                // disables it and shows the count.
                if (countdown <= 0) {
                    reSend.setEnabled(true);
                    reSend.setTextColor(getResources().getColor(R.color.zi15));
                    reSend.setText(getString(R.string.account_login_code_re_send));
                } else {
                    reSend.setEnabled(false);
                    reSend.setTextColor(getResources().getColor(R.color.zi3));
                    reSend.setText(getString(R.string.account_login_code_re_send_countdown,
                            countdown + ""));
                }
            }

            @Override
            public void onCodeReceived(String code) {
                // A code of four or more characters fills edtCode whole. Its watcher then updates
                // the confirm button, but nothing is submitted.
                if (!TextUtils.isEmpty(code) && code.length() >= 4) {
                    edtCode.setText(code);
                }
            }
        });
        countdownTimer.startListening();
    }

    private void bindListeners() {
        num.setText(phoneNum);
        // Both watchers recompute the confirm button on every change. Each passes the edited
        // field's new text and the other field's current text.
        edtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The show-password icon is hidden while the password is empty.
                mShowPassword.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                updateConfirmButton(edtCode.getText(), s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmButton(s, edtPassword.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void sendCode(final String phone, final String ticket, final int type) {
        // Only types 5 and 14 show progress. Resend is disabled here and onSuccess leaves it
        // disabled.
        if (type == 5 || type == 14) {
            showProgress();
        }
        reSend.setEnabled(false);
        sendCodeCallback = new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                dismissProgress();
                dismissLoading();
            }

            @Override
            public void onError(int errorCode, String message, Object data) {
                dismissProgress();
                // Clearing the code also disables confirm, through the code field's watcher.
                edtCode.setText("");
                if (CaptchaController.shouldShowCaptcha(errorCode, data)) {
                    final AccountResponse.ErrorInfo ed = (AccountResponse.ErrorInfo) data;
                    verifyHelper.showCaptcha(ed.captcha, message, ed.type, new CaptchaController.CaptchaCallback() {
                        @Override
                        public void onCaptchaSolved(String verifiedTicket) {
                            countdownTimer.startListening();
                            sendCode(phone, verifiedTicket, type);
                        }
                    });
                } else {
                    reSend.setEnabled(true);
                    dismissLoading();
                    DimenUtils.showPopup(AccountPasswordActivity.this,
                            R.drawable.close_popup_textpage, message);
                }
                // Stops the countdown on every error. After a successful verification, the countdown
                // restarts and sendCode runs again.
                countdownTimer.stopListening();
            }
        };
        accountApi.sendCode(phone, ticket, type, false, sendCodeCallback);
    }

    public void setPassword(final String phone, final String pwd, String ticket) {
        // The phone argument must hold at least four characters, or the code error toast shows. The confirm
        // click fills it from the code field.
        if (!ValidationUtils.hasMinFourChars(phone)) {
            ToastUtils.showToast(this, getString(R.string.account_auth_code_error));
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(this, "密码不能为空");
        } else if ((pwd.length() < minPasswordLength)) {
            ToastUtils.showToast(this, "密码长度不能小于6位");
        } else {
            showProgress();
            setPasswordCallback = new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    dismissProgress();
                    verifyHelper.release();
                    KeyboardUtils.hideSoftInput(AccountPasswordActivity.this);
                    ToastUtils.showToast(AccountPasswordActivity.this, R.string
                            .account_set_password_success);
                    // The stored login is cleared before the page finishes.
                    appSession.clearLogin();
                    finish();
                }

                @Override
                public void onError(int errorCode, String message, Object data) {
                    dismissProgress();
                    // The controller is released before a new captcha may open.
                    verifyHelper.release();
                    if (CaptchaController.shouldShowCaptcha(errorCode, data)) {
                        final AccountResponse.ErrorInfo ed = (AccountResponse.ErrorInfo) data;
                        verifyHelper.showCaptcha(ed.captcha, message, ed.type, new CaptchaController.CaptchaCallback() {
                            @Override
                            public void onCaptchaSolved(String verifiedTicket) {
                                verifyHelper.release();
                                setPassword(phone, pwd, verifiedTicket);
                            }
                        });
                    } else {
                        ToastUtils.showToast(AccountPasswordActivity.this, message);
                    }
                }
            };
            accountApi.setPassword(phone, pwd, ticket, setPasswordCallback);
        }
    }

    private void updateConfirmButton(CharSequence codeInput, CharSequence passwordInput) {
        // Only emptiness is checked for the code here; its four-character minimum is checked at
        // submit. For example, code "1" with password "abcdef" enables confirm.
        if (!TextUtils.isEmpty(codeInput) && !TextUtils.isEmpty(passwordInput) && passwordInput.length() >= minPasswordLength) {
            btnConfirm.setEnabled(true);
        } else {
            btnConfirm.setEnabled(false);
        }
    }


    /**
     * Runs the same three checks as setPassword. The request passes phoneNum first and the phone
     * argument, which is the code field text from the confirm click, second.
     */
    public void changePassword(final String phone, final String pwd, String ticket) {
        if (!ValidationUtils.hasMinFourChars(phone)) {
            ToastUtils.showToast(this, getString(R.string.account_auth_code_error));
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(this, "密码不能为空");
        } else if ((pwd.length() < minPasswordLength)) {
            ToastUtils.showToast(this, "密码长度不能小于6位");
        } else {
            showProgress();
            changePasswordCallback = new ResponseCallback<ApiData>() {
                @Override
                public void onSuccess(ApiData result) {
                    dismissProgress();
                    verifyHelper.release();
                    ToastUtils.showToast(AccountPasswordActivity.this, R.string
                            .change_password_success);
                    KeyboardUtils.hideSoftInput(AccountPasswordActivity.this);
                    finish();
                }

                @Override
                public void onError(int errorCode, String message, Object data) {
                    dismissProgress();
                    verifyHelper.release();
                    if (CaptchaController.shouldShowCaptcha(errorCode, data)) {
                        final AccountResponse.ErrorInfo ed = (AccountResponse.ErrorInfo) data;
                        verifyHelper.showCaptcha(ed.captcha, message, ed.type, new CaptchaController.CaptchaCallback() {
                            @Override
                            public void onCaptchaSolved(String verifiedTicket) {
                                // The retry runs only when phoneNum is a mobile number. Otherwise
                                // the verified ticket is not used.
                                if (ValidationUtils.isMobileNumber(phoneNum)) {
                                    verifyHelper.release();
                                    changePassword(phone, pwd, verifiedTicket);
                                }
                            }
                        });
                    } else {
                        ToastUtils.showToast(AccountPasswordActivity.this, message);
                    }
                }
            };
            accountApi.changePassword(phoneNum, phone, pwd, ticket, changePasswordCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideSoftInput(this);
        // Stops the SMS listener when the page is destroyed.
        countdownTimer.stopListening();
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void cancelRequests() {
        super.cancelRequests();
        // Only the send-code callback is cancelled here, after the base requests.
        if (sendCodeCallback != null) {
            sendCodeCallback.cancel();
        }
    }

    public void dismissLoading() {
        verifyHelper.release();
    }

    @OnClick({2131689614, 2131689607, 2131689600, 2131689613, 2131689608})
    public void onClick(View view) {
        // Ids with no case below do nothing.
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (passwordType == 13) {
                    setPassword(edtCode.getText().toString(), edtPassword.getText().toString(), "");
                } else {
                    changePassword(edtCode.getText().toString(), edtPassword.getText().toString(), "");
                }
                break;
            case R.id.show_password:
                // The tag records whether the password is shown. A null tag on the first click
                // counts as hidden, so the first click reveals it.
                boolean show = false;
                if (view.getTag() != null) {
                    show = (boolean) view.getTag();
                }
                if (show) {
                    edtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    edtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (edtPassword.getText() != null) {
                    // The cursor is put at the end of the text after switching.
                    edtPassword.setSelection(edtPassword.getText().length());
                }
                view.setTag(!show);
                break;
            case R.id.re_send_text:
                countdownTimer.stopListening();
                // The resend type is 14 for password type 13 and 5 otherwise. Both types show
                // progress, and the ticket is null.
                sendCode(phoneNum, null, passwordType == 13 ? 14 : 5);
                countdownTimer.startListening();
                break;
        }
    }
}
