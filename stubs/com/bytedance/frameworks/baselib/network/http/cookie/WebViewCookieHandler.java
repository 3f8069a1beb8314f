/* Stand-in for the TTNet base library's WebViewCookieHandler (not served): java.net cookies kept
 * in the WebView's CookieManager, so HTTP calls and web pages share them. */
package com.bytedance.frameworks.baselib.network.http.cookie;

import android.webkit.CookieManager;

import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebViewCookieHandler extends CookieHandler {

    private final CookieManager cookieManager;

    public WebViewCookieHandler(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) {
        String cookie = cookieManager.getCookie(uri.toString());
        if (cookie == null || cookie.isEmpty()) {
            return Collections.emptyMap();
        }
        return Collections.singletonMap("Cookie", Collections.singletonList(cookie));
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) {
        for (Map.Entry<String, List<String>> e : responseHeaders.entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
                for (String value : e.getValue()) {
                    cookieManager.setCookie(uri.toString(), value);
                }
            }
        }
    }
}
