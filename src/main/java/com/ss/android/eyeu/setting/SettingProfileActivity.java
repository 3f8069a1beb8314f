/*
 * Lets the user view and edit their profile (icon, nickname, gender, birthday) and log out.
 * onCreate first shows the cached values from appSession, then fetches the profile from the
 * server, saves it into the session and redraws. Edits come back through onResultOk from child
 * screens, or from the date picker. Each edit goes through saveProfile, which sends only the
 * changed field. Only when the server accepts does a Runnable update both the view and appSession.
 * Logout outcomes arrive as LogoutEvent on the event bus; the activity registers for these in
 * onCreate and unregisters in onDestroy.
 */
package com.ss.android.eyeu.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.WelcomeActivity;
import com.ss.android.eyeu.account.AccountTakePhotoActivity;
import com.ss.android.eyeu.account.event.LogoutEvent;
import com.ss.android.eyeu.account.api.AccountResponse;
import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.stats.EventTracker;
import com.ss.android.eyeu.common.utils.ToastUtils;
import com.ss.android.eyeu.setting.picker.DatePicker;
import com.ss.android.messagebus.EventBusHelper;
import com.ss.android.messagebus.Subscriber;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.SettingApi;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.mime.TypedOutput;
import retrofit2.mime.TypedString;

public class SettingProfileActivity extends BaseActivity implements View.OnClickListener{
    @Bind(R.id.back_btn)
    ImageView backBtn;

    @Bind(R.id.content_profile_icon)
    View contentProfileIcon;
    @Bind(R.id.profile_icon)
    SimpleDraweeView profileIcon;

    @Bind(R.id.content_profile_name)
    View contentProfileName;
    @Bind(R.id.profile_name)
    TextView profileName;

    @Bind(R.id.content_profile_gender)
    View contentProfileGender;
    @Bind(R.id.profile_name_gender)
    TextView profileGender;

    @Bind(R.id.content_profile_birthday)
    View contentProfileBirthday;
    @Bind(R.id.profile_birthday)
    TextView profileBirthday;

    @Bind(R.id.profile_account)
    TextView account;

    @Bind(R.id.content_login_out)
    View contentLoginout;

    private SettingApi settingApi;
    private AccountResponse logoutManager;
    /**
     * Request codes passed to startActivityForResult and matched in onResultOk. They must stay
     * distinct.
     */
    private final int requestNickname = 1000;   //修改用户名
    private final int requestGender = 1001;     //修改性别
    private final int requestImage = 1002;      //修改头像
    /**
     * Parses the birthday shown on screen in yyyy-MM-dd form, to preselect it in the date picker.
     */
    private SimpleDateFormat dateFormat = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_profile);
        ButterKnife.bind(this);
        // Paired with the unregister call in onDestroy. Without it, onAccountLogoutEvent would
        // never be called.
        EventBusHelper.register(this);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        settingApi = ApiFactory.create(SettingApi.class);
        logoutManager = new AccountResponse(this);
        // Shows cached session values at once. The server fetch below may replace them moments
        // later.
        refreshViews();
        bindListeners();
        if(settingApi != null) {
            settingApi.getProfile().enqueue(new ResponseCallback<Profile>(){
                @Override
                public void onSuccess(Profile profile) {
                    super.onSuccess(profile);
                    // A null profile is ignored, leaving the cached values on screen.
                    if(profile != null) {
                        appSession.saveProfile(profile);
                        refreshViews();
                    }
                }
            });
        }
    }

    /**
     * The four update helpers all pass -1 or null for the fields they leave alone, and saveProfile
     * omits those fields from the request.
     */
    private void updateNickname(final String nickname, final Runnable finishRun) {
        saveProfile(nickname, -1, null, null, finishRun);
    }

    private void updateGender(final int gender, final Runnable finishRun) {
        saveProfile(null, gender, null, null, finishRun);
    }

    private void updateBirthday(final String birthday, final Runnable finishRun) {
        saveProfile(null, -1, birthday, null, finishRun);
    }

    private void updateIcon(final String imageUrl, final Runnable finishRun) {
        saveProfile(null, -1, null, imageUrl, finishRun);
    }

    /**
     * Builds a request map holding only the fields that were given, then sends it. For example
     * updateGender(2, r) sends just {"gender": "2"}. finishRun runs only on success, so views and
     * session change only after the server accepts. If settingApi is null, nothing is sent and
     * finishRun never runs.
     */
    private void saveProfile(final String nickname, final int gender, final String birthday,
                             final String iconUrl, final Runnable finishRun) {
        if(settingApi != null) {
            Map<String, TypedOutput> types = new HashMap<>();
            if(!TextUtils.isEmpty(nickname))
                types.put("name", new TypedString(nickname));
            // Gender values below 1, including the -1 sentinel, are left out.
            if(gender >= 1)
                types.put("gender", new TypedString(String.valueOf(gender)));
            if(!TextUtils.isEmpty(birthday))
                types.put("birth", new TypedString(birthday));
            if(!TextUtils.isEmpty(iconUrl))
                types.put("image_url", new TypedString(iconUrl));
            settingApi.setProfile(types).enqueue(new ResponseCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    super.onSuccess(aVoid);
                    if(finishRun != null)
                        finishRun.run();
                }
            });
        }
    }

    private void refreshViews() {
        profileName.setText(appSession.getUserName());
        // Only 1 (male) and 2 (female) are shown. Any other value leaves the gender text as it
        // was.
        if(appSession.getUserGender() == 1 || appSession.getUserGender() == 2) {
            profileGender.setText(appSession.getUserGender() == 1 ? "男" : "女");
        }
        profileBirthday.setText(appSession.getUserBirth());
        account.setText(appSession.getUserAccount());
        FrescoHelper.loadImage(profileIcon, appSession.getUserIcon());
    }

    private void bindListeners() {
        backBtn.setOnClickListener(this);
        contentProfileName.setOnClickListener(this);
        contentProfileIcon.setOnClickListener(this);
        contentLoginout.setOnClickListener(this);
        contentProfileBirthday.setOnClickListener(this);
        contentProfileGender.setOnClickListener(this);
    }

    @Override
    protected void onResultOk(int requestCode, Intent data) {
        super.onResultOk(requestCode, data);
        // Every case reads content_text, even the image case, which does not use it. The image
        // path comes under its own key instead.
        final String text = data.getStringExtra("content_text");
        switch (requestCode) {
            case requestNickname:
                updateNickname(text, new Runnable() {
                    @Override
                    public void run() {
                        profileName.setText(text);
                        appSession.setUserName(text);
                    }
                });
                break;
            case requestGender:
                // Any text other than the male label maps to 2, the same as female.
                updateGender("男".equals(text) ? 1 : 2, new Runnable() {
                    @Override
                    public void run() {
                        profileGender.setText(text);
                        appSession.setUserGender("男".equals(text) ? 1 : 2);
                    }
                });
                break;
            case requestImage:
                String imagePath = data.getStringExtra("image_path");
                // Two steps in a row: first the picked file is uploaded, then the returned URL is
                // saved as image_url. The icon changes only after both succeed.
                UploadHelper.uploadImage(new File(imagePath), 0, new UploadCallback.ImageCallbackAdapter() {
                    @Override
                    public void onSuccess(final ImageMessage imageMessage) {
                        updateIcon(imageMessage.url, new Runnable() {
                            @Override
                            public void run() {
                                FrescoHelper.loadImage(profileIcon, imageMessage.url);
                                appSession.setUserIcon(imageMessage.url);
                            }
                        });
                    }
                }).execute2();
                break;
        }
    }

    @Subscriber
    public void onAccountLogoutEvent(LogoutEvent event) {
        // On success the login is cleared and WelcomeActivity is started with NEW_TASK and
        // CLEAR_TASK, which removes this screen and the rest of the task. On failure the event's
        // message is shown and the user stays here.
        if(event.success) {
            appSession.clearLogin();
            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            ToastUtils.showToast(this, event.message);
        }
    }

    @Override
    public void onClick(View v) {
        if(v != null) {
            switch (v.getId()) {
                case R.id.back_btn:
                    onBackPressed();
                    break;
                case R.id.content_profile_icon:
                    Intent iconIntent = new Intent(this, AccountTakePhotoActivity.class);
                    iconIntent.putExtra("is_login", false);
                    startActivityForResult(iconIntent, requestImage);
                    break;
                case R.id.content_profile_name:
                    final Intent nickIntent = new Intent(this, SettingNicknameActivity.class);
                    nickIntent.putExtra("title_text", "昵称");
                    // Passes the current nickname so the editor opens filled in. The result
                    // returns to onResultOk under requestNickname.
                    nickIntent.putExtra("content_text", profileName.getText());
                    startActivityForResult(nickIntent, requestNickname);
                    break;
                case R.id.content_profile_gender:
                    final Intent radioIntent = new Intent(this, SettingRadioActivity.class);
                    radioIntent.putExtra("title_text", "性别");
                    // Passes the displayed gender text, not a number, under check_index.
                    radioIntent.putExtra("check_index", profileGender.getText());
                    startActivityForResult(radioIntent, requestGender);
                    break;
                case R.id.content_profile_birthday:
                    DatePicker datePicker = new DatePicker(this);
                    // Selectable range runs from 1980-01-01 to today. Calendar months start at 0,
                    // hence the +1 to get 1-based months.
                    datePicker.setRangeStart(1980, 1, 1);
                    Calendar maxDate = Calendar.getInstance(Locale.CHINA);
                    datePicker.setRangeEnd(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH) + 1,
                            maxDate.get(Calendar.DAY_OF_MONTH));
                    if(!TextUtils.isEmpty(profileBirthday.getText())) {
                        try {
                            Calendar calendar = Calendar.getInstance(Locale.CHINA);
                            // For example "2001-03-05" parses to MONTH 2, and the picker is given
                            // 2001, 3, 5. A text that fails to parse leaves no date preselected.
                            Date birthdayDate = dateFormat.parse(profileBirthday.getText().toString());
                            calendar.setTime(birthdayDate);
                            datePicker.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                                    calendar.get(Calendar.DAY_OF_MONTH));
                        } catch (ParseException e) {

                        }
                    } else {
                        datePicker.setSelectedDate(2000, 1, 1);
                    }
                    datePicker.setOnDateSelectedListener(new DatePicker.DateSelectedListener() {
                        @Override
                        public void onDateSelected(String year, String month, String day) {
                            // Joined exactly as the picker provides the parts. The same string is
                            // sent to the server and saved in the session.
                            final String date = year + "-" + month + "-" + day;
                            updateBirthday(date, new Runnable() {
                                @Override
                                public void run() {
                                    profileBirthday.setText(date);
                                    appSession.setUserBirth(date);
                                }
                            });
                        }
                    });
                    datePicker.show();
                    break;
                case R.id.content_login_out:
                    // Only starts the logout. The screen reacts once a LogoutEvent arrives in
                    // onAccountLogoutEvent.
                    logoutManager.logout();
                    EventTracker.track("quit");
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }
}
