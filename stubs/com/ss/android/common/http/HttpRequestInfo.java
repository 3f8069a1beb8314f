/* Stand-in for the maker's network SDK HttpRequestInfo (com.ss.android.common.http, not served):
 * injectCreate lets the SDK's clients make their request-timing records; the stand-in's clients
 * keep none. */
package com.ss.android.common.http;

public class HttpRequestInfo {

    public static void injectCreate() {
    }
}
