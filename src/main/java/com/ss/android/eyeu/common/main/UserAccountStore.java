/*
 * Keeps the signed-in account and some app settings in the base class's preferences, one key per
 * field. saveLoginInfo and saveProfile only overwrite fields that come in non-empty, a gender of 1
 * or more, or a positive id. clearLogin resets those fields, notifies the server, empties the
 * contact and friend tables and removes web cookies. Overrides of the base class's settings and
 * user-info callbacks store the emoji flag and the refresh interval. Each resumed activity may
 * refetch a cloud file list, held back until a stored next-allowed time has passed.
 */
package com.ss.android.eyeu.common.main;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.bytedance.article.common.utility.compat.EditorUtils;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.account.api.ApiData;
import com.ss.android.eyeu.common.app.BaseAppData;
import com.ss.android.eyeu.common.task.SettingsFetchThread;
import com.ss.android.eyeu.common.db.DatabaseManager;
import com.ss.android.eyeu.common.db.dao.CloudFileDao;
import com.ss.android.eyeu.common.db.dao.ContactDao;
import com.ss.android.eyeu.common.db.dao.FriendsDao;
import com.ss.android.eyeu.common.network.ApiFactory;
import com.ss.android.eyeu.im.ImManager;
import com.ss.baselibrary.network.retrofit.ResponseCallback;
import com.ss.baselibrary.retrofitMode.api.CommonApi;
import com.ss.baselibrary.retrofitMode.api.LoginApi;
import com.ss.baselibrary.retrofitMode.mode.GetFileResponse;
import com.ss.baselibrary.retrofitMode.mode.Profile;

import org.json.JSONObject;

public class UserAccountStore extends MainSettings {

    /**
     * These strings are the stored preference keys; changing one makes values saved under the old
     * key unreadable.
     */
    private String userIdKey = "account_user_id";
    private String userPhoneKey = "account_user_phone";
    private String userNameKey = "account_user_name";
    private String userTokenKey = "account_user_token";
    private String sessionKeyKey = "account_session_key";
    private String userGenderKey = "account_user_gender";
    private String userBirthKey = "account_user_birth";
    private String userIconKey = "account_user_icon";
    private String hasSetPasswordKey = "has_set_password";
    private String userAccountKey = "account_user_account";
    private String debugApiTestKey = "debug_api_test";
    private String userInfoSourceKey = "account_user_info_source";
    private final String emojiSettingKey = "setting_emoji";
    private final String userInfoIntervalKey = "userinfo_interval";

    private final String fileListDelayKey = "api_file_list_delay_time";
    public UserAccountStore(AppContext appContext) {
        super(appContext);
    }



    /**
     * Returns 0 when no user is stored or after clearLogin.
     */
    public long getUserId() {
        return getPrefs().getLong(userIdKey, 0);
    }

    public String getUserName() {
        return getPrefs().getString(userNameKey, "");
    }

    public String getUserPhone() {
        return getPrefs().getString(userPhoneKey, "");
    }

    public String getUserToken() {
        return getPrefs().getString(userTokenKey, "");
    }

    public String getSessionKey() {
        return getPrefs().getString(sessionKeyKey, "");
    }

    public int getUserGender() {
        return getPrefs().getInt(userGenderKey, 0);
    }

    public String getUserBirth() {
        return getPrefs().getString(userBirthKey, "");
    }

    public String getUserIcon() {
        return getPrefs().getString(userIconKey, "");
    }

    public boolean hasSetPassword() {
        return getPrefs().getBoolean(hasSetPasswordKey, false);
    }

    public String getUserAccount() {
        return getPrefs().getString(userAccountKey, "");
    }

    /**
     * Requires both a positive id and a non-empty token; clearLogin makes both checks fail.
     */
    public boolean isLoggedIn() {
        return getUserId() > 0 && !TextUtils.isEmpty(getUserToken());
    }

    public void markPasswordSet(){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(hasSetPasswordKey, true);
        EditorUtils.apply(editor);
    }

    /**
     * The value is an absolute time in milliseconds (see fetchFileList), not a duration.
     */
    public void setFileListDelay(long delayTime){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(fileListDelayKey, delayTime);
        EditorUtils.apply(editor);
    }

    public long getFileListDelay(){
        return  getPrefs().getLong(fileListDelayKey, 0);
    }

    public boolean isEmojiEnabled() {
        // Defaults to true when nothing is stored.
        return getPrefs().getBoolean(emojiSettingKey, true);
    }

    public void setEmojiEnabled(boolean enabled) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(emojiSettingKey, enabled);
        EditorUtils.apply(editor);
        // Among the setters in this class only this one calls notifyChanged, so the other settings
        // change without that notice.
        notifyChanged(true);
    }

    public boolean isMagicAutoPlay() {
        return getPrefs().getBoolean("setting_magic_auto_play", false);
    }

    public void setMagicAutoPlay(boolean enabled) {
        EditorUtils.apply(getPrefs().edit().putBoolean("setting_magic_auto_play", enabled));
    }

    public boolean isMagicDesktopPlay() {
        return getPrefs().getBoolean("setting_magic_desktop_play", false);
    }

    public void setMagicDesktopPlay(boolean enabled) {
        EditorUtils.apply(getPrefs().edit().putBoolean("setting_magic_desktop_play", enabled));
    }

    public boolean isDebugApiTest(){
        return getPrefs().getBoolean(debugApiTestKey, false);
    }

    public void setDebugApiTest(boolean status){
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(debugApiTestKey, status);
        EditorUtils.apply(editor);
    }

    public int getUserInfoInterval(){
        // Defaults to 30 * 60 = 1800 until onUserInfoLoaded stores the server's value.
        return getPrefs().getInt(userInfoIntervalKey, 30 * 60);
    }

    public String getUserInfoSource(){
        return getPrefs().getString(userInfoSourceKey, "");
    }

    /**
     * A null response writes nothing. hasSetPassword can only be raised to true here and in
     * markPasswordSet; clearLogin leaves it alone.
     */
    public void saveLoginInfo(ApiData resp, String phone) {
        if (resp != null) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(userPhoneKey, phone);
            editor.putString(sessionKeyKey, resp.sessionKey);
            editor.putString(userInfoSourceKey, resp.userInfoSource);
            if (resp.passwordStatus == 1)
                editor.putBoolean(hasSetPasswordKey, true);
            EditorUtils.apply(editor);
        }
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // An empty name leaves the old value; the editor is still applied, with no changes.
        if (!TextUtils.isEmpty(userName))
            editor.putString(userNameKey, userName);
        EditorUtils.apply(editor);
    }

    public void setUserGender(int gender) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // Values below 1 are ignored, so this cannot reset gender to 0; only clearLogin writes 0.
        if (gender >= 1)
            editor.putInt(userGenderKey, gender);
        EditorUtils.apply(editor);
    }

    public void setUserIcon(String icon) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!TextUtils.isEmpty(icon))
            editor.putString(userIconKey, icon);
        EditorUtils.apply(editor);
    }

    public void setUserBirth(String birth) {
        SharedPreferences.Editor editor = getPrefs().edit();
        if (!TextUtils.isEmpty(birth))
            editor.putString(userBirthKey, birth);
        EditorUtils.apply(editor);
    }

    public void saveProfile(Profile profile) {
        if (profile != null) {
            // Any id change, including first login when the stored id is 0, starts a settings
            // fetch. It starts before the new id is written below.
            if(profile.user_id != getUserId()){
                new SettingsFetchThread(appContext, settingsVersion, !settingsLoaded, true).start();
            }
            boolean shouldConnectIm = false;
            SharedPreferences.Editor editor = getPrefs().edit();
            // Only a positive id is stored and given to AppLog, so a profile without an id keeps
            // the current user.
            if (profile.user_id > 0) {
                editor.putLong(userIdKey, profile.user_id);
                AppLog.setUserId(profile.user_id);
            }
            if (!TextUtils.isEmpty(profile.token)){
                shouldConnectIm = true;
                editor.putString(userTokenKey, profile.token);
            }
            if (!TextUtils.isEmpty(profile.name))
                editor.putString(userNameKey, profile.name);
            if (profile.gender >= 1)
                editor.putInt(userGenderKey, profile.gender);
            if (!TextUtils.isEmpty(profile.image_url))
                editor.putString(userIconKey, profile.image_url);
            if (!TextUtils.isEmpty(profile.birth))
                editor.putString(userBirthKey, profile.birth);
            if(!TextUtils.isEmpty(profile.account))
                editor.putString(userAccountKey, profile.account);
            EditorUtils.apply(editor);
            // The IM connection is requested only after the editor holding the new token has been
            // applied.
            if(shouldConnectIm) {
                ImManager.getInstance().ensureConnected();
            }
        }
    }

    public void clearLogin() {
        // Fields are reset to 0 or "" rather than removed. The password flag, emoji, magic-play
        // and debug settings and the file-list time are kept.
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putLong(userIdKey, 0);
        AppLog.setUserId(0);
        editor.putString(userPhoneKey, "");
        editor.putString(userNameKey, "");
        editor.putString(userTokenKey, "");
        editor.putString(sessionKeyKey, "");
        editor.putInt(userGenderKey, 0);
        editor.putString(userBirthKey, "");
        editor.putString(userIconKey, "");
        editor.putString(userInfoSourceKey, "");
        EditorUtils.apply(editor);
        LoginApi api = ApiFactory.create(LoginApi.class);
        // The logout notice is queued with a default callback that does nothing with the result;
        // it is skipped if the factory returns null.
        if(api != null){
            api.logoutNotify().enqueue(new ResponseCallback<>());
        }
        ImManager.getInstance().connectIm();
        ContactDao dao = (ContactDao)DatabaseManager.getInstance().getDao(ContactDao.class);
        if(dao != null) {
            dao.deleteAll();
        }
        FriendsDao friendsDao = (FriendsDao)DatabaseManager.getInstance().getDao(FriendsDao.class);
        if(friendsDao != null){
            friendsDao.deleteAll();
        }
        // CookieSyncManager.createInstance must come before getInstance, which throws
        // IllegalStateException otherwise; sync then writes out the cookie removal.
        CookieSyncManager.createInstance(EyeUApplication.getInstance());
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    @Override
    protected void onSettingsApplied(boolean success) {
        super.onSettingsApplied(success);
        // On success, the current emoji value is saved again through the base class's saveBoolean.
        if (success){
            saveBoolean(emojiSettingKey, isEmojiEnabled());
        }
    }

    @Override
    protected boolean onSettingsLoaded(JSONObject data) {
        if(data != null){
            SharedPreferences.Editor editor = getPrefs().edit();
            // The server's value replaces the user's local choice; if the key is missing, it
            // resets to true.
            editor.putBoolean(emojiSettingKey, data.optBoolean(emojiSettingKey, true));
            EditorUtils.apply(editor);
        }
        return super.onSettingsLoaded(data);
    }

    @Override
    protected boolean onUserInfoLoaded(JSONObject data) {
        // Stores the server's interval, or 1800 when the key is absent.
        int interval = data.optInt("eyeu_refresh_userinfo_interval", 30*60);
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putInt(userInfoIntervalKey, interval);
        EditorUtils.apply(editor);
        return super.onUserInfoLoaded(data);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // The stored value is the next time a fetch is allowed, and 0 means it was never set, so
        // the first resume always fetches. Example: a value of now + 300000 skips fetches for five
        // minutes.
        if (System.currentTimeMillis() - getFileListDelay() >= 0){
            fetchFileList();
        }
    }

    private void fetchFileList(){
        CommonApi api = ApiFactory.create(CommonApi.class);
        if (api != null){
            api.getFileList()
                    .enqueue(new ResponseCallback<GetFileResponse>(){
                        @Override
                        public void onSuccess(GetFileResponse data) {
                            super.onSuccess(data);
                            // A null or empty list leaves the stored time unchanged, so the next
                            // resume fetches again.
                            if (data != null && data.files != null && !data.files.isEmpty()){
                                // With delay_time 300, the next fetch is allowed at now + 300000
                                // ms; the 1000L factor keeps the product in long arithmetic.
                                setFileListDelay(System.currentTimeMillis() + data.delay_time * 1000L);
                                CloudFileDao fileDao = (CloudFileDao)DatabaseManager.getInstance().getDao(CloudFileDao.class);
                                if (fileDao != null){
                                    // The stored cloud-file rows are replaced with the new list.
                                    fileDao.replaceAll(data.files);
                                }
                            }
                        }
                    });
        }
    }
}
