/*
 * Lets a new user confirm an avatar image and enter a nickname and an account name, then uploads
 * the image and saves the profile. The image path, and whether the image was picked or shot,
 * arrive as intent extras. On confirm, the inputs are validated and the image is uploaded. The
 * returned URL is sent with the nickname and account through saveProfile; on success the session
 * is updated and MainActivity starts in a fresh task. Focus reaches a visible text field only
 * after the soft keyboard is up: a hidden field takes focus first, and handleMsg polls every 50 ms
 * until the keyboard shows.
 */
package com.ss.android.eyeu.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bytedance.article.common.utility.collection.MessageHandler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.utils.KeyboardUtils;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.common.stats.EventTracker;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.SettingApi;
import com.ss.baselibrary.retrofitMode.mode.ResponseData;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.mime.TypedOutput;
import retrofit2.mime.TypedString;

public class AccountAvatarActivity extends BaseActivity implements MessageHandler.HandlerCallback{

    /**
     * Delivers the polling messages to handleMsg: 1000 targets the nickname field and 1001 the
     * account field.
     */
    private MessageHandler handler;

    private View contentView;

    @Bind(R.id.back_btn)
    ImageView backBtn;

    private SettingApi settingApi;

    private String imagePath;

    @Bind(R.id.edt_account)
    public EditText edtAccount;

    @Bind(R.id.icon)
    public SimpleDraweeView icon;

    @Bind(R.id.clean_mobile_num)
    public TextView mCleanNum;

    @Bind(R.id.btn_confirm)
    public Button mConfirmBtn;

    /**
     * Hidden placeholder that holds focus while the keyboard opens, so neither visible field is
     * focused before handleMsg hands focus over.
     */
    @Bind(R.id.edt_hide)
    public EditText mHideEdt;

    /**
     * Nickname field (view id edt_mobile_num); its trimmed text is sent as name.
     */
    @Bind(R.id.edt_mobile_num)
    public EditText mNameEdt;

    //默认为相机模式
    private boolean selectMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);

        imagePath = getIntent().getStringExtra("image_path");
        // Defaults to false when the extra is missing; it only chooses which upload-success event
        // is tracked.
        selectMode = getIntent().getBooleanExtra("image_type_select",false);
        ButterKnife.bind(this);

        FrescoHelper.loadImage(icon,"file://" + imagePath);

        initServices();
        bindListeners();
    }

    protected void initServices() {
        // This content root is what KeyboardUtils.isKeyboardShowing inspects in handleMsg.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        handler = new MessageHandler(this);
        //创建Retrofit接口
        settingApi = ApiFactory.create(SettingApi.class);
    }

    protected void bindListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mNameEdt.setOnTouchListener(inputTouchListener);
        edtAccount.setOnTouchListener(inputTouchListener);

        mNameEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start is where the change begins, not the text length. From position 25 a
                // counter shows 30 - start - 1, so an edit at 27 shows 2; below 25 the counter is
                // hidden.
                if(start >= 25){
                    mCleanNum.setVisibility(View.VISIBLE);
                    mCleanNum.setText(String.valueOf(30 - start - 1)); //将显示的数字转换为字符串
                }else{
                    mCleanNum.setVisibility(View.GONE);
                }
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateConfirmEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The nickname is trimmed here, so spaces alone count as empty, although
                // updateConfirmEnabled checks the untrimmed text.
                final String nickname = mNameEdt.getText().toString().trim();

                if (TextUtils.isEmpty(imagePath)) {
                    ToastUtils.showToast(AccountAvatarActivity.this, "头像不能为空");
                    return;
                }

                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(AccountAvatarActivity.this, "昵称不能为空");
                    return;
                }

                if (TextUtils.isEmpty(edtAccount.getText())) {
                    ToastUtils.showToast(AccountAvatarActivity.this, "用户名不能为空");
                    return;
                }

                // Accepts an account length from 6 to 20 inclusive; 5 or 21 characters reach the
                // else toast. The button is enabled from 6 characters on, so the upper bound is
                // checked only here.
                if (!(edtAccount.getText().length() > 20 || edtAccount.getText().length() < 6)) {

                    // This progress is dismissed on upload error or, after a successful upload,
                    // when saveProfile's request succeeds or fails.
                    showProgress();
                    KeyboardUtils.hideSoftInput(AccountAvatarActivity.this);
                    //图片上传
                    UploadHelper.uploadImage(new File(imagePath), 0, new UploadCallback.ImageCallbackAdapter() {
                        @Override
                        public void onSuccess(final ImageMessage message) {
                            //上传头像的用户分析
                            EventTracker.track(selectMode?"select_avatar_succeed":"shoot_avatar_secceed");
                            // gender -1 and a null birth keep those fields out of the request, so
                            // only name, image_url and account are sent. The account text is read
                            // again here, after the upload finishes.
                            saveProfile(nickname, -1, null, message.url, edtAccount.getText().toString(), new Runnable() {
                                @Override
                                public void run() {
                                    //头像设置后
                                    EventTracker.track("username_nickname_succeed");
                                    //更新用户的昵称和头像
                                    appSession.setUserName(nickname);
                                    appSession.setUserIcon(message.url);
                                    // 回到主页面
                                    Intent intent = new Intent(AccountAvatarActivity.this, MainActivity.class);
                                    // NEW_TASK with CLEAR_TASK removes this screen and everything
                                    // below it, so going back from MainActivity does not return to
                                    // profile setup.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                }
                            });
                        }

                        @Override
                        public void onError(Throwable t, String errMsg) {
                            super.onError(t, errMsg);
                            dismissProgress();
                            String errTip = TextUtils.isEmpty(errMsg) ? "头像上传失败，请重试" : errMsg;
                            ToastUtils.showToast(AccountAvatarActivity.this, errTip);
                        }
                    }).execute2();
                } else {
                    ToastUtils.showToast(AccountAvatarActivity.this, "用户名长度为6~20字符");
                }
            }
        });

        mHideEdt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // TYPE_NULL keeps the hidden field from taking text while toggleSoftInput2 opens the
        // keyboard; message 1001 then moves focus to the account field once the keyboard is
        // visible.
        mHideEdt.setInputType(InputType.TYPE_NULL);
        KeyboardUtils.toggleSoftInput2(AccountAvatarActivity.this);
        mHideEdt.requestFocus();
        handler.sendEmptyMessageDelayed(1001, 50);

        // The account field cannot take touch focus until focusAccountEdit turns it back on.
        edtAccount.setFocusableInTouchMode(false);
    }

    /**
     * Enables confirm only when the nickname is non-empty and the account has at least 6
     * characters; 'abcde' keeps it disabled, while 'abcdef' enables it.
     */
    private void updateConfirmEnabled() {
        String nikename = mNameEdt.getText().toString();
        String username = edtAccount.getText().toString();

        mConfirmBtn.setEnabled(!TextUtils.isEmpty(nikename) && !TextUtils.isEmpty(username) && username.length() >= 6);
    }

    //设置个人资料
    private void saveProfile(String name, int gender, String birth, String imageUrl, String username, final Runnable callback) {
        // Puts only non-empty strings, and a gender of 1 or more, into the map sent by setProfile.
        // callback runs only after a successful response; when settingApi is null no request is
        // made.
        if (settingApi != null) {
            Map<String, TypedOutput> params = new HashMap<>();
            if (!TextUtils.isEmpty(name)) {
                params.put("name", new TypedString(name));
            }
            if (gender >= 1) {
                params.put("gender", new TypedString(String.valueOf(gender)));
            }
            if (!TextUtils.isEmpty(birth)) {
                params.put("birth", new TypedString(birth));
            }
            if (!TextUtils.isEmpty(imageUrl)) {
                params.put("image_url", new TypedString(imageUrl));
            }
            if (!TextUtils.isEmpty(username)) {
                params.put("account", new TypedString(username));
            }
            settingApi.setProfile(params).enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    super.onSuccess(data);
                    dismissProgress();
                    if (callback != null) {
                        callback.run();
                    }
                }

                @Override
                public void onFailure(Call<ResponseData<Void>> call, Throwable t) {
                    super.onFailure(call, t);
                    dismissProgress();
                }
            });
        }
    }

    /**
     * 点击输入框时先收起输入法，稍后再让该输入框获取焦点
     */
    private View.OnTouchListener inputTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN reroutes focus. The touched field loses touch focusability so this
            // tap cannot focus it directly, and the delayed message for that field gives focus
            // back once the keyboard shows. Returning false lets the view still handle the touch.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mHideEdt.setInputType(InputType.TYPE_NULL);
                KeyboardUtils.toggleSoftInput2(AccountAvatarActivity.this);
                mHideEdt.requestFocus();
                handler.sendEmptyMessageDelayed(
                        v.getId() == R.id.edt_mobile_num ? 1000 : 1001, 50);
                if (v.getId() == R.id.edt_mobile_num) {
                    mNameEdt.setFocusableInTouchMode(false);
                } else {
                    edtAccount.setFocusableInTouchMode(false);
                }
            }
            return false;
        }
    };

    /**
     * Turns back on the touch focus that inputTouchListener or bindListeners switched off, then
     * focuses the field.
     */
    private void focusAccountEdit() {
        edtAccount.setFocusableInTouchMode(true);
        edtAccount.requestFocus();
    }

    private void focusNameEdit() {
        mNameEdt.setFocusableInTouchMode(true);
        mNameEdt.requestFocus();
    }

    @Override
    public void handleMsg(Message msg) {

        // Stops polling once the activity is finishing, so no message reschedules itself after
        // that.
        if (isFinishing())
            return;
        switch (msg.what) {
            case 1000:
                // Polls every 50 ms until the keyboard is visible; removeMessages drops any copy
                // of the same message queued by repeated taps.
                if (KeyboardUtils.isKeyboardShowing(contentView)) {
                    focusNameEdit();
                    handler.removeMessages(1000);
                } else {
                    handler.sendEmptyMessageDelayed(1000, 50);
                }
                break;
            case 1001:
                if (KeyboardUtils.isKeyboardShowing(contentView)) {
                    focusAccountEdit();
                    handler.removeMessages(1001);
                } else {
                    handler.sendEmptyMessageDelayed(1001, 50);
                }
                break;
            default:
                break;
        }
    }
}
