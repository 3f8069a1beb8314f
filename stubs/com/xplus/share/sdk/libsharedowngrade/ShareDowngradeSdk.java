// Stand-in for the share-downgrade SDK (not served). A pull has no server to ask here: it reports
// the configs ShareDowngradeConfig holds and counts the pulls.
package com.xplus.share.sdk.libsharedowngrade;

public class ShareDowngradeSdk {
    public static int pullCount;

    public static void pullConfig(ShareDowngradeListener listener) {
        pullCount++;
        if (listener != null) {
            listener.onConfigPulled(ShareDowngradeConfig.getChannelConfigs());
        }
    }
}
