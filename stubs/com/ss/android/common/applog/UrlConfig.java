/* Stand-in for the app-log SDK's report address sets (UrlConfig). The stand-in AppLog keeps events
 * locally and sends nothing, so the sets hold no address. */
package com.ss.android.common.applog;

public final class UrlConfig {

    public static final UrlConfig CHINA = new UrlConfig();
    public static final UrlConfig SIG_ALIYUN = new UrlConfig();
}
