package com.ss.baselibrary;

/**
 * Where the app's web pages (buildUrl) and API (buildApiUrl) live: a path joined to the host.
 * The hosts are set before the first URL is built (e.g. a run or test points them at this machine).
 */
public class BaseUrlConfig {

    public static String host = "https://eyeu.snssdk.com";
    public static String apiHost = "https://eyeu.snssdk.com";

    public static String buildUrl(String path) {
        return host + path;
    }

    public static String buildApiUrl(String path) {
        return apiHost + path;
    }
}
