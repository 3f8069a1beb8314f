/*
 * Shares through the platform's generic send intent instead of a specific app. Text shares send
 * the jump URL as plain text straight to startActivity. Image, GIF and video shares pass the file
 * path to IntentHelper with an empty filter key, so no package is pinned and a chooser titled with
 * the share label lists every capable app. Each method does nothing when the params carry no
 * activity.
 */
package com.lm.components.share.system;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lm.components.share.handler.ShareHandler;
import com.lm.components.share.util.IntentHelper;
import com.lm.components.share.pojo.ShareParams;

public class SystemShareHandler implements ShareHandler {

    @Override
    public void shareText(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context == null) {
            return;
        }
        // Only the jump URL is shared as text and other fields are ignored; an empty URL ends the
        // call.
        if (TextUtils.isEmpty(shareParams.getJumpUrl())) {
            return;
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // 分享的内容
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareParams.getJumpUrl());
        // 设置分享的消息类型为文本
        shareIntent.setType("text/plain");
        context.startActivity(shareIntent);

    }

    @Override
    public void shareImage(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context == null) {
            return;
        }

        context.startActivity(IntentHelper.createShareIntent(context, "分享", "image/*", "", shareParams.getFilePath()));
    }

    @Override
    public void shareImageFile(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context == null) {
            return;
        }

        context.startActivity(IntentHelper.createShareIntent(context, "分享", "image/gif", "", shareParams.getFilePath()));
    }

    @Override
    public void shareVideo(ShareParams shareParams) {
        Context context = shareParams.getActivity();
        if (context == null) {
            return;
        }

        context.startActivity(IntentHelper.createShareIntent(context, "分享", "video/*", "", shareParams.getFilePath()));
    }
}
