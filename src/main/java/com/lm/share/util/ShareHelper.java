/*
 * Helpers for sharing: registers the host with ShareHolder, picks the message shown when a target
 * app is missing, and maps numeric type codes to ShareAppType constants, falling back to
 * SYSTEM_DEFAULT.
 */
package com.lm.share.util;

import android.content.Context;
import android.support.annotation.NonNull;

import com.lm.share.R;
import com.lm.share.ShareHolder;
import com.lm.share.ShareHost;
import com.lm.share.pojo.ShareAppType;

public class ShareHelper {
    public static void initConfig(@NonNull ShareHost host) {
        ShareHolder.setShareHandler(host);
    }

    /**
     * 未安装应用时，弹出提示
     */
    public static String getNotInstalledTip(Context context, ShareAppType shareAppType) {
        String notFoundTip ;

        // WeChat and Moments share one message, as do QQ and Qzone.
        if (shareAppType == ShareAppType.WE_CHAT) {
            notFoundTip = context.getResources().getString(R.string.WeChat_not_install);
        } else if (shareAppType == ShareAppType.FRIEND_CIRCLE) {
            notFoundTip = context.getResources().getString(R.string.WeChat_not_install);
        } else if (shareAppType == ShareAppType.SINA_WEIBO) {
            notFoundTip = context.getResources().getString(R.string.str_wb_not_found_tips);
        } else if (shareAppType == ShareAppType.QQ) {
            notFoundTip = context.getResources().getString(R.string.str_qq_not_found_tips);
        } else if (shareAppType == ShareAppType.QQ_ZONE) {
            notFoundTip = context.getResources().getString(R.string.str_qq_not_found_tips);
        } else if (shareAppType == ShareAppType.DOUYIN) {
            notFoundTip = context.getResources().getString(R.string.TikTok_not_install);
        }else {
            // The generic resource receives the app name twice. If formatting throws, an English
            // fallback is built, for example "FACEBOOK is not installed or your FACEBOOK version
            // is old".
            try {
                notFoundTip = String.format(context.getResources().getString(R.string.app_not_install),
                        shareAppType.getAppName(), shareAppType.getAppName());
            } catch (Exception e) {
                notFoundTip = String.format("%1$s is not installed or your %2$s version is old", shareAppType.getAppName(), shareAppType.getAppName());
            }
        }
        return notFoundTip;
    }

    /**
     * Compares type codes in turn, so 3 gives QQ and 14 gives DOUYIN. Codes 0 and 13, and any
     * other unlisted value, leave the SYSTEM_DEFAULT default.
     */
    public static ShareAppType getShareAppTypeByType(final int type) {
        ShareAppType shareAppType = ShareAppType.SYSTEM_DEFAULT;
        if (type == ShareAppType.QQ_ZONE.getType()) {
            shareAppType = ShareAppType.QQ_ZONE;
        } else if (type == ShareAppType.MEIPA.getType()) {
            shareAppType = ShareAppType.MEIPA;
        } else if (type == ShareAppType.SINA_WEIBO.getType()) {
            shareAppType = ShareAppType.SINA_WEIBO;
        } else if (type == ShareAppType.HOTSOON.getType()) {
            shareAppType = ShareAppType.HOTSOON;
        } else if (type == ShareAppType.WE_CHAT.getType()) {
            shareAppType = ShareAppType.WE_CHAT;
        } else if (type == ShareAppType.FRIEND_CIRCLE.getType()) {
            shareAppType = ShareAppType.FRIEND_CIRCLE;
        } else if (type == ShareAppType.QQ.getType()) {
            shareAppType = ShareAppType.QQ;
        } else if (type == ShareAppType.FACEBOOK.getType()) {
            shareAppType = ShareAppType.FACEBOOK;
        } else if (type == ShareAppType.TWITTER.getType()) {
            shareAppType = ShareAppType.TWITTER;
        } else if (type == ShareAppType.INSTAGRAM.getType()) {
            shareAppType = ShareAppType.INSTAGRAM;
        }else if (type == ShareAppType.LINE.getType()) {
            shareAppType = ShareAppType.LINE;
        }else if (type == ShareAppType.WHATS_APP.getType()) {
            shareAppType = ShareAppType.WHATS_APP;
        } else if (type == ShareAppType.DOUYIN.getType()) {
            shareAppType = ShareAppType.DOUYIN;
        }
        return shareAppType;
    }

}
