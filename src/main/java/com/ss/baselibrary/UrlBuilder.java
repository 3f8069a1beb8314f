package com.ss.baselibrary;

/**
 * Builds the URLs of the push and service requests: buildApiUrl on the API host, and
 * buildSecondaryUrl on the web host of {@link BaseUrlConfig}.
 */
public class UrlBuilder extends BaseUrlConfig {

    public static String buildSecondaryUrl(String path) {
        return BaseUrlConfig.buildUrl(path);
    }
}
