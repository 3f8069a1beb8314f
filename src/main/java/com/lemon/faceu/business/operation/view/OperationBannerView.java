/*
 * Shows a dismissible operation banner image and routes its actions to deeplinks or share targets.
 * loadBanner stores the item and a weak reference to the activity, then loads the image through
 * ImageCache, and the result goes to the optional BannerCallback. Clicking the image or the close
 * button notifies the callback and reports an event, and onActionClick later dispatches on the
 * item's action type. Every action and every click report reads the stored item, so loadBanner
 * must run before any of them.
 */
package com.lemon.faceu.business.operation.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lemon.faceu.business.operation.item.OperationItem;
import com.lemon.faceu.core.deeplink.DeeplinkRouter;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.facade.R;
import com.lm.components.imagecache.ImageCache;
import com.lm.share.ShareDialogHelper;
import com.lm.share.ShareHelper;
import com.lm.share.ShareInfo;
import com.lm.share.pojo.ShareAppType;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class OperationBannerView extends FrameLayout {

    private ImageView imageView;
    private BannerCallback callback;
    private OperationItem item;
    /**
     * Held weakly so the banner does not keep the activity alive, which is why each action first
     * checks that it is still present.
     */
    private WeakReference<Activity> activityRef;

    public OperationBannerView(@NonNull Context context) {
        this(context, null);
    }

    public OperationBannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OperationBannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Attaches the layout to this view, then wires the image to the save listener and the close
     * button to the cancel listener. Those listener fields are already set here because field
     * initialisers run before the constructor body.
     */
    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_banner_op_view, this);
        imageView = (ImageView) view.findViewById(R.id.iv_content);
        imageView.setOnClickListener(saveClickListener);

        final AppCompatButton closeButton = (AppCompatButton)view.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(cancelClickListener);
    }

    public void loadBanner(Activity activity, OperationItem item) {
        this.item = item;
        activityRef = new WeakReference<>(activity);
        ImageCache.ImageLoadListener listener = new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(@NotNull String s, @NotNull Bitmap bitmap) {
                // Shows an immutable ARGB_8888 copy instead of the loaded bitmap object itself.
                OperationBannerView.this.imageView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));

                // The show event is reported only when a callback is set.
                if (callback != null) {
                    callback.onShown();
                    reportClick("show_save_page_banner");
                }
            }

            @Override
            public void onFailed() {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        };
        // The image is requested at the image view's current width and height.
        ImageCache.INSTANCE.loadStringSized(getContext(), this.item.getImageUrl(), listener, imageView.getWidth(), imageView.getHeight());
    }


    public void setBannerCallback(BannerCallback callback) {
        this.callback = callback;
    }

    View.OnClickListener saveClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onSaveClick();
            }
            reportClick("click_save_page_banner");
        }
    };

    View.OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            hide();
            if (callback != null) {
                callback.onCancelClick();
            }
            reportClick("click_save_page_banner_cancel");
        }
    };

    private void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Action type 0 opens the deeplink and 4 opens it for a result. Types 1, 2 and 3 share to the
     * share_weibo, share_wx_moments and share_qzone targets, and any other value reaches
     * shareByActionType and does nothing.
     */
    public void onActionClick(String path) {
        if (item.actionType == 0) {
            openDeeplink();
        } else if (item.actionType == 4) {
            openDeeplinkForResult();
        } else {
            shareByActionType(path);
        }
    }

    /**
     * Opens the item's thumb URL as a deeplink. It does nothing if the activity is gone or the URL
     * is empty.
     */
    private void openDeeplink() {
        if (activityRef == null || activityRef.get() == null || TextUtils.isEmpty(item.getThumbUrl())) {
            return;
        }

        DeeplinkRouter.open(activityRef.get(), item.getThumbUrl());
    }

    private void openDeeplinkForResult() {
        if (activityRef == null || activityRef.get() == null || TextUtils.isEmpty(item.getThumbUrl())) {
            return;
        }

        // Without a callback the page is opened with request code 0.
        int requestCode = (callback == null) ? 0 : callback.getDeeplinkRequestCode();
        DeeplinkRouter.openPage(activityRef.get(), item.getThumbUrl(), requestCode);
    }

    private void shareByActionType(final String path) {
        switch (item.actionType) {
            case 1:
                share("share_weibo", path);
                break;
            case 2:
                share("share_wx_moments", path);
                break;
            case 3:
                share("share_qzone", path);
                break;
        }
    }

    /**
     * Needs a non-empty file path and a live activity. When the share dialog reports a choice, it
     * builds a ShareInfo from the file path and the item's share text, sends it for the chosen
     * type, and reports success under the original where key.
     */
    private void share(final String where, final String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        ShareAppType shareTarget = ShareAppType.getShareAppTypeBySharePlatform(where);
        ShareDialogHelper.share(activityRef.get(), shareTarget, new ShareDialogHelper.ShareActionCallback() {
            @Override
            public void onShare(ShareAppType type) {
                ShareInfo shareInfo = new ShareInfo();
                shareInfo.filePath = filePath;
                shareInfo.title = item.shareText;
                shareInfo.mediaType = 0;

                ShareHelper.shareRequest(activityRef.get(), shareInfo, type);
                reportShareSucceed(where);
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * Sends the event with the item's local path as project, or an empty string if that path is
     * null. For action type 0 only, it also adds the item's thumb URL.
     */
    private void reportClick(String eventName) {
        Map<String, String> params = new HashMap<>();
        params.put("project", (item.getLocalPath() == null) ? "" : item.getLocalPath());
        if (item.actionType == 0) {
            params.put("url", item.getThumbUrl());
        }

        ReportManager.getInstance().reportEvent(eventName, params, StatsPltf.TOUTIAO);
    }

    /**
     * Only the three known share keys pass through unchanged; any other key is reported with an
     * empty share_where.
     */
    private void reportShareSucceed(String shareWhere) {
        String sharePlatform = "";
        if (shareWhere.equals("share_wx_moments")) {
            sharePlatform = "share_wx_moments";
        } else if (shareWhere.equals("share_qzone")) {
            sharePlatform = "share_qzone";
        } else if (shareWhere.equals("share_weibo")) {
            sharePlatform = "share_weibo";
        }

        Map<String, String> params = new HashMap<>();
        params.put("project", (item.getLocalPath() == null) ? "" : item.getLocalPath());
        params.put("share_where", sharePlatform);

        ReportManager.getInstance().reportEvent("save_page_banner_share_succeed", params, StatsPltf.TOUTIAO);
    }

    /**
     * Implemented by the banner's host to learn about load results and clicks, and to supply the
     * request code used for action type 4.
     */
    public interface BannerCallback {
        void onShown();

        void onLoadFailed();

        void onSaveClick();

        void onCancelClick();

        int getDeeplinkRequestCode();
    }

}
