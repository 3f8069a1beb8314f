package com.lemon.faceu.core.deeplink;

import android.app.Activity;
import android.net.Uri;

/** Reads which page a deeplink leads to and opens it; one parser per deeplink host. */
public abstract class DeeplinkParser {

    public enum DeepLinkPage {
        CAMERA("camera"),
        EFFECT("effect"),
        FILTER("filter"),
        H5("h5"),
        TO_BROWSER("to_browser"),
        OTHER_APP("other_app"),
        UNKNOWN("unknown");

        private final String page;

        DeepLinkPage(String page) {
            this.page = page;
        }

        public String getPage() {
            return page;
        }
    }

    protected abstract DeepLinkPage parseUriPage(Uri uri);

    protected abstract boolean handleUri(Activity activity, Uri uri);
}
