/*
 * Shows the settings screen: account header, emoji, push and magic-play switches, plus links to
 * profile, password change, share, help, about and block list. refreshViews copies the current
 * state from appSession and PushApi into the views. It runs in onCreate and again in every
 * onResume, so changes made in child screens appear on return. onClick flips a switch by reading
 * the stored value, saving its opposite and redrawing the matching icon. Two of the switches are
 * linked so that desktop play is never on while auto play is off.
 */
package com.ss.android.eyeu.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.account.AccountPasswordActivity;
import com.ss.android.eyeu.base.BackActivity;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.common.push.PushApi;
import com.ss.android.eyeu.contacts.BlackActivity;
import com.ss.baselibrary.dialog.CommonDialog;
import com.ss.baselibrary.image.FrescoHelper;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.SettingApi;

public class SettingActivity extends BackActivity implements View.OnClickListener {
    @Bind(R.id.content_profile)
    View contentProfile;
    @Bind(R.id.setting_profile_name)
    TextView profileName;
    @Bind(R.id.setting_profile_account)
    TextView profileAccount;
    @Bind(R.id.setting_profile_icon)
    SimpleDraweeView profileIcon;
    @Bind(R.id.content_emoji)
    View contentEmoji;
    @Bind(R.id.content_emoji_icon)
    ImageView emojiIcon;
    @Bind(R.id.setting_password_none)
    TextView passwordNone;
    @Bind(R.id.setting_share)
    TextView settingShare;
    @Bind(R.id.setting_help)
    TextView settingHelp;
    @Bind(R.id.setting_about)
    TextView settingAbout;
    @Bind(R.id.setting_push)
    TextView settingPush;
    @Bind(R.id.setting_black)
    TextView settingBlack;
    @Bind(R.id.setting_debug_test)
    TextView debugTest;
    @Bind(R.id.content_retrieve_password)
    View contentRetrievePassword;
    @Bind(R.id.setting_phone)
    TextView settingPhone;
    @Bind(R.id.magic_auto_play)
    TextView magicAutoPlay;
    @Bind(R.id.magic_desktop_play)
    TextView magicDesktopPlay;

    /**
     * Created in onCreate. The push toggle checks it for null before telling the server.
     */
    private SettingApi settingApi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Called before super.onCreate with zero animations, so the screen opens without a
        // transition. onBackPressed does the same on exit.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must follow setContentView: the binder looks up the views in the layout that has just
        // been inflated.
        ButterKnife.bind(this);
        setToolbarTitle("设置");
        settingApi = ApiFactory.create(SettingApi.class);
        refreshViews();
        bindListeners();
    }

    /**
     * Reads every value fresh and reports no error, so it is safe to call repeatedly. Each switch
     * is shown by putting switch_on or switch_off as the right-hand compound drawable, or as the
     * image for emoji.
     */
    private void refreshViews() {
        FrescoHelper.loadImage(profileIcon, appSession.getUserIcon());
        profileName.setText(appSession.getUserName());
        profileAccount.setText(appSession.getUserAccount());
        emojiIcon.setImageResource(appSession.isEmojiEnabled() ? R.drawable.switch_on : R.drawable.switch_off);
        // Shows an empty string when a password exists and the "none" text when it does not.
        passwordNone.setText(appSession.hasSetPassword() ? "" : "无");
        settingPhone.setText(appSession.getUserPhone());
        settingPush.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                PushApi.getInstance().isPushEnabled() ? R.drawable.switch_on : R.drawable.switch_off, 0);
        magicAutoPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                appSession.isMagicAutoPlay() ? R.drawable.switch_on : R.drawable.switch_off, 0);
        magicDesktopPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                appSession.isMagicDesktopPlay() ? R.drawable.switch_on : R.drawable.switch_off, 0);
        // Always hidden, so its click case below cannot be reached from the screen as laid out.
        debugTest.setVisibility(View.GONE);
    }

    private void bindListeners() {
        contentRetrievePassword.setOnClickListener(this);
        contentProfile.setOnClickListener(this);
        contentEmoji.setOnClickListener(this);
        settingShare.setOnClickListener(this);
        settingHelp.setOnClickListener(this);
        settingAbout.setOnClickListener(this);
        settingPush.setOnClickListener(this);
        settingBlack.setOnClickListener(this);
        debugTest.setOnClickListener(this);
        magicAutoPlay.setOnClickListener(this);
        magicDesktopPlay.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads session state every time the screen returns, such as after the profile screen
        // saves a new name or icon.
        refreshViews();
    }

    @Override
    public void onClick(View v) {
        // All clicks go through this one listener; bindListeners registers it on each clickable
        // view.
        if (v != null) {
            switch (v.getId()) {
                case R.id.content_profile:
                    startActivity(new Intent(this, SettingProfileActivity.class));
                    break;
                case R.id.content_retrieve_password:
                    // Asks for confirmation before leaving; cancel does nothing. The positive
                    // button passes the session phone number and the fixed password_type 13 to
                    // AccountPasswordActivity.
                    new CommonDialog.Builder(this).
                            setTitle("修改密码").
                            setMessage(String.format("为保证账号安全，向 %s 发送验证码", appSession.getUserPhone())).
                            setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(SettingActivity.this, AccountPasswordActivity.class);
                                    intent.putExtra("account_phone_num", appSession.getUserPhone());
                                    intent.putExtra("password_type", 13);
                                    startActivity(intent);
                                }
                            }).
                            setNegativeButton(R.string.cancel, null).
                            show();
                    break;
                case R.id.content_emoji:
                    // New value comes from the stored flag, not from the icon, so the toggle stays
                    // correct even if the icon is out of date.
                    boolean newEmoji = !appSession.isEmojiEnabled();
                    emojiIcon.setImageResource(newEmoji ? R.drawable.switch_on : R.drawable.switch_off);
                    appSession.setEmojiEnabled(newEmoji);
                    break;
                case R.id.setting_push:
                    // Local push flag is saved first and the server is told afterwards, ignoring
                    // the response. The server value is inverted: turning push on sends 0, turning
                    // it off sends 1.
                    boolean newPush = !PushApi.getInstance().isPushEnabled();
                    settingPush.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            newPush ? R.drawable.switch_on : R.drawable.switch_off, 0);
                    PushApi.getInstance().setPushEnabled(newPush);
                    if (settingApi != null) {
                        settingApi.changePushStatus(newPush ? 0 : 1).enqueue(new ResponseCallback<Void>());
                    }
                    break;
                case R.id.setting_debug_test:
                    boolean newDebug = !appSession.isDebugApiTest();
                    debugTest.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            newDebug ? R.drawable.switch_on : R.drawable.switch_off, 0);
                    appSession.setDebugApiTest(newDebug);
                    break;
                case R.id.setting_share:
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sms_share));
                    shareIntent.setType("text/plain");
                    startActivity(shareIntent);
                    break;
                case R.id.setting_black:
                    startActivity(new Intent(this, BlackActivity.class));
                    break;
                case R.id.setting_help:
                    startActivity(new Intent(this, SettingHelpActivity.class));
                    break;
                case R.id.setting_about:
                    startActivity(new Intent(this, com.ss.android.eyeu.setting
                            .AboutActivity.class));
                    break;
                case R.id.magic_auto_play:
                    // Turning auto play off also forces desktop play off and redraws its switch.
                    boolean autoPlayEnable = !appSession.isMagicAutoPlay();
                    appSession.setMagicAutoPlay(autoPlayEnable);
                    magicAutoPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            autoPlayEnable ? R.drawable.switch_on : R.drawable.switch_off, 0);
                    if (!autoPlayEnable) {
                        appSession.setMagicDesktopPlay(false);
                        magicDesktopPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.switch_off, 0);
                    }
                    break;
                case R.id.magic_desktop_play:
                    // Turning desktop play on also forces auto play on. Together with the case
                    // above, this keeps the rule that desktop play on implies auto play on.
                    boolean desktopPlayEnable = !appSession.isMagicDesktopPlay();
                    appSession.setMagicDesktopPlay(desktopPlayEnable);
                    magicDesktopPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                            desktopPlayEnable ? R.drawable.switch_on : R.drawable.switch_off, 0);
                    if (desktopPlayEnable) {
                        appSession.setMagicAutoPlay(true);
                        magicAutoPlay.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.switch_on, 0);
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the finishing screen closes with no exit animation.
        overridePendingTransition(0, 0);
    }
}
