// Stand-in for the share-downgrade SDK (not served): how a channel is to be shared.
package com.xplus.share.sdk.libsharedowngrade;

public enum ShareMethod {
    SDK,
    SYSTEM,
    TOKEN
}
