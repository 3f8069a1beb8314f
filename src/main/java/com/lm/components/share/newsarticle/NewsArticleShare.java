/*
 * Adapts the share-handler interface to reposting, and supports only image sharing. shareImage
 * builds a NewsArticleRepost from the key and id returned by the ShareManager singleton's Toutiao
 * getters, then passes it the activity, title and file path. The video, link and GIF calls throw
 * MethodNotSupportException instead.
 */
package com.lm.components.share.newsarticle;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareParams;

public class NewsArticleShare implements ShareHandler {
    @Override
    public void shareImage(ShareParams shareParams) {
        new NewsArticleRepost(ShareManager.getInstance().getToutiaoAppKey(), ShareManager.getInstance().getToutiaoAppId())
                .shareRepost(shareParams.getActivity(), shareParams.getTitle(), shareParams.getFilePath());
    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        throw new MethodNotSupportException("shareVideo");
    }

    @Override
    public void shareLink(ShareParams shareParams) {
        throw new MethodNotSupportException("shareLink");
    }

    @Override
    public void shareGif(ShareParams shareParams) {
        throw new MethodNotSupportException("shareGif");
    }

    /**
     * Unchecked, so callers are not forced to catch it; the message reads as the method name
     * followed by "is not implements".
     */
    public static class MethodNotSupportException extends RuntimeException {
        public MethodNotSupportException(String s) {
            super(s + " is not implements");
        }
    }
}
