/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): Cronet state; At() is the Cronet init error text (none here: there is no Cronet). */
package com.bytedance.ttnet;

public final class b_2 {

    private b_2() {
    }

    public static String At() {
        return "";
    }
}
