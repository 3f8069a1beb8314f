/*
 * Decides whether to show, and then shows, a one-time hint above a view telling the user to
 * long-press to collect a filter. shouldShowCollectionTip needs three things: the stored tip flag
 * is still 1, the bundle reports a save or share, and the filter found under the "filter" category
 * id has no collection time. showCollectionTip clears that flag, so the hint appears at most once
 * until the flag is set back. It keeps the popup in a static field so that dismissCollectionTip
 * can close it later.
 */
package com.lemon.faceu.filter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.filter.db.FilterStorageV2;
import com.lemon.faceu.libfilter.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.DialogTipsTextView;
import com.lm.components.utils.DimenUtils;

import java.util.HashMap;

public class FilterCollectionGuideHelper {
    /**
     * Holds only the most recently shown popup. Showing again replaces the reference without
     * dismissing the earlier one.
     */
    private static PopupWindow collectionPopup;
    public static boolean shouldShowCollectionTip(Bundle bundle) {
        // An unset key reads as 1, so on a fresh install the tip is allowed.
        int guideCnt = KVSysConfigStorage.getInstance().getInt("sys_need_show_filter_collection_tip", 1);
        boolean needShowGuide = guideCnt == 1;

        boolean hasBehavior = false;
        if (bundle != null && (bundle.getBoolean("has_save_behavior", false)
                ||bundle.getBoolean("has_share_behavior", false))) {
            hasBehavior = true;
        }

        HashMap<String, Long> categoryIds = FilterDataManager.getInstance().getCategoryIds(true);
        boolean hasCollected = false;
        // The null check comes before unboxing, because unboxing a missing entry would throw a
        // NullPointerException.
        if (categoryIds != null && categoryIds.get("filter") != null) {
            long filterId = categoryIds.get("filter");
            FilterInfo filterInfo = FilterStorageV2.getInstance().getFilterById(filterId);
            if (filterInfo != null && filterInfo.getCollectionTime() > 0) {
                hasCollected = true;
            }
        }

        if (!needShowGuide || !hasBehavior || hasCollected) {
            return false;
        }

        return true;
    }

    public static void showCollectionTip(Context context, View managerView) {
        if (context == null) {
            return;
        }
        Logger2.i("FilterCollectionGuideHe", "show collection tip");
        // The flag is cleared before the popup is built, so a failure later in this method still
        // stops the tip from showing again.
        KVSysConfigStorage.getInstance().setInt("sys_need_show_filter_collection_tip", 0);
        DialogTipsTextView collectionTip = new DialogTipsTextView(context);
        collectionTip.setText(context.getString(R.string.str_long_click_to_collection));
        collectionTip.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        collectionTip.setTextColor(0xFFFFFFFF);
        int padding = DimenUtils.dpToPx(8);
        collectionTip.setPadding(padding, padding, padding, padding);

        collectionPopup = new PopupWindow(collectionTip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A transparent background with outside-touch enabled lets the popup be dismissed by
        // touches outside it. Because it is not touchable, touches on the popup itself pass
        // through to the window below.
        collectionPopup.setBackgroundDrawable(new ColorDrawable(0));
        collectionPopup.setOutsideTouchable(true);
        collectionPopup.setTouchable(false);
        collectionPopup.setAnimationStyle(R.style.anim_pop_show);
        // The negative y offset lifts the popup above the anchor, by its height plus 40dp. xOff
        // centres a 72dp-wide area on the anchor: with 72dp equal to 144px and an anchor width of
        // 100px, xOff is 22, so the popup starts 22px to the left of the anchor.
        int yOffset = managerView.getMeasuredHeight() + DimenUtils.dpToPx(40);
        int xOff = (DimenUtils.dpToPx(72) - managerView.getMeasuredWidth()) / 2;
        collectionPopup.showAsDropDown(managerView, -xOff, -yOffset);

        //记录引导已经显示
        KVSysConfigStorage.getInstance().setInt("sys_filter_collection_guide_showed", 1);
    }

    public static void dismissCollectionTip() {
        if (collectionPopup != null && collectionPopup.isShowing()) {
            collectionPopup.dismiss();
        }
    }
}
