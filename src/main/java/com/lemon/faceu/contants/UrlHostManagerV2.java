/*
 * Builds the app's server endpoint URLs for one chosen environment and exposes them as public
 * static string fields. init picks the environment (hostType) by matching substrings of the stored
 * "pref_key_ip_list" value. refreshUrls then asks each Business constant for its domain plus path
 * and copies the results into the fields. A constant resolves its domain through getDomainForType,
 * which dispatches on hostType and VersionConfig.isOversea, and caches the result; updateApiHosts
 * can later override domains per domain type. Cached domains are not recomputed when hostType
 * changes, so hostType must be settled before the nested enum is first touched, and saveToPrefs
 * needs init to have stored the context first.
 */
package com.lemon.faceu.contants;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lemon.faceu.version.VersionConfig;
import com.lm.components.utils.FaceuAssistClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UrlHostManagerV2 {
    // 0: release, 1: develop, 2: newtest, 3: pre-release, 4: custom host from the ip list
    public static int hostType = 0;
    // Nonzero: the effect list request asks for everything (resource_version 0)
    public static int forceFullUpdate = 0;
    /**
     * The whole ip list string, assigned only when init falls through to hostType 4; the custom
     * domain table uses it as a host suffix.
     */
    private static String customHost;

    /**
     * Each URL field is a copy written only by refreshUrls, so it is null until the first refresh
     * and keeps the old value after a domain change until refreshUrls runs again.
     */
    public static String effectResourcesUrl;
    public static String recommendEffectResourcesUrl;
    public static String staticStickerUrl;
    public static String newFilterResourceUrl;
    public static String getPersonalInfoUrl;
    public static String resetPwdUrl;
    public static String fgtResetPwdUrl;
    public static String changePhoneGetVcodeUrl;
    public static String changePhoneVerifyVcodeUrl;
    public static String verifyOldPswdUrl;
    public static String updateCompatibeConfigUrl;

    public static String globalConfigUrl;
    public static String manualUploadFileUrl;
    public static String getOnlineIndexUrl;
    public static String getAudioListInfoV2Url;
    public static String getCollectionImageTokenUrl;
    public static String getTtUploadAuthUrl;
    public static String initPushUrl;
    public static String getFollowingShotResUrl;
    public static String getOperationConfigUrl;

    public static String userProfileUrl;

    public static String updateFaceidUrl;
    public static String changPhoneGetCodeUrl;
    public static String changPhoneVerifyCodeUrl;
    public static String loginUrl;
    public static String loginOutUrl;
    public static String qqLoginUrl;
    public static String wxLoginUrl;
    public static String setUserProfileUrl;

    public static String confirmCodeUrl;
    public static String checkIsRegUrl;
    public static String registerUrl;
    public static String editFaceuIdUrl;
    public static String getPwdCodeUrl;
    public static String editPwdUrl;
    public static String uploadFigureUrl;

    public static String libraUrl;

    public static String livePayUserUrl;
    public static String liveUserInfoUrl;

    public static String privacyPolicyUrl;
    public static String userAgreementUrl;
    public static String privateProtocolOtherUrl;
    public static String privateProtocolJpUrl;

    /**
     * Filled by the Business constructor, in declaration order, with each constant's URL as
     * computed while the enum class initializes, so it reflects the hostType of that moment and no
     * later override.
     */
    private static List<String> allUrls = new ArrayList<String>();
    /**
     * The Application passed to init; saveToPrefs dereferences it, so calling that before init
     * throws NullPointerException.
     */
    private static Context mContext;

    /**
     * Anything but an Application throws IllegalArgumentException before hostType or any URL is
     * touched.
     */
    public static void init(Context context) {
        if (context instanceof Application) {
            mContext = context;
        } else {
            throw new IllegalArgumentException("init(context):context must be Application Type!");
        }

        String ipList = FaceuAssistClient.getValue("pref_key_ip_list");

        // The first matching branch wins, so a list naming both an api2 host and a newtest host
        // resolves to release (0); null or empty also means release. No branch here assigns
        // develop (1).
        if (ipList == null || ipList.length() == 0) {
            hostType = 0;
        } else if (ipList.contains("api2.camapp.example") || ipList.contains("api.camapp.example")) {
            hostType = 0;
        } else if (ipList.contains("newtest.camapp.example") || ipList.contains("fig.camapp.example")) {
            hostType = 2;
        } else if (ipList.contains("pre.camapp.example") || ipList.contains("dev5.camapp.example") || ipList.contains("dev3.camapp.example") || ipList.contains("i18-dev.camapp.example")) {
            hostType = 3;
        } else {
            hostType = 4;
            customHost = ipList;
        }

        // If this is the first access to Business, the enum initializes here and caches default
        // domains for the hostType just chosen.
        refreshUrls();
    }

    /**
     * Points every business whose domain type the map names (e.g. "configure") at the given domain,
     * as the remote settings hand them down, then refreshes the URL fields.
     */
    public static void updateApiHosts(Map<?, ?> hosts) {
        for (Business business : Business.values()) {
            Object domain = hosts.get(business.getDomainType());
            if (domain != null && !TextUtils.isEmpty(domain.toString())) {
                // Null, missing or empty values leave the current domain as it was; a value
                // written here is returned by getDomain from then on, ahead of the hostType-based
                // default.
                business.mCurDomain = domain.toString();
            }
        }
        // Without this the public fields would still hold the URLs built from the previous
        // domains.
        refreshUrls();
    }

    /**
     * Each getUrl call resolves and caches its constant's domain on first use, so the first
     * refresh also fixes the defaults.
     */
    private static void refreshUrls() {
        effectResourcesUrl = Business.EFFECT_RESOURCES.getUrl();
        recommendEffectResourcesUrl = Business.RECOMMEND_EFFECT_RESOURCES.getUrl();
        staticStickerUrl = Business.STATIC_STICKET.getUrl();
        newFilterResourceUrl = Business.NEW_FILTER_RESOURCE.getUrl();
        getPersonalInfoUrl = Business.GET_PERSONAL_INFO.getUrl();
        resetPwdUrl = Business.RESET_PWD.getUrl();
        fgtResetPwdUrl = Business.FGT_RESET_PWD.getUrl();
        changePhoneGetVcodeUrl = Business.CHANGE_PHONE_GET_VCODE.getUrl();
        changePhoneVerifyVcodeUrl = Business.CHANGE_PHONE_VERIFY_VCODE.getUrl();
        verifyOldPswdUrl = Business.VERIFY_OLD_PSWD.getUrl();
        updateCompatibeConfigUrl = Business.UPDATE_COMPATIBE_CONFIG.getUrl();

        globalConfigUrl = Business.GLOBAL_CONFIG.getUrl();
        manualUploadFileUrl = Business.MANUAL_UPLOAD_FILE.getUrl();
        getOnlineIndexUrl = Business.GET_ONLINE_INDEX.getUrl();
        getAudioListInfoV2Url = Business.GET_AUDIO_LIST_INFO_V2.getUrl();
        getCollectionImageTokenUrl = Business.GET_COLLECTION_IMAGE_TOKEN.getUrl();
        getTtUploadAuthUrl = Business.GET_TT_UPLOAD_AUTH.getUrl();
        initPushUrl = Business.INIT_PUSH.getUrl();
        getFollowingShotResUrl = Business.GET_FOLLOWING_SHOT_RES.getUrl();
        getOperationConfigUrl = Business.GET_OPERATION_CONFIG.getUrl();

        userProfileUrl = Business.USER_PROFILE.getUrl();
        updateFaceidUrl = Business.UPDATE_FACEID.getUrl();
        changPhoneGetCodeUrl = Business.CHANG_PHONE_GET_CODE.getUrl();
        changPhoneVerifyCodeUrl = Business.CHANG_PHONE_VERIFY_CODE.getUrl();
        loginUrl = Business.LOGIN.getUrl();
        loginOutUrl = Business.LOGIN_OUT.getUrl();
        qqLoginUrl = Business.QQ_LOGIN.getUrl();
        wxLoginUrl = Business.WX_LOGIN.getUrl();
        setUserProfileUrl = Business.SET_USER_PROFILE.getUrl();
        confirmCodeUrl = Business.CONFIRM_CODE.getUrl();

        checkIsRegUrl = Business.CHECK_IS_REG.getUrl();
        registerUrl = Business.REGISTER.getUrl();
        editFaceuIdUrl = Business.EDIT_FACEU_ID.getUrl();
        getPwdCodeUrl = Business.GET_PWD_CODE.getUrl();
        editPwdUrl = Business.EDIT_PWD.getUrl();
        uploadFigureUrl = Business.UPLOAD_FIGURE.getUrl();

        libraUrl = Business.LIBRA.getUrl();

        livePayUserUrl = Business.LIVE_PAY_USER.getUrl();
        liveUserInfoUrl = Business.LIVE_USER_INFO.getUrl();

        // These four constants carry domain type "null", which matches no case in any domain
        // table, so their domain is "" and the URL is the stored full address unchanged.
        privacyPolicyUrl = Business.PRIVACY_POLICY_URL.getUrl();
        userAgreementUrl = Business.USER_AGREEMENT_URL.getUrl();
        privateProtocolOtherUrl = Business.PRIVATE_PROTOCOL_OTHER.getUrl();
        privateProtocolJpUrl = Business.PRIVATE_PROTOCOL_JP.getUrl();
    }

    /**
     * Only entries whose value differs from the stored one are put; a missing key compares as "",
     * so a new key with an empty value is skipped. apply() writes to disk asynchronously.
     */
    public static void saveToPrefs(Map<String, String> urls) {
        // The file depends on hostType and isOversea, so each environment keeps its own stored
        // values.
        SharedPreferences prefsStickerUrl = mContext.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefsStickerUrl.edit();
        for (Map.Entry<String, String> entry : urls.entrySet()) {
            if (!prefsStickerUrl.getString(entry.getKey(), "").equals(entry.getValue())) {
                edit.putString(entry.getKey(), entry.getValue());
            }
        }
        edit.apply();
    }

    /**
     * E.g. an oversea build with hostType 2 gets "oversea_byte_newtest"; hostType 4 and any
     * unknown value share the prerelease file with 3.
     */
    private static String getPrefsName() {
        String prefsName;

        switch (hostType) {
            case 0:
                //  api2 prefs name
                prefsName = VersionConfig.isOversea ? "oversea_byte_release" : "domestic_byte_release";
                break;
            case 1:
                //  develop prefs name
                prefsName = VersionConfig.isOversea ? "oversea_byte_develop" : "domestic_byte_develop";
                break;
            case 2:
                //  newtest prefs name
                prefsName = VersionConfig.isOversea ? "oversea_byte_newtest" : "domestic_byte_newtest";
                break;
            case 3:
                //  pre prefs name
                prefsName = VersionConfig.isOversea ? "oversea_byte_prerelease" : "domestic_byte_prerelease";
                break;
            default:
                //  pre prefs name
                prefsName = VersionConfig.isOversea ? "oversea_byte_prerelease" : "domestic_byte_prerelease";
                break;
        }

        return prefsName;
    }

    /**
     * Called by Business.getDomain only while no default is cached; any hostType outside 0 to 4
     * falls back to the release table.
     */
    private static String getDomainForType(String type) {
        String domain;
        switch (hostType) {
            case 0:
                domain = getApiDomain(type);
                break;
            case 1:
                domain = getDevelopDomain(type);
                break;
            case 2:
                domain = getNewtestDomain(type);
                break;
            case 3:
                domain = getPreDomain(type);
                break;
            case 4:
                domain = getCustomDomain(type);
                break;
            default:
                domain = getApiDomain(type);
                break;
        }
        return domain;
    }

    /**
     * Domestic content, configure, upload, abtest and live domains are built from customHost;
     * oversea content and configure/upload use fixed dev hosts, and account is fixed for both.
     * Unmatched types return "".
     */
    private static String getCustomDomain(String type) {
        String domain = "";

        switch (type) {
            case "new_content":
            case "content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-dev.camapp.example" : "https://sticker-" + customHost;
                break;
            case "configure":
            case "upload":
                domain = VersionConfig.isOversea ? "https://i18n-dev.camapp.example" : "https://" + customHost;
                break;
            case "account":
                domain = "https://login-pre.camapp.example";
                break;
            case "abtest":
                domain = "https://" + customHost;
                break;
            case "live":
                domain = "https://live-" + customHost;
                break;
        }

        return domain;
    }
    /**
     * Unlike the custom table, "new_content" and "content" point at different hosts here;
     * unmatched types return "".
     */
    private static String getPreDomain(String type) {
        String domain = "";

        switch (type) {
            case "new_content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-pre-release3.camapp.example" : "https://sticker-pre-release3.camapp.example";
                break;
            case "content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-dev.camapp.example" : "https://sticker-dev5.camapp.example";
                break;
            case "configure":
            case "upload":
                domain = VersionConfig.isOversea ? "https://i18n-dev.camapp.example" : "https://dev5.camapp.example";
                break;
            case "account":
                domain = "https://login-pre.camapp.example";
                break;
            case "abtest":
                domain = "https://pre.camapp.example";
                break;
            case "live":
                domain = "https://live-pre.camapp.example";
                break;
        }

        return domain;
    }

    /**
     * Develop and newtest share one domain table, so hostTypes 1 and 2 differ only in prefs file
     * name and getChannel result.
     */
    private static String getNewtestDomain(String type) {
        return getDevelopDomain(type);
    }

    private static String getDevelopDomain(String type) {
        String domain = "";

        switch (type) {
            case "new_content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-test4.camapp.example" : "https://sticker-test5.camapp.example";
                break;
            case "content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-newtest.camapp.example" : "https://sticker-fig.camapp.example";
                break;
            case "configure":
            case "upload":
                domain = VersionConfig.isOversea ? "https://i18n-newtest.camapp.example" : "https://fig.camapp.example";
                break;
            case "account":
                domain = VersionConfig.isOversea ? "https://login-i18n-dev.camapp.example" : "https://login-dev5.camapp.example";
                break;
            case "abtest":
                domain = "https://pre-release3.camapp.example";
                break;
            case "live":
                domain = "https://live-dev5.camapp.example";
                break;
        }

        return domain;
    }

    /**
     * Release table, also used for unknown hostTypes; abtest and live domains do not depend on
     * isOversea.
     */
    private static String getApiDomain(String type) {
        String domain = "";

        switch (type) {
            case "new_content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-api3.camapp.example" : "https://sticker-api3.camapp.example";
                break;
            case "content":
                domain = VersionConfig.isOversea ? "https://sticker-i18n-api.camapp.example" : "https://sticker-api2.camapp.example";
                break;
            case "configure":
            case "upload":
                domain = VersionConfig.isOversea ? "https://i18n-api.camapp.example" : "https://api2.camapp.example";
                break;
            case "account":
                domain = VersionConfig.isOversea ? "https://login-i18n-api.camapp.example" : "https://login-api2.camapp.example";
                break;
            case "abtest":
                domain = "https://api3.camapp.example";
                break;
            case "live":
                domain = "https://live-api2.camapp.example";
                break;
        }

        return domain;
    }

    /**
     * "test" only for develop (1) and pre-release (3); newtest (2), custom (4) and release all
     * return "".
     */
    public static String getChannel() {
        String channel = "";

        if (hostType == 1 || hostType == 3) {
            channel = "test";
        }

        return channel;
    }

    /**
     * Each constant pairs a request path with a domain type, and the domain type selects a host
     * from the current environment's table. Constants are built when the enum is first accessed,
     * and each constructor already resolves its domain.
     */
    private enum Business {
        EFFECT_RESOURCES("/faceu/v3/stickers", "new_content"),
        RECOMMEND_EFFECT_RESOURCES("/faceu/v3/recommendstickers", "content"),
        STATIC_STICKET("/faceu/v3/staticsticker", "content"),
        NEW_FILTER_RESOURCE("/faceu/v4/beautyfilter", "new_content"),
        GET_PERSONAL_INFO("/faceu/v3/userinfo.php", "configure"),
        RESET_PWD("/faceu/v3/changepwd.php", "configure"),
        FGT_RESET_PWD("/faceu/v3/forgetpwd/setpwd", "configure"),
        CHANGE_PHONE_GET_VCODE("/faceu/v3/getnewphonecode.php", "configure"),
        CHANGE_PHONE_VERIFY_VCODE("/faceu/v3/verifynewphone.php", "configure"),
        VERIFY_OLD_PSWD("/faceu/v3/checkpwd", "configure"),
        UPDATE_COMPATIBE_CONFIG("/faceu/v3/androidconfig", "configure"),

        GLOBAL_CONFIG("/faceu/v3/globalconfig", "configure"),
        MANUAL_UPLOAD_FILE("/faceu/v3/selfdefupload.php", "upload"),
        GET_ONLINE_INDEX("/faceu/v3/onlineindex.php", "configure"),
        GET_AUDIO_LIST_INFO_V2("/faceu/v3/musicv2.php", "configure"),
        GET_COLLECTION_IMAGE_TOKEN("/faceu/v3/guest/uploadtoken", "upload"),
        GET_TT_UPLOAD_AUTH("/faceu/v3/guest/tt_upload_auth_v4", "upload"),
        INIT_PUSH("/faceu/v3/report_user_device", "upload"),
        GET_FOLLOWING_SHOT_RES("/faceu/v3/filmmodel", "upload"),
        GET_OPERATION_CONFIG("/faceu/v3/opconfig", "configure"),

        USER_PROFILE("/faceu/v3/user/profile", "configure"),
        UPDATE_FACEID("/faceu/v3/updatefaceid.php", "account"),
        CHANG_PHONE_GET_CODE("/faceu/v3/forgetpwd/getcode", "account"),
        CHANG_PHONE_VERIFY_CODE("/faceu/v3/forgetpwd/verify", "account"),
        LOGIN("/faceu/v3/login.php", "account"),
        LOGIN_OUT("/faceu/v3/logout.php", "account"),
        QQ_LOGIN("/faceu/v3/thirdlogin.php", "account"),
        WX_LOGIN("/faceu/v3/wxlogin.php", "account"),
        SET_USER_PROFILE("/faceu/v1/userprofile/set", "account"),
        CONFIRM_CODE("/faceu/v3/regcode.php", "account"),

        CHECK_IS_REG("/faceu/v3/isreg.php", "account"),
        REGISTER("/faceu/v3/reg.php", "account"),
        EDIT_FACEU_ID("/faceu/v3/setid.php", "account"),
        GET_PWD_CODE("/faceu/v3/getpwdcode.php", "account"),
        EDIT_PWD("/faceu/v3/verifypwdcode.php", "account"),
        UPLOAD_FIGURE("/faceu/v3/uploadfigure.php", "account"),

        LIBRA("/api/v1/abtestconfig", "abtest"),

        LIVE_PAY_USER("/faceu/v3/pay/user/balance", "live"),
        LIVE_USER_INFO("/api/v1/platform/user_info/get", "live"),

        // Full URLs: the "null" domain type resolves to an empty domain
        USER_AGREEMENT_URL("https://m.camapp.example/clause/agreement/pro", "null"),
        PRIVACY_POLICY_URL("https://m.camapp.example/clause/policy/pro", "null"),
        PRIVATE_PROTOCOL_OTHER("https://static.camapp.example/obj/ies-fe-bee-alisg/bee_prod/biz_65/bee_prod_65_bee_publish_467.html", "null"),
        PRIVATE_PROTOCOL_JP("https://static.camapp.example/obj/ies-fe-bee-alisg/bee_prod/biz_65/bee_prod_65_bee_publish_468.html", "null");

        private String mBusiness;
        /**
         * Computed once from hostType and isOversea, then reused whenever no override is set.
         */
        private String mDefaultDomain;
        private String mDomainType;
        /**
         * The domain getUrl actually uses: either an updateApiHosts override or a copy of the
         * default set on first getDomain.
         */
        private String mCurDomain;

        Business(String businnes, String domainType) {
            this.mBusiness = businnes;
            this.mDomainType = domainType;
            // mBusiness and mDomainType must be assigned first, because getUrl switches on
            // mDomainType and a null string in a switch throws NullPointerException. This call
            // also caches the default domain during construction.
            allUrls.add(this.getUrl());
        }

        public String getDomainType() {
            return mDomainType;
        }

        public String getBusiness() {
            return mBusiness;
        }

        /**
         * An empty result (domain type "null" or unmatched) counts as absent to isEmpty, so it is
         * recomputed on each call and stays "".
         */
        public String getDomain() {
            if (TextUtils.isEmpty(this.mCurDomain)) {
                if (TextUtils.isEmpty(this.mDefaultDomain)) {
                    this.mDefaultDomain = getDomainForType(this.mDomainType);
                }
                this.mCurDomain = this.mDefaultDomain;
            }
            return this.mCurDomain;
        }

        public String getUrl() {
            return getDomain() + getBusiness();
        }
    }

}
