/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): AppConfig (bL = getInstance). cK() notes a failed URL for host switching; Aw() tells whether
 * Cronet is on (never here). */
package com.bytedance.ttnet.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class a_2 {

    private static a_2 sInstance;
    private final List<String> failedUrls = new ArrayList<>();

    private a_2() {
    }

    public static synchronized a_2 bL(Context context) {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        return sInstance;
    }

    public synchronized void cK(String url) {
        failedUrls.add(url);
    }

    public synchronized List<String> getFailedUrls() {
        return new ArrayList<>(failedUrls);
    }

    public boolean Aw() {
        return false;
    }
}
