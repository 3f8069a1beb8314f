package com.ss.baselibrary;

/**
 * Builds the API URLs of the account, API and user hosts from a path. All three live on the API host
 * of {@link BaseUrlConfig}, so a run or test that sets {@code BaseUrlConfig.apiHost} first points
 * them at its own server.
 */
public class BaseUrls {

    protected static String accountUrl(String path) {
        return BaseUrlConfig.buildApiUrl(path);
    }

    protected static String apiUrl(String path) {
        return BaseUrlConfig.buildApiUrl(path);
    }

    protected static String userUrl(String path) {
        return BaseUrlConfig.buildApiUrl(path);
    }
}
