/*
 * Mirrors QQActivityShare for Qzone: each request becomes an intent to QQShareActivity, whose
 * "type" extra picks a Qzone action (3 image, 5 video, 9 link). Nothing happens when the activity
 * reference is gone.
 */
package com.lm.components.share.qq;

import android.content.Intent;
import android.text.TextUtils;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.pojo.ShareParams;

/**
 * 通过跳转到分享界面进行分享的逻辑(空白页)
 */
class QQZoneActivityShare implements ShareHandler {
    @Override
    public void shareImage(ShareParams shareParams) {
        if (shareParams.getActivity() != null) {
            Intent intent = new Intent(shareParams.getActivity(), QQShareActivity.class);
            // Type 3 goes to publishImageToQzone, which uses the title as the summary, or a fixed
            // text when the title is empty.
            intent.putExtra("type", 3);
            intent.putExtra("filepath", shareParams.getFilePath());
            intent.putExtra("title", shareParams.getTitle());
            shareParams.getActivity().startActivity(intent);
        }
    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        if (shareParams.getActivity() != null) {
            Intent intent = new Intent(shareParams.getActivity(), QQShareActivity.class);
            // Type 5 goes to publishVideoToQzone, which reads only the file path.
            intent.putExtra("type", 5);
            intent.putExtra("filepath", shareParams.getFilePath());
            shareParams.getActivity().startActivity(intent);
        }
    }

    @Override
    public void shareLink(ShareParams shareParams) {
        if (shareParams.getActivity() != null) {
            Intent intent = new Intent(shareParams.getActivity(), QQShareActivity.class);
            String title = shareParams.getTitle();
            // A null or empty title is replaced by the jump URL text, so the post still carries a
            // title.
            if (TextUtils.isEmpty(title)) {
                title = shareParams.getJumpUrl();
            }
            intent.putExtra("type", 9);
            intent.putExtra("jumpurl", shareParams.getJumpUrl());
            intent.putExtra("title", title);
            intent.putExtra("subtitle", shareParams.getSubtitle());
            // The cover URL travels in "filepath" and reaches shareWebToQzone as its single image
            // URL.
            intent.putExtra("filepath", shareParams.getCoverUrl());
            shareParams.getActivity().startActivity(intent);
        }
    }

    @Override
    public void shareGif(ShareParams shareParams) {
        shareImage(shareParams);
    }
}
