/*
 * Verifies a phone number with a four-character SMS code and signs the user in. onCreate requests
 * the first code, starts SmsCodeVerifier, and links four one-character fields so that filling
 * them, or an auto-read code, calls startLogin. startLogin uses the verifying flag to allow one
 * login at a time. login wraps the quickLogin request in pendingLogin, which runs at once when
 * AppLog already has a server device id, or later from onGetSettingEvent. A captcha error from
 * either request opens CaptchaController and repeats the same call with the solved ticket, and a
 * successful login goes through handleLoginResponse to the photo page or MainActivity.
 */
package com.ss.android.eyeu.account;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.DimenUtils;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.api.AccountApi;
import com.ss.android.eyeu.account.api.AccountResponse;
import com.ss.android.eyeu.account.api.ApiData;
import com.ss.android.eyeu.account.api.ResponseCallback;
import com.ss.android.eyeu.account.event.SettingEvent;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.stats.EventTracker;
import com.ss.android.eyeu.common.utils.KeyboardUtils;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.video.CameraHelper;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.permission.PermissionCallback;
import com.ss.baselibrary.permission.PermissionManager;
import com.ss.baselibrary.retrofitMode.api.LoginApi;
import com.ss.baselibrary.retrofitMode.mode.Profile;
import com.ss.baselibrary.retrofitMode.mode.ResponseMessage;

public class AccountCodesCheckActivity extends BaseActivity {

    protected AccountApi accountApi;

    @Bind(R.id.ed_code_1) EditText edCode1;
    @Bind(R.id.ed_code_2) EditText edCode2;
    @Bind(R.id.ed_code_3) EditText edCode3;
    @Bind(R.id.ed_code_4) EditText edCode4;
    @Bind(R.id.back_btn)   ImageView backBtn;
    @Bind(R.id.re_send)    TextView reSend;
    @Bind(R.id.num)     TextView numShow;

    /**
     * These fields hold the callbacks of the latest send-code and login requests so cancelRequests
     * can cancel them. Each new request replaces the reference.
     */
    private ResponseCallback<Void> codeCallback;
    private ResponseCallback<ApiData> loginCallback;

    private CaptchaController verifyHelper;
    private SmsCodeVerifier countdownTimer;
    /**
     * Holds a login request that is waiting for a server device id, and is null when nothing
     * waits. It is nulled after it runs and in onDestroy.
     */
    private Runnable pendingLogin;
    private String phoneNum = null;
    /**
     * True from startLogin until the quickLogin callback returns. It turns away a second login,
     * such as one from the auto-read code after the typed fields already started one.
     */
    private boolean verifying = false;

    /**
     * These hold the camera and the recorder only while handleLoginResponse probes them below
     * Android M. Both are released and nulled right after use.
     */
    private Camera camera;
    private AudioRecord audioRecord;

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        verifying = false;
        // getStringExtra returns null when the extra is absent. This number is shown in numShow
        // and used for every code request and login.
        phoneNum = getIntent().getStringExtra("phone_num");
        setContentView(R.layout.activity_num_login);
        verifyHelper = new CaptchaController(this);
        EventBusHelper.register(this);
        // Binding must follow setContentView and come before the first use of numShow or the code
        // fields.
        ButterKnife.bind(this);
        numShow.setText(phoneNum);
        edCode1.requestFocus();
        bindListeners();
        accountApi = new AccountApi(this);
        // At a countdown of zero or below, reSend is enabled with the plain label. Any positive
        // value disables it and formats the countdown into the label, so 30 shows the countdown
        // string with "30".
        countdownTimer = new SmsCodeVerifier(this, new SmsCodeVerifier.CodeListener() {
            @Override
            public void onTick(int countdown) {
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
                // Only the first four characters go into the fields, so "123456" fills 1, 2, 3, 4.
                // Setting edCode4 fires its watcher, which calls startLogin with the four field
                // characters when all four hold one each. In that case verifying is already true
                // and the call below, which passes the whole code, returns without logging in.
                if (!TextUtils.isEmpty(code) && code.length() >= 4) {
                    char[] chars = code.toCharArray();
                    edCode1.setText(String.valueOf(chars[0]));
                    edCode2.setText(String.valueOf(chars[1]));
                    edCode3.setText(String.valueOf(chars[2]));
                    edCode4.setText(String.valueOf(chars[3]));
                    startLogin(code, "");
                }
            }
        });
        countdownTimer.startListening();
        // The first request uses an empty ticket and type 24. The resend button uses type 25 with
        // a null ticket.
        sendCode(phoneNum, "", 24);
        KeyboardUtils.toggleSoftInput2(this);
    }

    /**
     * The watchers ignore empty text, so clearing the fields starts no login and moves no focus.
     */
    private void clearCodes() {
        edCode1.setText("");
        edCode2.setText("");
        edCode3.setText("");
        edCode4.setText("");
        edCode1.requestFocus();
    }

    /**
     * Links the fields in a chain (1 to 2, 2 to 3, 3 to 4) for forward focus and backspace.
     * edCode4 has no next field, so it gets its own watcher.
     */
    private void bindListeners() {
        linkCodeInputs(edCode1, edCode2);
        linkCodeInputs(edCode2, edCode3);
        linkCodeInputs(edCode3, edCode4);
        edCode4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // For a second character, the one at index 1 is dropped, so "57" becomes "5".
                    // The delete fires this watcher again with length 1, and that pass checks for
                    // a full code.
                    if (s.length() >= 2) {
                        s.delete(1, 2);
                    } else {
                        String code = getEnteredCode();
                        if (!TextUtils.isEmpty(code)) {
                            startLogin(code, "");
                        }
                    }
                }
            }
        });
        reSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendCode(phoneNum, null, 25);
            }
        });
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Returns the four texts joined only when each field holds exactly one character; otherwise it
     * returns null. For example "1", "2", "", "4" gives null.
     */
    private String getEnteredCode() {
        String first = edCode1.getText().toString();
        String second = edCode2.getText().toString();
        String third = edCode3.getText().toString();
        String fourth = edCode4.getText().toString();
        if (isSingleDigit(first) && isSingleDigit(second) && isSingleDigit(third) && isSingleDigit(fourth)) {
            return first + second + third + fourth;
        } else {
            return null;
        }
    }

    /**
     * Checks length only, so any single character passes, not just a digit.
     */
    private boolean isSingleDigit(String code) {
        return !TextUtils.isEmpty(code) && code.length() == 1;
    }

    private void sendCode(final String phone, final String ticket, final int type) {
        // a resend (type 25) runs without the loading indicator
        if (type != 25) {
            showProgress();
        }

        // Listening restarts for each request, resends included, so the incoming code can be read.
        countdownTimer.startListening();
        // Stays disabled until onSuccess or a non-captcha error re-enables it.
        reSend.setEnabled(false);
        codeCallback = new ResponseCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // On success the progress and any open captcha are closed and resend is enabled
                // again.
                reSend.setEnabled(true);
                dismissProgress();
                dismissLoading();
            }

            @Override
            public void onError(int errorCode, String message, Object data) {
                // Any error clears the typed characters and puts focus back on the first field.
                dismissProgress();
                clearCodes();
                // The cast relies on shouldShowCaptcha accepting only data that is an ErrorInfo. After
                // verification, the same type is resent with the new ticket.
                if (CaptchaController.shouldShowCaptcha(errorCode, data)) {
                    final AccountResponse.ErrorInfo ed = (AccountResponse.ErrorInfo) data;
                    verifyHelper.showCaptcha(ed.captcha, message, ed.type, new CaptchaController
                            .CaptchaCallback() {
                        @Override
                        public void onCaptchaSolved(String verifiedTicket) {
                            sendCode(phone, verifiedTicket, type);
                        }
                    });
                } else {
                    // A non-captcha error re-enables resend, releases the captcha controller and
                    // shows the server message in a popup.
                    reSend.setEnabled(true);
                    dismissLoading();
                    DimenUtils.showPopup(AccountCodesCheckActivity.this,
                            R.drawable.close_popup_textpage, message);
                }
            }
        };
        accountApi.sendCode(phone, ticket, type, false, codeCallback);
    }

    /**
     * The first call sets verifying and proceeds. Later calls do nothing until a login callback
     * resets the flag.
     */
    private void startLogin(final String code, final String ticket) {
        if (!verifying) {
            verifying = true;
            // The keyboard is hidden before the request is sent.
            KeyboardUtils.hideSoftInput(AccountCodesCheckActivity.this);
            login(phoneNum, code, ticket);
        }
    }

    /**
     * Shows progress, which stays up until the error path or the profile handling closes it.
     * Captcha retries call this method directly, so they skip the verifying check in startLogin.
     */
    protected void login(final String phone, final String code, final String ticket) {
        showProgress();
        // the request waits until the server device id is known
        pendingLogin = new Runnable() {
            @Override
            public void run() {
                // The callback is created only when the request is actually sent, so
                // cancelRequests sees it only after that point.
                loginCallback = new ResponseCallback<ApiData>() {
                    @Override
                    public void onSuccess(ApiData result) {
                        // The flag is reset before the response is handled, so a new code can
                        // start another attempt.
                        verifying = false;
                        handleLoginResponse(result, phone);
                    }

                    @Override
                    public void onError(int errorCode, String message, Object data) {
                        verifying = false;
                        dismissProgress();
                        handleLoginError(phone, code, errorCode, message, data);
                    }
                };
                accountApi.quickLogin(phone, code, ticket, loginCallback);
            }
        };
        // With no device id yet, the runnable stays in pendingLogin and progress stays shown until
        // onGetSettingEvent runs it.
        if (!TextUtils.isEmpty(AppLog.getServerDeviceId())) {
            pendingLogin.run();
            pendingLogin = null;
        }
    }

    protected void handleLoginError(final String phone, final String code, int errorCode, String message, Object data) {
        // Codes 1202 and 1203 get the same popup and release as the final branch, and they never
        // reach the captcha check.
        if (errorCode == 1202 || errorCode == 1203) {
            DimenUtils.showPopup(AccountCodesCheckActivity.this,
                    R.drawable.close_popup_textpage, message);
            dismissLoading();
        } else if (CaptchaController.shouldShowCaptcha(errorCode, data)) {
            final AccountResponse.ErrorInfo ed = (AccountResponse.ErrorInfo) data;
            verifyHelper.showCaptcha(ed.captcha, message, ed.type, new CaptchaController
                    .CaptchaCallback() {

                @Override
                public void onCaptchaSolved(String verifiedTicket) {
                    // The retry keeps the same phone and code and adds the new ticket. verifying
                    // was already reset in onError.
                    login(phone, code, verifiedTicket);
                }
            });
        } else {
            DimenUtils.showPopup(AccountCodesCheckActivity.this,
                    R.drawable.close_popup_textpage, message);
            dismissLoading();
        }
    }

    protected void handleLoginResponse(ApiData result, String phone) {
        // The session is saved before the notify request. Navigation waits until that request
        // returns a non-null profile; a failed request or one without a profile closes the
        // progress and leaves the user on this page.
        appSession.saveLoginInfo(result, phone);
        // When api is null no notify request is sent, and the only effect of this method is the
        // saved session.
        LoginApi api = ApiFactory.create(LoginApi.class);
        if (api != null) {
            api.loginNotify(result.userInfoSource).enqueue(new com.ss.baselibrary.network.retrofit.ResponseCallback<Profile>() {
                @Override
                public void onSuccess(final Profile data) {
                    // The base callback's onSuccess still runs before this handling.
                    super.onSuccess(data);
                    if (data != null) {
                        final Activity activity = AccountCodesCheckActivity.this;
                        dismissLoading();
                        appSession.saveProfile(data);
                        // From Android M, navigation waits for the runtime permission result.
                        // onDenied does nothing, so a refusal leaves the user on this page.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE",
                                    "android.permission.READ_EXTERNAL_STORAGE",
                                    "android.permission.CAMERA",
                                    "android.permission.RECORD_AUDIO"};
                            PermissionManager.getInstance().requestPermissions
                                    (activity, permissions, new PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    // Only camera and audio are re-checked. The storage
                                    // permissions are not needed to continue.
                                    if (PermissionManager.getInstance().hasPermissions
                                            (activity, new String[]{"android.permission.CAMERA",
                                                    "android.permission.RECORD_AUDIO"})) {
                                        navigateAfterLogin(data);
                                    }
                                }

                                @Override
                                public void onDenied(String permission) {
                                }
                            });
                        } else {
                            // below M, probe camera and microphone directly to check access
                            camera = new CameraHelper().openBackCamera();
                            // A null camera shows a toast and the user stays on this page.
                            if (camera == null) {
                                ToastUtils.showToast(AccountCodesCheckActivity.this, R.string
                                        .permission_camera_tip);
                            } else {
                                // The camera is released at once so this page does not keep
                                // holding it.
                                camera.release();
                                camera = null;
                                // probeMicrophone returns nothing, so the next line runs whatever
                                // the probe found.
                                probeMicrophone();
                                navigateAfterLogin(data);
                            }
                        }
                    } else {
                        dismissProgress();
                        ToastUtils.showToast(AccountCodesCheckActivity.this, R.string.error_unknown);
                    }
                }

                @Override
                public void onMessage(ResponseMessage message) {
                    // a prompt the reply carries is shown by BaseActivity; others get this one
                    dismissProgress();
                    // Only replies with no display type get this page's generic error toast.
                    if (message.type == ResponseMessage.TYPE_NO_DISPLAY) {
                        ToastUtils.showToast(AccountCodesCheckActivity.this, R.string.error_unknown);
                    }
                }
            });
        }
    }


    /**
     * Opens a 44100 Hz stereo 16-bit recorder at the minimum buffer size, starts and stops it at
     * once, and releases it. Any exception is printed and the recorder released, and the caller
     * learns nothing of the result.
     */
    private void probeMicrophone() {
        try {
            // getMinBufferSize returns a negative error code for unsupported settings. The
            // AudioRecord constructor then throws, and the catch below handles it.
            int minBuffer = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_CONFIGURATION_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat
                    .CHANNEL_CONFIGURATION_STEREO, AudioFormat.ENCODING_PCM_16BIT, minBuffer);
            if (audioRecord != null) {
                audioRecord.startRecording();
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
            }
        }
    }

    private void navigateAfterLogin(Profile data) {
        dismissProgress();
        // If any of image_url, name or account is empty, the photo page opens on top of this one.
        // For example, an empty name opens it.
        if (TextUtils.isEmpty(data.image_url)
                || TextUtils.isEmpty(data.name)
                || TextUtils.isEmpty(data.account)) {
            startActivity(new Intent(this, AccountTakePhotoActivity.class));
        } else {
            EventTracker.track("verify_succeed");
            Intent intent = new Intent(this, MainActivity.class);
            // NEW_TASK with CLEAR_TASK removes this page and the rest of the back stack, so Back
            // cannot return to sign-in.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Link passcode digit 1 to 2, so when digit 1 entered the focus will automatically move to digit 2.
     * Also bind digit 2's backspace event to digit 1 so when digit 2 is empty the focus will move to digit 1
     * and digit 1 is cleared.
     */
    private void linkCodeInputs(final EditText codeDigit1, final EditText codeDigit2) {
        // A null codeDigit1 gets no watcher, and a null codeDigit2 gets no key listener and
        // receives no focus.
        if (codeDigit1 != null) {
            codeDigit1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {
                        // Only length 2 is trimmed, and the delete fires this watcher again with
                        // length 1. Longer text, such as a three-character paste, skips the trim;
                        // getEnteredCode then returns null and focus moves on.
                        if (s.length() == 2) {
                            s.delete(1, 2);
                            if (codeDigit2 != null) {
                                codeDigit1.clearFocus();
                                codeDigit2.requestFocus();
                            }
                        } else {
                            // A single character either completes the code, for example after
                            // editing an earlier field while the rest are filled, or moves focus
                            // to the next field.
                            String code = getEnteredCode();
                            if (!TextUtils.isEmpty(code)) {
                                startLogin(code, "");
                            } else if (codeDigit2 != null) {
                                codeDigit1.clearFocus();
                                codeDigit2.requestFocus();
                            }
                        }
                    }
                }
            });
        }
        if (codeDigit2 != null) {
            codeDigit2.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean handled = false;
                    // Both down and up of DEL are consumed, but only ACTION_UP acts. A filled
                    // field is cleared; an empty field clears the previous field and moves focus
                    // to it.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (TextUtils.isEmpty(codeDigit2.getText())) {
                                if (codeDigit1 != null) {
                                    // The post runs on a later pass of the message loop, after
                                    // this key event returns.
                                    codeDigit1.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            codeDigit1.setText("");
                                            codeDigit2.clearFocus();
                                            codeDigit1.requestFocus();
                                        }
                                    });
                                }
                            } else {
                                codeDigit2.setText("");
                            }
                        }
                        // Returning true for every DEL event stops the field's own delete
                        // handling, so the setText("") calls above are what remove text.
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideSoftInput(AccountCodesCheckActivity.this);
        // Stops the SMS listener, and dropping pendingLogin stops a later setting event from
        // starting a login.
        countdownTimer.stopListening();
        verifying = false;
        pendingLogin = null;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void cancelRequests() {
        // After the base requests, the latest send-code and login callbacks are cancelled.
        super.cancelRequests();
        if (codeCallback != null) {
            codeCallback.cancel();
        }
        if (loginCallback != null) {
            loginCallback.cancel();
        }
    }

    /**
     * Only releases the captcha controller.
     */
    public void dismissLoading() {
        verifyHelper.release();
    }

    @Subscriber
    public void onGetSettingEvent(SettingEvent event) {
        // A setting event runs the waiting login once the device id is non-empty. Nulling it
        // afterwards makes it run only once.
        if (pendingLogin != null && !TextUtils.isEmpty(AppLog.getServerDeviceId())) {
            pendingLogin.run();
            pendingLogin = null;
        }
    }

}
