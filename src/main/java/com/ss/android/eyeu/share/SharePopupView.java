/*
 * Bottom-sheet panel that lets the user pick an installed app and then opens a system chooser with
 * a send intent for a set of media Uris. A caller passes parallel arrays of media types and Uris
 * to share or shareForResult. That call stores them in fields, keeps the fixed targets whose
 * package is installed and builds one row per kept target plus a final catch-all row. The caller
 * calls slideIn separately to show the panel. Tapping a row calls shareTo, which builds the intent
 * from the stored arrays and starts the chooser, and then slideOut animates the panel away and
 * hides it.
 */
package com.ss.android.eyeu.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.utility.Logger;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.ss.android.eyeu.R;
import com.ss.android.eyeu.event.EventLogger;

import java.util.ArrayList;
import java.util.List;

public class SharePopupView extends FrameLayout {

    private static final String TAG = SharePopupView.class.getSimpleName();
    /**
     * -1 means no result is wanted: shareTo uses startActivityForResult only when this is zero or
     * more and the context is an Activity.
     */
    private int requestCode = -1;

    private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            logSuccess(result);
        }

        private void logSuccess(Sharer.Result result) {
            Logger.d(TAG, "Share by Facebook onSuccess");
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "Share by Facebook onCancel");
        }

        @Override
        public void onError(FacebookException error) {
            error.printStackTrace();
        }
    };

    /**
     * Candidate targets in display order; rows keep this order with uninstalled packages dropped.
     */
    static ShareItem[] SHARE_TARGETS = {
            new ShareItem(R.string.app_facebook, R.mipmap.facebook, SharePackages.FACEBOOK),
            new ShareItem(R.string.app_instagram, R.mipmap.instagram, SharePackages.INSTAGRAM),
            new ShareItem(R.string.app_messenger, R.mipmap.messenger, SharePackages.MESSENGER),
            new ShareItem(R.string.app_wechat, R.mipmap.share_wechat, SharePackages.WECHAT),
            new ShareItem(R.string.app_qq, R.mipmap.share_qq, SharePackages.QQ),
    };

    /**
     * Parallel to imageUris: mediaTypes[i] is the kind of imageUris[i], and shareForResult accepts
     * only arrays of equal length.
     */
    private int[] mediaTypes;
    private Uri[] imageUris;

    /**
     * Used by every row. A target row carries its ShareItem as its tag; the trailing catch-all row
     * has no tag, so the cast gives null and shareTo opens a chooser not limited to any package.
     */
    private OnClickListener itemClickListener = v -> {
        ShareItem shareItem = (ShareItem) v.getTag();
        shareTo(shareItem);
        slideOut();
    };

    public SharePopupView(Context context) {
        super(context);
    }

    public SharePopupView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SharePopupView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Passes code -1, so the chooser opens with startActivity and no result comes back.
     */
    public void share(Activity activity, int[] mediaTypes, Uri[] imageUris) {
        shareForResult(activity, mediaTypes, imageUris, -1);
    }

    /**
     * Input that is null or has mismatched lengths (e.g. 2 types for 3 Uris) returns at once,
     * leaving the earlier fields and rows as they were. The activity is only null-checked;
     * launching uses getContext().
     */
    public void shareForResult(Activity activity, int[] mediaTypes, Uri[] imageUris, int requestCode) {
        if (activity == null || mediaTypes == null || imageUris == null || mediaTypes.length != imageUris.length) {
            return;
        }

        this.requestCode = requestCode;
        this.mediaTypes = mediaTypes;
        this.imageUris = imageUris;

        List<ShareItem> shareItems = new ArrayList<>();
        for (ShareItem targetItem : SHARE_TARGETS) {
            if (SharePackages.isInstalled(getContext(), targetItem.packageName)) {
                shareItems.add(targetItem);
            }
        }


        // With no target installed the panel is skipped: the chooser opens at once with every app
        // that can take the intent, and the view is hidden.
        if (shareItems.size() == 0) {
            shareTo(null);
            setVisibility(GONE);
            return;
        }


        // Clearing first keeps repeated calls from stacking duplicate rows.
        ViewGroup shareItemsGroup = (ViewGroup) findViewById(R.id.share_items);
        shareItemsGroup.removeAllViews();
        for (ShareItem item : shareItems) {
            // Inflating with a parent attaches the row to shareItemsGroup and returns the parent,
            // so the new row is read back as the last child.
            inflate(getContext(), R.layout.share_item, shareItemsGroup);
            View itemView = shareItemsGroup.getChildAt(shareItemsGroup.getChildCount() - 1);
            ((TextView) itemView.findViewById(R.id.app_name)).setText(item.nameRes);
            ((ImageView) itemView.findViewById(R.id.app_icon)).setImageResource(item.iconRes);
            itemView.setTag(item);
            itemView.setOnClickListener(itemClickListener);
        }
        inflate(getContext(), R.layout.share_item, shareItemsGroup); // more selection
        View itemView = shareItemsGroup.getChildAt(shareItemsGroup.getChildCount() - 1);
        ((TextView) itemView.findViewById(R.id.app_name)).setText(R.string.app_more);
        ((ImageView) itemView.findViewById(R.id.app_icon)).setImageResource(R.mipmap.share_more);
        itemView.setOnClickListener(itemClickListener);


        // Tapping the panel background or the arrow dismisses it without sharing.
        setOnClickListener(v -> slideOut());
        findViewById(R.id.arrow_down).setOnClickListener(v -> slideOut());
    }

    /**
     * Reads the arrays stored by shareForResult, so it expects a prior accepted call with at least
     * one Uri.
     */
    private void shareTo(ShareItem shareItem) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 授权, 可以让其他 app 读取 Uri 指定的资源

        // Several Uris go as one multiple-send intent, with the MIME type picked by majority.
        if (imageUris.length > 1) {
            ArrayList<Uri> uris = new ArrayList<>();
            int videoCount = 0;
            int imageCount = 0;
            for (int i = 0; i < imageUris.length; i++) {
                uris.add(imageUris[i]);

                // types 1 and 3 are images, type 2 is a video
                if (mediaTypes[i] == 1 || mediaTypes[i] == 3) {
                    imageCount++;
                }

                if (mediaTypes[i] == 2) {
                    videoCount++;
                }
            }
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.setType(videoCount > imageCount ? "video/*" : "image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            Logger.d(TAG, "shared Uris --> " + uris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(mediaTypes[0] == 2 ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUris[0]);
            Logger.d(TAG, "shared Uri --> " + imageUris[0]);
        }

        if (shareItem != null) {
            // setPackage limits the chooser to that app's activities.
            intent.setPackage(shareItem.packageName);
            // Only four targets have an event here; the second entry of SHARE_TARGETS matches no
            // branch and logs nothing.
            if (shareItem.getNameRes() == R.string.app_wechat) {
                EventLogger.log("editing_click_share_succeed", "type", "wechat");
            } else if (shareItem.getNameRes() == R.string.app_qq) {
                EventLogger.log("editing_click_share_succeed", "type", "qq");
            } else if (shareItem.getNameRes() == R.string.app_facebook) {
                EventLogger.log("editing_click_share_succeed", "type", "facebook");
            } else if (shareItem.getNameRes() == R.string.app_messenger) {
                EventLogger.log("editing_click_share_succeed", "type", "messenger");
            }
        } else {
            // A null item comes from the catch-all row or from the no-target case in
            // shareForResult.
            EventLogger.log("editing_click_share_succeed", "type", "more");
        }

        // The result reaches the host Activity's onActivityResult only on this path; otherwise the
        // request code is not used.
        if (requestCode >= 0 && getContext() instanceof Activity) {
            ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, getResources().getText(R.string.share_to)), requestCode);
        } else {
            getContext().startActivity(Intent.createChooser(intent, getResources().getText(R.string.share_to)));
        }
    }

    public void slideIn() {
        // Visibility is set before the animation so the entering panel is drawn.
        setVisibility(VISIBLE);
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_up);
        startAnimation(slideIn);
    }

    /**
     * Set in onAnimationStart and cleared in onAnimationEnd, so slideOut ignores calls while an
     * exit animation is running.
     */
    boolean animating = false;

    public void slideOut() {
        if (animating) {
            return;
        }
        Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
        slideOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding only at the end keeps the panel drawn while it slides out.
                setVisibility(GONE);
                animating = false;
            }
        });
        startAnimation(slideOut);
    }

    /**
     * One target: label string resource, icon resource and the package the intent is limited to.
     * The enclosing view reads the fields directly.
     */
    public static class ShareItem {
        private int nameRes;
        private int iconRes;
        private String packageName;

        ShareItem(int nameRes, int iconRes, String packageName) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.packageName = packageName;
        }

        public int getNameRes() {
            return nameRes;
        }
    }
}
