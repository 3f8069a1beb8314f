/*
 * Removes a fixed set of entries from a PreferenceActivity's root PreferenceScreen: the add-user
 * switch, the check-update entry, the IM category and four further entries.
 * removeHiddenPreferences is the entry point. It stores the activity, and each private step then
 * resolves its key from string resources, finds the preference with findPreference and removes it.
 * The found preferences stay referenced in fields after removal. The activity's preferences must
 * already be loaded when this runs, because the lookups happen at once.
 */
package com.lemon.faceu.setting;

import android.preference.PreferenceActivity;

import com.android.maya_faceu_android.service_app_settings.ISettingsService;
import com.lemon.faceu.setting.general.preference.CacheSizePreference;
import com.lemon.faceu.setting.general.preference.CategoryPreference;
import com.lemon.faceu.setting.general.preference.SwitchPreference;
import com.lemon.faceu.setting.general.preference.TextArrowPreference;
import com.lemon.faceu.setting.general.preference.TipPreference;

public class SettingPreferenceCleaner {
    private PreferenceActivity preferenceActivity;


    private String addUserKey;
    private String checkUpdateKey;
    private String duoshanKey;

    private String accountExciteKey;
    private String privacyKey;
    private String userAgreementKey;
    private String imSettingsKey;

    private ISettingsService.EnterSource enterSource;

    private SwitchPreference addUserPreference;
    private CacheSizePreference checkUpdatePreference;
    private CacheSizePreference userAgreementPreference;
    private CategoryPreference imCategoryPreference;
    private TextArrowPreference duoshanPreference;
    private TipPreference privacyPreference;
    private TipPreference accountExcitePreference;

    public SettingPreferenceCleaner() {
    }

    public SettingPreferenceCleaner(ISettingsService.EnterSource enterSource) {
        this.enterSource = enterSource;
    }


    /**
     * The activity must be stored first, because every private step reads this.preferenceActivity.
     * The add-user key is resolved here, while the other keys are resolved inside their own steps.
     * The steps run in a fixed order: add-user, then check-update, then the IM group.
     */
    public void removeHiddenPreferences(PreferenceActivity preferenceActivity) {
        this.preferenceActivity = preferenceActivity;
        this.addUserKey = preferenceActivity.getString(R.string.basis_platform_str_add_user_plan_key);

        this.removeAddUserPreference();
        this.removeCheckUpdatePreference();
        this.removeImPreferences();
    }


    private void removeAddUserPreference() {
        // The result is cast to SwitchPreference, so a preference of another class under this key
        // throws ClassCastException before anything is removed.
        this.addUserPreference = (SwitchPreference) this.preferenceActivity.findPreference(this.addUserKey);
        this.preferenceActivity.getPreferenceScreen().removePreference(addUserPreference);
    }

    private void removeCheckUpdatePreference() {
        this.checkUpdateKey = this.preferenceActivity.getString(R.string.basis_platform_check_update_key);
        this.checkUpdatePreference = (CacheSizePreference) this.preferenceActivity.findPreference(checkUpdateKey);
        this.preferenceActivity.getPreferenceScreen().removePreference(checkUpdatePreference);
    }

    private void removeImPreferences() {
        this.imSettingsKey = this.preferenceActivity.getString(R.string.basis_platform_im_settings_key);
        this.imCategoryPreference = (CategoryPreference) this.preferenceActivity.findPreference(imSettingsKey);
        // PreferenceGroup.removePreference works on the group's own children, so each entry here
        // has to sit directly under the root screen.
        this.preferenceActivity.getPreferenceScreen().removePreference(this.imCategoryPreference);

        // Each following block repeats the same pattern of key lookup, find, cast and remove. The
        // casts fix the class each entry is expected to have.
        this.duoshanKey = this.preferenceActivity.getString(R.string.basis_platform_duoshan_id_key);
        this.duoshanPreference = (TextArrowPreference) this.preferenceActivity.findPreference(duoshanKey);
        this.preferenceActivity.getPreferenceScreen().removePreference(duoshanPreference);


        this.privacyKey = this.preferenceActivity.getString(R.string.basis_platform_privacy_settings_key);
        this.privacyPreference = (TipPreference) this.preferenceActivity.findPreference(privacyKey);
        this.preferenceActivity.getPreferenceScreen().removePreference(privacyPreference);

        this.accountExciteKey = this.preferenceActivity.getString(R.string.basis_platform_account_excite_key);
        this.accountExcitePreference = (TipPreference) this.preferenceActivity.findPreference(accountExciteKey);
        this.preferenceActivity.getPreferenceScreen().removePreference(accountExcitePreference);

        this.userAgreementKey = this.preferenceActivity.getString(R.string.basis_platform_user_agreement_key);
        this.userAgreementPreference = (TipPreference) this.preferenceActivity.findPreference(userAgreementKey);
        this.preferenceActivity.getPreferenceScreen().removePreference(userAgreementPreference);
    }


}
