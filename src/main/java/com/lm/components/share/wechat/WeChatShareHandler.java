package com.lm.components.share.wechat;

import android.content.ComponentName;

import com.lm.components.share.handler.BaseShareHandler;
import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;
import com.lm.components.share.pojo.ShareStrategy;

/**
 * WeChat chat (session): the SDK, WeChat's own share screen, or a share token, by the params'
 * strategy.
 */
public class WeChatShareHandler implements ShareHandler {
    @Override
    public void shareImage(ShareParams params) {
        selectHandler(params.getShareStrategy()).shareImage(params);
    }

    @Override
    public void shareVideo(ShareParams params) {
        selectHandler(params.getShareStrategy()).shareVideo(params);
    }

    @Override
    public void shareText(ShareParams params) {
        selectHandler(params.getShareStrategy()).shareText(params);
    }

    @Override
    public void shareImageFile(ShareParams params) {
        selectHandler(params.getShareStrategy()).shareImageFile(params);
    }

    private ShareHandler selectHandler(ShareStrategy shareStrategy) {
        switch (shareStrategy) {
            case SYSTEM:
                return new SystemShare();
            case TOKEN:
                return new TokenShareHandler();
            default:
                return new WxSessionShare();
        }
    }

    static class SystemShare extends BaseShareHandler {
        @Override
        protected String getPackageName() {
            return "com.tencent.mm";
        }

        @Override
        protected ComponentName getComponentName() {
            return new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        }
    }
}
