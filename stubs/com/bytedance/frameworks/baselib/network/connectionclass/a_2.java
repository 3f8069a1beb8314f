/* Stand-in for the TTNet base library's CDN connection-class manager (obfuscated name kept): wm() the
 * sampler of the CDN image fetches (OkHttpNetworkFetcher adds each one's bytes and time); its wp() as
 * in c. */
package com.bytedance.frameworks.baselib.network.connectionclass;

public final class a_2 {

    private static final c INSTANCE = new c();

    public static c wm() {
        return INSTANCE;
    }
}
