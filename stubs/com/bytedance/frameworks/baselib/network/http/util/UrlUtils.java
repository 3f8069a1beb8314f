/* Stand-in for the TTNet base library's UrlUtils (com.bytedance.frameworks.baselib.network.http.util,
 * not served): splits a url into its host and path for the Retrofit fork, moving the query into a map. */
package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.Map;

public class UrlUtils {

    /**
     * "https://h:80/a/b?x=1" gives ("https://h:80", "/a/b") and puts x=1 into params; null when the
     * url has no scheme or host.
     */
    public static Pair<String, String> parseUrl(String url, Map<String, String> params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        if (TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getAuthority())) {
            return null;
        }
        if (params != null) {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        }
        String path = uri.getEncodedPath();
        return new Pair<>(uri.getScheme() + "://" + uri.getEncodedAuthority(), TextUtils.isEmpty(path) ? "/" : path);
    }
}
