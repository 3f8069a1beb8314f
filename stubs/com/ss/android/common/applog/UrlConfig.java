/* Stand-in for the app-log SDK's report address sets (UrlConfig). Hosts are placeholders; the
 * stand-in AppLog keeps events locally and sends nothing to them. */
package com.ss.android.common.applog;

public final class UrlConfig {

    public static final UrlConfig CHINA = new UrlConfig("https://log.example.invalid/service/2/app_log/");
    public static final UrlConfig SIG_ALIYUN = new UrlConfig("https://log-sig.example.invalid/service/2/app_log/");

    private final String sendUrl;

    public UrlConfig(String sendUrl) {
        this.sendUrl = sendUrl;
    }

    public String getSendUrl() {
        return sendUrl;
    }
}
