// Stand-in for the share-downgrade SDK (not served): the channel configs last pulled (none: no
// server to pull them from here).
package com.xplus.share.sdk.libsharedowngrade;

import java.util.ArrayList;
import java.util.List;

public class ShareDowngradeConfig {
    private static List<ChannelShareConfig> channelConfigs = new ArrayList<>();

    public static List<ChannelShareConfig> getChannelConfigs() {
        return channelConfigs;
    }
}
