/* Stand-in for the ad web-view SDK (com.ss.android.adwebview, not served): the fragment that loads an ad's landing page, named in its arguments, into a WebView4Ad. */
package com.ss.android.adwebview.download;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.adwebview.WebView4Ad;

public class AdWebViewBrowserFragment extends Fragment {
    private static final String ARG_AD_ID = "ad_id";
    private static final String ARG_LOG_EXTRA = "log_extra";
    private static final String ARG_URL = "url";

    private WebView4Ad adWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        adWebView = new WebView4Ad(inflater.getContext());
        Bundle args = getArguments();
        if (args != null && args.getString(ARG_URL) != null) {
            adWebView.loadUrl(args.getString(ARG_URL));
        }
        return adWebView;
    }

    public WebView4Ad getAdWebView() {
        return adWebView;
    }

    public static class ArgumentsBuilder {
        private final Bundle bundle = new Bundle();

        public ArgumentsBuilder(long adId, String logExtra, String url) {
            bundle.putLong(ARG_AD_ID, adId);
            bundle.putString(ARG_LOG_EXTRA, logExtra);
            bundle.putString(ARG_URL, url);
        }

        public Bundle buildArguments() {
            return bundle;
        }
    }
}
