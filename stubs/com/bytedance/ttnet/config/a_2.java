/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): AppConfig (bL = getInstance). cK() is told of a failed URL (no other host to switch to here); Aw() tells whether
 * Cronet is on (never here). */
package com.bytedance.ttnet.config;

import android.content.Context;

public final class a_2 {

    private static a_2 sInstance;

    private a_2() {
    }

    public static synchronized a_2 bL(Context context) {
        if (sInstance == null) {
            sInstance = new a_2();
        }
        return sInstance;
    }

    public synchronized void cK(String url) {
    }

    public boolean Aw() {
        return false;
    }
}
