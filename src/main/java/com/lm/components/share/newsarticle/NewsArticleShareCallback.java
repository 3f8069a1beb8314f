/*
 * Subclasses the share SDK's callback activity; each of the four result callbacks only delegates
 * to the superclass, so behaviour is unchanged.
 */
package com.lm.components.share.newsarticle;

public class NewsArticleShareCallback extends com.bytedance.wttsharesdk.ShareCallbackActivity {
    @Override
    public void onShareCancel() {
        super.onShareCancel();
    }

    @Override
    public void onShareFail() {
        super.onShareFail();
    }

    @Override
    public void onShareSuccess() {
        super.onShareSuccess();
    }

    @Override
    public void onShareFail(int i) {
        super.onShareFail(i);
    }
}
