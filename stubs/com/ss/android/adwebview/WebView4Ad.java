/* Stand-in for the ad web-view SDK (com.ss.android.adwebview, not served): the WebView that shows an ad's landing page. */
package com.ss.android.adwebview;

import android.content.Context;
import android.webkit.WebView;

public class WebView4Ad extends WebView {
    public WebView4Ad(Context context) {
        super(context);
    }
}
