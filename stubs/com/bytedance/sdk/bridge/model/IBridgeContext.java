/* Stand-in for the JS bridge SDK (com.bytedance.sdk.bridge, not served): the context of one JS call, which its handler answers through callback. */
package com.bytedance.sdk.bridge.model;

public interface IBridgeContext {
    void callback(BridgeResult result);
}
