/* Stand-in for the TTNet base library's AppCookieHandler (not served): the app's cookie handler,
 * a CookieManager that OkHttpClientBuilder hands to its client when it is the process default. */
package com.bytedance.frameworks.baselib.network.http.cookie;

import java.net.CookieManager;

public class AppCookieHandler extends CookieManager {
}
