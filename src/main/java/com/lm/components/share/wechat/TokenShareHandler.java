package com.lm.components.share.wechat;

import com.lm.components.share.handler.ClipboardShareHandler;

/**
 * WeChat by share token: the text goes to the clipboard and WeChat opens.
 */
class TokenShareHandler extends ClipboardShareHandler {
    @Override
    public String getPackageName() {
        return "com.tencent.mm";
    }
}
