package com.lm.components.share.weibo;

import com.lm.components.share.handler.ClipboardShareHandler;

/**
 * Weibo by share token: the text goes to the clipboard and Weibo opens.
 */
class WeiboTokenShare extends ClipboardShareHandler {
    @Override
    public String getPackageName() {
        return "com.sina.weibo";
    }
}
