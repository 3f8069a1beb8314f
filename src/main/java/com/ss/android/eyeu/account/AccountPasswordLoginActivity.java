package com.ss.android.eyeu.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApi;
import com.ss.android.eyeu.account.api.ApiData;
import com.ss.android.eyeu.account.api.ResponseCallback;
import com.ss.android.eyeu.account.event.LoginStateEvent;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.common.utils.ValidationUtils;
import com.ss.android.messagebus.EventBus;
import com.ss.baselibrary.retrofitMode.api.LoginApi;
import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

/**
 * The login page that WelcomeActivity opens over its video when logged out: mobile number and
 * password, or on to the code login and the password retrieval. It tells the welcome page through
 * LoginStateEvent: 1 logged in, 2 another page covers this one (video paused), 3 back (video on).
 */
public class AccountPasswordLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText edtMobileNum;
    private EditText edtPassword;
    private AccountApi accountApi;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        edtMobileNum = (EditText) findViewById(R.id.edt_mobile_num);
        edtPassword = (EditText) findViewById(R.id.edt_password);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        findViewById(R.id.tv_code_login).setOnClickListener(this);
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        accountApi = new AccountApi(this);
    }

    @Override
    public void onClick(View view) {
        final String phone = edtMobileNum.getText().toString().trim();
        if (view.getId() == R.id.tv_forget_password) {
            startActivity(new Intent(this, AccountRetrieveActivity.class));
        } else if (!ValidationUtils.isMobileNumber(phone)) {
            ToastUtils.showToast(this, R.string.password_login_mobile_error);
        } else if (view.getId() == R.id.tv_code_login) {
            startActivity(new Intent(this, AccountCodesCheckActivity.class).putExtra("phone_num", phone));
        } else {
            showProgress();
            accountApi.login(phone, edtPassword.getText().toString(), "", new ResponseCallback<ApiData>() {
                @Override
                public void onSuccess(ApiData data) {
                    appSession.saveLoginInfo(data, phone);
                    // as after a code login: the user id and token come with the login notice's profile
                    ApiFactory.create(LoginApi.class).loginNotify(data.userInfoSource).enqueue(
                            new com.ss.baselibrary.network.retrofit.ResponseCallback<Profile>() {
                                @Override
                                public void onSuccess(Profile profile) {
                                    dismissProgress();
                                    if (profile != null) {
                                        appSession.saveProfile(profile);
                                        EventBus.post(new LoginStateEvent(1));
                                        Intent intent = new Intent(AccountPasswordLoginActivity.this, MainActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        ToastUtils.showToast(AccountPasswordLoginActivity.this, R.string.error_unknown);
                                    }
                                }

                                @Override
                                public void onMessage(ResponseMessage message) {
                                    // a prompt the reply carries is shown by BaseActivity; others get this one
                                    dismissProgress();
                                    if (message.type == ResponseMessage.TYPE_NO_DISPLAY) {
                                        ToastUtils.showToast(AccountPasswordLoginActivity.this, R.string.error_unknown);
                                    }
                                }
                            });
                }

                @Override
                public void onError(int code, String msg, Object extra) {
                    dismissProgress();
                    ToastUtils.showToast(AccountPasswordLoginActivity.this, msg);
                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isFinishing()) {
            EventBus.post(new LoginStateEvent(2));
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        EventBus.post(new LoginStateEvent(3));
    }
}
