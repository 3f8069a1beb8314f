/*
 * Holds public static endpoint URLs, each built from a path by BaseUrlConfig.buildUrl or
 * buildApiUrl, and string arrays of channel, device model and OS names. The URLs are static
 * finals, so they are fixed when the class is first initialized.
 */
package com.ss.android.eyeu.common.app;

import com.ss.baselibrary.BaseUrlConfig;

/**
 * Static application configuration and constants.
 */
public class AppConfig extends BaseUrlConfig {

    // Server endpoint URLs
    public static final String browserInfoUrl = BaseUrlConfig.buildUrl("/service/1/z_browser_info/");
    public static final String faqUrl = BaseUrlConfig.buildUrl("/faq/v2/");
    /**
     * These three use buildApiUrl rather than buildUrl, so their base comes from the other helper.
     */
    public static final String uploadImageUrl = BaseUrlConfig.buildApiUrl("/2/data/upload_image/");
    public static final String adEventUrl = BaseUrlConfig.buildApiUrl("/2/data/ad_event/");
    public static final String wapAppUrl = BaseUrlConfig.buildApiUrl("/2/wap/app/");
    public static final String reportJsonUrl = BaseUrlConfig.buildUrl("/feedback/1/report_json/");
    public static final String videoReportUrl = BaseUrlConfig.buildUrl("/video_api/report/");
    public static final String reportUserUrl = BaseUrlConfig.buildUrl("/feedback/1/report_user/");
    public static final String reportCommentUrl = BaseUrlConfig.buildUrl("/feedback/1/report_comment/");
    public static final String commandFeedbackUrl = BaseUrlConfig.buildUrl("/command/feedback/");
    public static final String uninstallQuestionnaireUrl = BaseUrlConfig.buildUrl("/questionnaire/uninstall/");
    public static final String jsSdkConfigUrl = BaseUrlConfig.buildUrl("/client_auth/js_sdk/config/v1/");

    // Channel and device name lists
    public static final String[] huaweiModelBlocklist = {
        "yidong-HUAWEI-M100-TL00", "yidong-HUAWEI-SUR-TL00"
    };

    /**
     * The lists overlap: "goapk" is in B, C and D, and "wo" is in A, B and C. A name must be added
     * or removed in each list separately.
     */
    public static final String[] channelBlocklistA = {
        "wo", "SAMSUNG", "google", "91dingzhi"
    };

    public static final String[] channelBlocklistB = {
        "gfan", "goapk", "wo", "oppo", "SAMSUNG"
    };

    public static final String[] channelBlocklistC = {
        "goapk", "wo", "oppo", "SAMSUNG"
    };

    public static final String[] deviceBlocklist = {
        "com/xiaomi", "itell", "yusun1",
        "Coolpad8297N-W00", "Coolpad8713", "Coolpad5313S"
    };

    public static final String[] osBlocklist = {
        "alios3"
    };

    public static final String[] channelBlocklistD = {
        "91ad", "goapk", "zsyyh", "gfan", "hiapk", "local_dev"
    };
}
