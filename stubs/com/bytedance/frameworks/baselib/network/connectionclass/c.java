/* Stand-in for the TTNet base library's connection-class manager (obfuscated name kept): wo() the
 * instance, wp() the measured bandwidth in kbps (none measured here: -1). */
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class c {

    private static final c INSTANCE = new c();

    public static c wo() {
        return INSTANCE;
    }

    public double wp() {
        return -1;
    }
}
