/*
 * Turns each share request into an explicit intent for QQShareActivity, which makes the actual SDK
 * call. The "type" extra selects that activity's action (2 image, 4 video, 1 link), and the
 * remaining extras carry its arguments. Every method does nothing when the weakly held activity is
 * gone.
 */
package com.lm.components.share.qq;

import android.content.Intent;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;

/**
 * 通过跳转到分享界面进行分享的逻辑(空白页)
 */
class QQActivityShare implements ShareHandler {
    @Override
    public void shareImage(ShareParams shareParams) {
        if (shareParams.getActivity() != null) {
            Intent intent = new Intent(shareParams.getActivity(), QQShareActivity.class);
            // Type 2 routes to shareImageToQQ, with the file path used as the local image.
            intent.putExtra("type", 2);
            intent.putExtra("filepath", shareParams.getFilePath());
            intent.putExtra("title", shareParams.getTitle());
            intent.putExtra("subtitle", shareParams.getSubtitle());
            shareParams.getActivity().startActivity(intent);
        }
    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        if (shareParams.getActivity() != null) {
            Intent intent = new Intent(shareParams.getActivity(), QQShareActivity.class);
            // Type 4 routes to shareLinkToQQ, where the targeturl extra becomes the link target.
            intent.putExtra("type", 4);
            intent.putExtra("filepath", shareParams.getFilePath());
            intent.putExtra("targeturl", shareParams.getTargetUrl());
            intent.putExtra("title", shareParams.getTitle());
            intent.putExtra("subtitle", shareParams.getSubtitle());
            shareParams.getActivity().startActivity(intent);
        }
    }

    @Override
    public void shareLink(ShareParams shareParams) {
        if (shareParams.getActivity() != null) {
            Intent intent = new Intent(shareParams.getActivity(), QQShareActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("jumpurl", shareParams.getJumpUrl());
            intent.putExtra("title", shareParams.getTitle());
            intent.putExtra("subtitle", shareParams.getSubtitle());
            // The cover URL travels in the "filepath" extra, which QQShareActivity passes to
            // shareWebToQQ as the image URL.
            intent.putExtra("filepath", shareParams.getCoverUrl());
            shareParams.getActivity().startActivity(intent);
        }
    }

    @Override
    public void shareGif(ShareParams shareParams) {
        // GIFs take the image path and are sent as type 2.
        shareImage(shareParams);
    }
}
