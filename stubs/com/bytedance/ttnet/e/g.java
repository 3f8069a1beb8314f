/* Stand-in for the TTNet SDK (not served; obfuscated name kept as the code calls it): exception helpers; p() gives a throwable's text. */
package com.bytedance.ttnet.e;

public final class g {

    private g() {
    }

    public static String p(Throwable t) {
        return t == null ? "" : String.valueOf(t);
    }
}
