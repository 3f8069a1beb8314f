// Stand-in for the Douyin/TikTok open SDK (not served): holds a DYImageObject or DYVideoObject.
package com.bytedance.sdk.open.aweme.base;

public class DYMediaContent {
    public Object mMediaObject;
}
