/* Stand-in for the TTNet base library's CDN connection-class manager (obfuscated name kept): wm()
 * the instance, wp() the measured bandwidth in kbps (none measured here: -1). */
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    public static a_2 wm() {
        return INSTANCE;
    }

    public double wp() {
        return -1;
    }
}
