// Stand-in for the Douyin/TikTok open SDK (not served): the share request and its response
// (type 4 = share).
package com.bytedance.sdk.open.aweme.share;

import com.bytedance.sdk.account.common.model.BaseReq;
import com.bytedance.sdk.account.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.base.DYMediaContent;

public class Share {
    public static final int TYPE_SHARE = 4;

    public static class Request extends BaseReq {
        public DYMediaContent mMediaContent;
        public String mState;
        public int mTargetApp;
        public String mHashTag;

        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }

    public static class Response extends BaseResp {
        public String state;

        @Override
        public int getType() {
            return TYPE_SHARE;
        }
    }
}
