// Stand-in for the share-downgrade SDK (not served): one channel's share method.
package com.xplus.share.sdk.libsharedowngrade;

public class ChannelShareConfig {
    private final ShareChannel channel;
    private final ShareMethod shareMethod;

    public ChannelShareConfig(ShareChannel channel, ShareMethod shareMethod) {
        this.channel = channel;
        this.shareMethod = shareMethod;
    }

    public ShareChannel getChannel() {
        return channel;
    }

    public ShareMethod getShareMethod() {
        return shareMethod;
    }
}
