// Stand-in for the share-downgrade SDK (not served): told when a pull of the configs is done.
package com.xplus.share.sdk.libsharedowngrade;

import java.util.List;

public abstract class ShareDowngradeListener {
    public void onConfigPulled(List<ChannelShareConfig> configs) {
    }
}
