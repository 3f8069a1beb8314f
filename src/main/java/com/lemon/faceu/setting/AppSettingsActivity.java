/*
 * Settings screen built from a preference XML. onCreate resolves each preference key string, looks
 * up the preferences, attaches a click listener or the shared switch listener, and seeds the
 * switch states from KVSysConfigStorage and AppSettings. Clicks are dispatched by comparing the
 * preference key or the view tag with the stored keys, then handed to the presenter or to another
 * activity. The developer-mode, language and region entries are removed in onCreate, but their
 * references are kept so onResume can restore them when the force flag or the logcat query value
 * allows.
 */
package com.lemon.faceu.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.reddot.NoticeManager;
import com.lemon.faceu.common.utlis.WaterMarkManager;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.setting.general.FaceuAboutActivity;
import com.lemon.faceu.setting.general.GeneralSettingContract;
import com.lemon.faceu.setting.general.RegionChooseActivity;
import com.lemon.faceu.setting.general.preference.CacheSizePreference;
import com.lemon.faceu.setting.general.preference.SwitchPreference;
import com.lemon.faceu.setting.general.preference.TextArrowPreference;
import com.lemon.faceu.setting.log.LogSharerActivity;
import com.lemon.faceu.uimodule.LocaleUtils;
import com.lemon.faceu.uimodule.statusbar.StatusBarHelper;
import com.lemon.faceu.uimodule.view.MaterialTilteBar;
import com.lm.components.utils.FaceuAssistClient;

import java.util.HashMap;

public class AppSettingsActivity extends BaseSettingsActivity implements GeneralSettingContract.SettingView {
    private CacheSizePreference  userAgreementPref;
    private SwitchPreference beautySwitch;
    private String nightPatronKey;
    private String waterMarkKey;
    private String mediaSaveKey;
    private CacheSizePreference mediaSavePref;
    private CacheSizePreference photoAlbumPref;
    private String photoAlbumKey;
    private SwitchPreference nightPatronSwitch;
    private String genderBeautyKey;
    private SwitchPreference genderBeautySwitch;
    private String privacyPolicyKey;
    private String userAgreementKey;
    private String cameraMirrorKey;
    private SwitchPreference cameraMirrorSwitch;
    /**
     * Built in onCreate from the enter_source intent extra and used there to remove preferences
     * from the screen.
     */
    private SettingPreferenceCleaner enterSourceTracker;

    private CacheSizePreference clearCachePref;
    private CacheSizePreference sendLogPref;
    private CacheSizePreference feedbackPref;
    private CacheSizePreference developerModePref;
    private CacheSizePreference languageModePref;
    private CacheSizePreference regionModePref;
    private CacheSizePreference aboutPref;
    private CacheSizePreference openSourcePref;
    private CacheSizePreference privacyPolicyPref;

    private TextArrowPreference waterMarkPref;
    /**
     * Whether developerModePref is currently on the screen; it starts false because onCreate
     * removes that entry.
     */
    private boolean developerModeShown = false;

    private String cameraSettingKey;
    private String clearCacheKey;
    private String aboutKey;
    private String openSourceKey;
    private String feedbackKey;
    private String sendLogKey;
    private String developerModeKey;
    private String languageModeKey;
    private String regionModeKey;
    private String facialCustomKey;

    /**
     * These three flags are filled from intent extras by readIntentExtras and stay false when the
     * extras are absent.
     */
    private boolean hqCaptureEnabled = false;
    private boolean userSwitchHqCapture = false;
    private boolean hqCaptureSupported = false;

    /**
     * Assigned only in setPresenter, yet onCreate, the listeners and onDestroy dereference it, so
     * it must be set before onCreate reaches setValueListener.
     */
    private GeneralSettingContract.SettingPresenter presenter;
    private String beautyKey;
    private String shutterSoundKey;

    /**
     * Attached only to the developer-mode entry; setPackage limits resolution of the implicit
     * command action to this app's own package.
     */
    private Preference.OnPreferenceClickListener commandListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.lemon.faceu.activity.command");
            intent.setPackage(getPackageName());
            startActivity(intent);
            return true;
        }
    };

    /**
     * This listener and the next both open RegionChooseActivity and differ only in the mode extra:
     * "lan" for the language entry, "loc" for the region entry.
     */
    private Preference.OnPreferenceClickListener lanRegionListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(AppSettingsActivity.this, RegionChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", "lan");
            startActivity(intent);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener locRegionListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(AppSettingsActivity.this, RegionChooseActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("mode", "loc");
            startActivity(intent);
            return true;
        }
    };


    /**
     * Shared by most plain entries: it compares the clicked key with each stored key in turn and
     * runs the first match. Returning true marks the click as handled. The media-save,
     * photo-album, open-source and facial-custom branches return false, which lets Preference
     * continue its own click handling, such as starting an intent declared for it. A key matching
     * nothing also returns false.
     */
    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            if (TextUtils.equals(preference.getKey(), cameraSettingKey)) {
                presenter.openRefundPage(AppSettingsActivity.this);
                // Clears the camera-setting red dot once that entry has been opened.
                NoticeManager.getInstance().setRedDot("KEY_CAMERA_SETTING", false);
                return true;
            }

            if (TextUtils.equals(preference.getKey(), clearCacheKey)) {
                presenter.openAboutPage(AppSettingsActivity.this);
                return true;
            }

            if (TextUtils.equals(preference.getKey(), feedbackKey)) {
                presenter.openLanguagePage(AppSettingsActivity.this);
                return true;
            }

            if (TextUtils.equals(preference.getKey(), sendLogKey)) {
                LogSharerActivity.start(AppSettingsActivity.this);
                return true;
            }

            if(TextUtils.equals(preference.getKey(), aboutKey)) {
                FaceuAboutActivity.startAboutActivity(AppSettingsActivity.this);
                return true;
            }

            if (TextUtils.equals(preference.getKey(), waterMarkKey)) {
                presenter.openOpenSourcePage(AppSettingsActivity.this);
                return true;
            }

            if (TextUtils.equals(preference.getKey(), mediaSaveKey)) {
                presenter.openRegionPage(AppSettingsActivity.this);
                return false;
            }

            if (TextUtils.equals(preference.getKey(), photoAlbumKey)) {
                presenter.openPrivacyPage(AppSettingsActivity.this);
                return false;
            }

            if (TextUtils.equals(preference.getKey(), openSourceKey)) {
                presenter.openTermsPage(AppSettingsActivity.this);
                return false;
            }

            if (TextUtils.equals(preference.getKey(), facialCustomKey)) {
                presenter.openFeedbackPage(AppSettingsActivity.this);
                return false;
            }

            if (TextUtils.equals(preference.getKey(), privacyPolicyKey)) {
                presenter.openLocationPage(AppSettingsActivity.this);
                return true;
            }

            if (TextUtils.equals(preference.getKey(), userAgreementKey)) {
                presenter.openSettingsPage(AppSettingsActivity.this);
                return true;
            }

            return false;
        }
    };

    /**
     * Dispatches on the clicked view's tag string, compared with the keys passed to bindListener
     * in onCreate. isChecked is forwarded for the night, mirror and gender switches; the beauty
     * and shutter-sound branches ignore it.
     */
    private SwitchPreference.OnSwitchClickListener switchChangeListener = new SwitchPreference.OnSwitchClickListener() {
        @Override
        public void onSwitchClick(View view, boolean isChecked) {
            String tag = view.getTag().toString();
            if (TextUtils.equals(tag, beautyKey)) {
                presenter.bindSwitch(beautySwitch);
                return;
            }

            if (TextUtils.equals(tag, shutterSoundKey)) {
                presenter.refresh();
                return;
            }
            if (TextUtils.equals(tag, nightPatronKey)) {
                presenter.setAutoPlay(isChecked);
                return;
            }
            // Checked means mirroring is disabled, matching how onCreate seeds this switch from
            // sys_disable_camera_mirror.
            if (TextUtils.equals(cameraMirrorKey, tag)) {
                presenter.setMirrorDisabled(isChecked);
                return;
            }
            if (TextUtils.equals(genderBeautyKey, tag)) {
                presenter.setGenderBeautyEnabled(isChecked);
                return;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before any content is added, hence this call ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题
        super.onCreate(savedInstanceState);
        readIntentExtras(getIntent());

        // Inflates the preference hierarchy that every findPreference below searches;
        // setContentView then supplies the layout that holds the title bar.
        addPreferencesFromResource(R.xml.app_setting_preference);
        setContentView(R.layout.setting_layout);

        StatusBarHelper.setStatusBarColor(this, R.color.status_bar_color);
        StatusBarHelper.setLightStatusBar(this, true);

        MaterialTilteBar view = (MaterialTilteBar) findViewById(R.id.mtb_title_bar);
        view.setOnBarClickListener(new MaterialTilteBar.BarClickListener() {
            @Override
            public void onLeftClick(View view) {
                onBackPressed();
            }

            @Override
            public void onRightClick(View view) {}
        });
        view.setLeftIcon("close");
        // The presenter field is set only by setPresenter, and setValueListener below dereferences
        // it, so the presenter must be attached by the time this statement finishes.
        new SettingPresenter(this);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Must run before the findPreference calls below and before any click, since every lookup
        // and dispatch compares against these strings.
        loadPreferenceKeys();

        // getSerializableExtra returns null when the extra is missing, and that null is passed to
        // the cleaner unchanged.
        ISettingsService.EnterSource enterSource = (ISettingsService.EnterSource) getIntent().getSerializableExtra("enter_source");
        enterSourceTracker = new SettingPreferenceCleaner(enterSource);
        enterSourceTracker.removeHiddenPreferences(this);

        findPreference(cameraSettingKey).setOnPreferenceClickListener(preferenceClickListener);

        clearCachePref = (CacheSizePreference) findPreference(clearCacheKey);
        clearCachePref.setOnPreferenceClickListener(preferenceClickListener);
        clearCachePref.hideArrow();
        // Shows the cache size as a subtitle; for example, a value of 12.5 becomes "12.5M".
        presenter.setValueListener(new GeneralSettingContract.ValueListener() {
            @Override
            public void onValueChanged(float value) {
                clearCachePref.setSubTitle(value + "M");
            }
        });

        feedbackPref = (CacheSizePreference) findPreference(feedbackKey);
        feedbackPref.setOnPreferenceClickListener(preferenceClickListener);

        developerModePref = (CacheSizePreference) findPreference(developerModeKey);
        developerModePref.setOnPreferenceClickListener(commandListener);
        // Removed right away but kept in the field, so updateDeveloperModeVisibility can add it
        // back when the force flag is set.
        getPreferenceScreen().removePreference(developerModePref);

        languageModePref = (CacheSizePreference) findPreference(languageModeKey);
        languageModePref.setOnPreferenceClickListener(lanRegionListener);
        // The language and region entries are likewise removed here and restored on resume by
        // updateLogToLogcatVisibility.
        getPreferenceScreen().removePreference(languageModePref);

        regionModePref = (CacheSizePreference) findPreference(regionModeKey);
        regionModePref.setOnPreferenceClickListener(locRegionListener);
        getPreferenceScreen().removePreference(regionModePref);

        sendLogPref = (CacheSizePreference) findPreference(sendLogKey);
        sendLogPref.setOnPreferenceClickListener(preferenceClickListener);

        aboutPref = (CacheSizePreference) findPreference(aboutKey);
        aboutPref.setOnPreferenceClickListener(preferenceClickListener);

        openSourcePref = (CacheSizePreference) findPreference(openSourceKey);
        openSourcePref.setOnPreferenceClickListener(preferenceClickListener);

        beautySwitch = (SwitchPreference) findPreference(beautyKey);
        // Both values default to 1, so with nothing stored the beauty switch is shown and checked;
        // any other value here removes it without binding a listener.
        int beautyConfig = KVSysConfigStorage.getInstance().getInt("sys_show_beauty_swicher_item", 1);
        if (beautyConfig == 1) {
            int beautyOpt = KVSysConfigStorage.getInstance().getInt("sys_enable_beauty_opt", 1);
            beautySwitch.setChecked(beautyOpt == 1);
            beautySwitch.bindListener(switchChangeListener, beautyKey);
        } else {
            getPreferenceScreen().removePreference(beautySwitch);
        }

        genderBeautySwitch = (SwitchPreference) findPreference(genderBeautyKey);
        genderBeautySwitch.bindListener(switchChangeListener, genderBeautyKey);
        // A missing key yields 1, so the gender switch starts checked.
        boolean isGenderBeautyEnable = KVSysConfigStorage.getInstance().getInt("sys_is_gender_beauty_enable", 1) == 1;
        genderBeautySwitch.setChecked(isGenderBeautyEnable);

        nightPatronSwitch = (SwitchPreference) findPreference(nightPatronKey);
        nightPatronSwitch.bindListener(switchChangeListener, nightPatronKey);
        boolean isShowDenoising = AppSettings.getInstance().isDenoisingSwitch();
        nightPatronSwitch.setChecked(isShowDenoising);

        waterMarkPref = (TextArrowPreference) findPreference(waterMarkKey);
        waterMarkPref.setOnPreferenceClickListener(preferenceClickListener);
        waterMarkPref.setDescription("水印设置入口");

        mediaSavePref = (CacheSizePreference) findPreference(mediaSaveKey);
        mediaSavePref.setOnPreferenceClickListener(preferenceClickListener);

        photoAlbumPref = (CacheSizePreference) findPreference(photoAlbumKey);
        photoAlbumPref.setOnPreferenceClickListener(preferenceClickListener);

        cameraMirrorSwitch = (SwitchPreference) findPreference(cameraMirrorKey);
        cameraMirrorSwitch.bindListener(switchChangeListener, cameraMirrorKey);
        // Checked means mirroring is disabled, and the default of 1 starts the switch checked.
        boolean disaleCameraMirror = KVSysConfigStorage.getInstance().getInt("sys_disable_camera_mirror", 1) == 1;
        cameraMirrorSwitch.setChecked(disaleCameraMirror);


        privacyPolicyPref = (CacheSizePreference) findPreference(privacyPolicyKey);
        privacyPolicyPref.setOnPreferenceClickListener(preferenceClickListener);

        userAgreementPref  = (CacheSizePreference) findPreference(userAgreementKey);
        // The only lookup guarded against null; findPreference returns null when the screen has no
        // preference with that key.
        if (userAgreementPref != null)
            userAgreementPref.setOnPreferenceClickListener(preferenceClickListener);

        // Sends one visit event per creation, with an empty parameter map, to a single stats
        // platform.
        ReportManager.getInstance().reportEvent("click_camera_setting_page_more", new HashMap<String, String>(), new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume rather than once in onCreate, so the subtitle follows the
        // current WaterMarkManager state after the user returns from other screens.
        waterMarkPref.setSubTitle(getString(WaterMarkManager.isEnabled() ? R.string.str_open : R.string.str_close));
        updateDeveloperModeVisibility();
        updateLogToLogcatVisibility();
    }

    /**
     * Shows the language and region entries only when the queried value is exactly "true"; a null,
     * empty or other value hides them. Because this runs on every resume, the entries follow
     * changes to that value.
     */
    private void updateLogToLogcatVisibility() {
        String queryValue = FaceuAssistClient.queryValue(AppSettings.getInstance().getContext(), "pref_log_to_logcat");
        if (!TextUtils.isEmpty(queryValue) && queryValue.equals("true")) {
            getPreferenceScreen().addPreference(languageModePref);
            getPreferenceScreen().addPreference(regionModePref);
        } else {
            getPreferenceScreen().removePreference(languageModePref);
            getPreferenceScreen().removePreference(regionModePref);
        }
    }

    @Override
    public void refreshView() {

    }

    /**
     * Touches the screen only when the force flag and developerModeShown disagree. A set flag
     * while the entry is hidden adds it, and a cleared flag while it is shown removes it, so the
     * entry is never added twice.
     */
    private void updateDeveloperModeVisibility() {
        boolean isDeveloperMode = AppSettings.getInstance().isForceFlag();
        PreferenceScreen root = getPreferenceScreen();
        if (developerModeShown) {
            if (!isDeveloperMode) {
                root.removePreference(developerModePref);
                developerModeShown = false;
            }
        } else if (isDeveloperMode) {
            developerModeShown = true;
            root.addPreference(developerModePref);
        }
    }

    /**
     * Each key is read from string resources and has to equal the key of a preference in
     * app_setting_preference for findPreference to locate it.
     */
    private void loadPreferenceKeys() {
        cameraSettingKey = getString(R.string.basis_platform_camera_set_key);
        clearCacheKey = getString(R.string.basis_platform_clear_cache_key);
        aboutKey = getString(R.string.basis_platform_about_faceu_key);
        openSourceKey = getString(R.string.basis_platform_open_source_key);
        feedbackKey = getString(R.string.basis_platform_feedback_key);
        developerModeKey = getString(R.string.basis_platform_developer_mode_key);
        languageModeKey = getString(R.string.basis_platform_language_mode_key);
        regionModeKey = getString(R.string.basis_platform_region_mode_key);
        sendLogKey = getString(R.string.basis_platform_send_log_key);
        beautyKey = getString(R.string.basis_platform_beauty_key);
        shutterSoundKey = getString(R.string.basis_platform_camera_shutter_sound_key);

        nightPatronKey = getString(R.string.basis_platform_night_patron_key);
        waterMarkKey = getString(R.string.basis_platform_water_mark_key);
        mediaSaveKey = getString(R.string.basis_platform_media_save_key);
        photoAlbumKey = getString(R.string.basis_platform_photo_album_key);
        facialCustomKey = getString(R.string.basis_platform_facial_custom_key);
        cameraMirrorKey = getString(R.string.basis_platform_enable_camera_mirror_key);
        genderBeautyKey = getString(R.string.basis_platform_gender_beauty_key);
        privacyPolicyKey = getString(R.string.basis_platform_privacy_policy_key);
        userAgreementKey = getString(R.string.basis_platform_user_agreement_key);

    }

    /**
     * Starts the presenter immediately, once for each call.
     */
    @Override
    public void setPresenter(GeneralSettingContract.SettingPresenter presenter) {
        this.presenter = presenter;
        this.presenter.start();
    }

    /**
     * True shows progress on the clear-cache entry and false resets its size display;
     * clearCachePref has to be looked up already, which onCreate does only after the presenter is
     * attached.
     */
    @Override
    public void setSwitchState(boolean state) {
        if (state) {
            clearCachePref.showProgress();
        } else {
            clearCachePref.resetSize();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is released after the activity's own teardown.
        presenter.onDestroy();
    }

    /**
     * A null intent leaves both flags false, and missing extras also default to false.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        hqCaptureEnabled = intent.getBooleanExtra("hq_capture_config_enable", false);
        userSwitchHqCapture = intent.getBooleanExtra("user_switch_hq_capture", false);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with LocaleUtils before attaching it, so resource lookups here,
        // including the key strings, go through the wrapped context.
        super.attachBaseContext(LocaleUtils.wrapContext(newBase));
    }
}
