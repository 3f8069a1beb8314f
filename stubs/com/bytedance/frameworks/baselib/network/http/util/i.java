/* Stand-in for the TTNet base library's url builder (com.bytedance.frameworks.baselib.network.http
 * .util.i, obfuscated name kept as the code calls it): a url, its params (a()), and the url with
 * them as its query (b()). */
package com.bytedance.frameworks.baselib.network.http.util;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public class i {

    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public i(String url) {
        this.url = url;
    }

    public Map<String, String> a() {
        return params;
    }

    public String b() {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }
}
