package com.lemon.faceu.business.web.webjs;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The H5 page's WebView: JavaScript and DOM storage on, so the page's bridge script can run
 * (WebJSActivity turns JavaScript off again when it is destroyed).
 */
public class JsWebView extends WebView {
    public JsWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
