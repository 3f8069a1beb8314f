/*
 * Ad web fragment that also keeps a reference to a chrome client passed in through
 * bindChromeClient.
 */
package com.lemon.faceu.business.web.webjs;

import android.webkit.WebChromeClient;

import com.ss.android.adwebview.download.AdWebViewBrowserFragment;

public class WebBrowserFragment extends AdWebViewBrowserFragment {

  private WebChromeClient webChromeClient;

  public void bindChromeClient(WebChromeClient client) {
    this.webChromeClient = client;
  }
}
