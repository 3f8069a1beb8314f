/* Stand-in for the maker's utility SDK NetworkClient: the HTTP client an SDK (e.g. app-log) is
 * given to send with; the host supplies an implementation and sets it as the default. */
package com.bytedance.common.utility;

public abstract class NetworkClient {

    private static volatile NetworkClient sDefault;

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    public static NetworkClient getDefault() {
        return sDefault;
    }

    /** GET; the response body. */
    public abstract String get(String url) throws Exception;

    /** POST of the bytes with the content type; the response body. */
    public abstract String post(String url, byte[] data, String contentType) throws Exception;
}
