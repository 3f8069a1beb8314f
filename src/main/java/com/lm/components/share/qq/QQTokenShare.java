package com.lm.components.share.qq;

import com.lm.components.share.handler.ClipboardShareHandler;

/**
 * QQ by share token: the text goes to the clipboard and QQ opens.
 */
class QQTokenShare extends ClipboardShareHandler {
    @Override
    public String getPackageName() {
        return "com.tencent.mobileqq";
    }
}
