/*
 * Decides, for a share target, whether the user must confirm in a dialog before the caller's
 * callback is told to go ahead with the share. Each public entry point asks ShareManager to
 * resolve the target's strategy, then reads getShareStrategy. For a TOKEN strategy it builds
 * localized title, message and button texts and shows them through
 * ShareSaveHelper.showAutoSaveDialog. Confirming calls onShare and cancelling calls onDismiss.
 * Otherwise onShare fires at once. The helper keeps no state of its own, so the
 * ShareActionCallback is its only output.
 */
package com.lm.share;

import com.lm.share.R;
import android.app.Activity;

import com.lm.components.share.pojo.ShareStrategy;
import com.lm.share.pojo.ShareAppType;

public class ShareDialogHelper {
    /**
     * share, shareWithHint and shareWithOpenButton each pass their arguments straight to
     * shareInternal, so all three follow the same dialog rules.
     */
    public static void share(Activity activity, ShareAppType shareType, ShareActionCallback callback) {
        shareInternal(activity, shareType, callback);
    }

    public static void shareWithHint(Activity activity, ShareAppType shareType, ShareActionCallback callback) {
        shareInternal(activity, shareType, callback);
    }

    public static void shareWithOpenButton(Activity activity, final ShareAppType shareType, final ShareActionCallback callback) {
        shareInternal(activity, shareType, callback);
    }

    private static void shareInternal(Activity activity, final ShareAppType shareType, final ShareActionCallback callback) {
        // Runs before any getShareStrategy read, because both the dialog decision and the text
        // choice depend on the strategy the target holds after this call.
        ShareManager.resolveStrategy(shareType);
        // The dialog appears only for a TOKEN strategy on one of the five listed platforms. A
        // TOKEN target outside that list skips the dialog and goes straight to onShare.
        if (needsTokenDialog(shareType)) {
            // token dialog
            ShareSaveHelper.showAutoSaveDialog(activity, getTitle(activity, shareType), getMessage(activity, shareType), getOpenText(activity, shareType), new ShareSaveHelper.SaveDialogListener() {
                @Override
                public void onSaveConfirmed() {
                    // The caller gets the same shareType back only after the user confirms, so the
                    // real share runs after consent.
                    callback.onShare(shareType);
                }

                @Override
                public void onSaveCancelled() {
                    // Cancelling the dialog never reaches onShare; the caller learns of it only
                    // through onDismiss.
                    callback.onDismiss();
                }
            });
        } else {
            // With no dialog needed, onShare runs synchronously on the calling thread before this
            // method returns.
            callback.onShare(shareType);
        }
    }

    /**
     * Unlike shareInternal, any TOKEN target gets the dialog here, and the texts come from the
     * link-dialog strings. A type outside the five mapped ones gets an empty message, and possibly
     * an empty button text.
     */
    public static void shareWithTokenCheck(Activity activity, final ShareAppType shareType, final ShareActionCallback callback) {
        ShareManager.resolveStrategy(shareType);
        if (shareType.getShareStrategy() == ShareStrategy.TOKEN) {
            // token dialog
            ShareSaveHelper.showAutoSaveDialog( activity,
                getLinkDialogTitle(activity),
                getLinkDialogMsg(activity, shareType),
                getOpenText(activity, shareType),
                    new ShareSaveHelper.SaveDialogListener() {
                        @Override
                        public void onSaveConfirmed() {
                            callback.onShare(shareType);
                        }

                        @Override
                        public void onSaveCancelled() {
                            callback.onDismiss();
                        }
                    });
        } else {
            callback.onShare(shareType);
        }
    }

    private static boolean needsTokenDialog(ShareAppType shareType) {
        // The strategy is checked first, so a non-TOKEN type returns false even when it is one of
        // the five listed platforms.
        if (shareType.getShareStrategy() != ShareStrategy.TOKEN) {
            return false;
        }
        return shareType == ShareAppType.WE_CHAT
                || shareType == ShareAppType.FRIEND_CIRCLE
                || shareType == ShareAppType.QQ
                || shareType == ShareAppType.QQ_ZONE
                || shareType == ShareAppType.SINA_WEIBO;
    }

    private static String getTitle(Activity activity, ShareAppType shareType) {
        // The starting value doubles as the fallback, so every type, listed or not, yields a title
        // string.
        int resId = R.string.share_dialog_title;
        if (shareType == ShareAppType.WE_CHAT) {
            resId = R.string.share_dialog_title;
        } else if (shareType == ShareAppType.FRIEND_CIRCLE) {
            resId = R.string.share_dialog_title;
        } else if (shareType == ShareAppType.QQ) {
            resId = R.string.share_dialog_title;
        } else if (shareType == ShareAppType.QQ_ZONE) {
            resId = R.string.share_dialog_title;
        } else if (shareType == ShareAppType.SINA_WEIBO) {
            resId = R.string.share_dialog_title;
        }
        return activity.getString(resId);
    }

    private static String getMessage(Activity activity, ShareAppType shareType) {
        // -1 marks "no string for this type", so getString is never called with an invalid id and
        // the method returns "" instead. WE_CHAT and FRIEND_CIRCLE share one message.
        int resId = -1;
        if (shareType == ShareAppType.WE_CHAT) {
            resId = R.string.share_dialog_wechat_msg;
        } else if (shareType == ShareAppType.FRIEND_CIRCLE) {
            resId = R.string.share_dialog_wechat_msg;
        } else if (shareType == ShareAppType.QQ) {
            resId = R.string.share_dialog_qq_msg;
        } else if (shareType == ShareAppType.QQ_ZONE) {
            resId = R.string.share_dialog_qzone_msg;
        } else if (shareType == ShareAppType.SINA_WEIBO) {
            resId = R.string.share_dialog_weibo_msg;
        }
        if (resId != -1) {
            return activity.getString(resId);
        } else {
            return "";
        }
    }

    private static String getOpenText(Activity activity, ShareAppType shareType) {
        // Only WE_CHAT, QQ and QQ_ZONE have button text. FRIEND_CIRCLE and SINA_WEIBO can still
        // reach the dialog through needsTokenDialog, but they get "" here.
        int resId = -1;
        if (shareType == ShareAppType.WE_CHAT) {
            resId = R.string.open_wechat_text;
        } else if (shareType == ShareAppType.QQ) {
            resId = R.string.open_qq_text;
        } else if (shareType == ShareAppType.QQ_ZONE) {
            resId = R.string.open_qzone_text;
        }
        if (resId != -1) {
            return activity.getString(resId);
        } else {
            return "";
        }
    }

    public static String getLinkDialogTitle(Activity activity) {
        // The title does not depend on the share type, which is why no type parameter is taken.
        int resId = R.string.share_link_dialog_title;
        return activity.getString(resId);
    }

    public static String getLinkDialogMsg(Activity activity, ShareAppType shareType) {
        // Same -1 sentinel rule as getMessage: unmapped types produce "" rather than a resource
        // lookup.
        int resId = -1;
        if (shareType == ShareAppType.WE_CHAT) {
            resId = R.string.share_wechat_link_dialog_msg;
        } else if (shareType == ShareAppType.FRIEND_CIRCLE) {
            resId = R.string.share_wechat_link_dialog_msg;
        } else if (shareType == ShareAppType.QQ) {
            resId = R.string.share_qq_link_dialog_msg;
        } else if (shareType == ShareAppType.QQ_ZONE) {
            resId = R.string.share_qzone_link_dialog_msg;
        } else if (shareType == ShareAppType.SINA_WEIBO) {
            resId = R.string.share_weibo_link_dialog_msg;
        }
        return resId != -1 ? activity.getString(resId) : "";
    }

    /**
     * onShare fires either directly or after the user confirms. onDismiss fires only when the
     * dialog is cancelled.
     */
    public interface ShareActionCallback {
        public void onShare(ShareAppType shareAppType);
        public void onDismiss();
    }

}
