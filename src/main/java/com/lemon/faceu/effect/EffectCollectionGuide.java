/*
 * Shows a one-time bubble above a sticker's view that tells the user to long-press it to collect
 * it, once stickers have been used often enough. onEffectUsed counts uses in KVSysConfigStorage.
 * From the second use on, it schedules a check 300 ms later on the main thread. Views are cached
 * weakly per effect id, and setGuideEffectId picks which id that check looks up. The bubble
 * appears only if that view is still alive and the guide is not suspended; a persisted flag then
 * stops both the guide and further view registration.
 */
package com.lemon.faceu.effect;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.uimodule.view.DialogTipsTextView;
import com.lm.components.utils.DimenUtils;

import java.lang.ref.WeakReference;

/**
 * 贴纸收藏引导，贴纸使用次数足够时显示气泡引导.
 */

public class EffectCollectionGuide {
    private static final String TAG = "b";

    private boolean guideEnabled = true;
    private long lastEffectId;
    private long guideEffectId;
    private WeakReference<PopupWindow> guidePopup;
    /**
     * Weak references let cached item views be collected, and an entry whose view was collected
     * counts as absent; 20 is only the initial capacity.
     */
    private LongSparseArray<WeakReference<View>> viewCache = new LongSparseArray<>(20);
    /**
     * Bound to the main looper, so the delayed lookup and the popup always run on the UI thread.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private View mTargetView;

    private EffectCollectionGuide() {

    }

    private static class SingletonHolder {
        private static EffectCollectionGuide instance = new EffectCollectionGuide();
    }

    /**
     * 获取一个单例
     */
    public static EffectCollectionGuide getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 被使用了几次，当够次数时，结合参数展示引导
     */
    public void onEffectUsed(Context context, boolean showGuide) {
        // Example: a stored 0 gives times 1, which is saved. A stored 1 gives times 2, which shows
        // the guide and is not saved, so every later call also computes 2 until the shown flag
        // stops the guide.
        int times = KVSysConfigStorage.getInstance().getInt("sys_use_effect_times", 0) + 1;
        if (times >= 2) {
            /* 显示引导 */
            if (showGuide) {
                getInstance().showGuideDelayed(context);
            }
        } else {
            KVSysConfigStorage.getInstance().setInt("sys_use_effect_times", times);
        }

    }

    /**
     * 延迟显示贴纸收藏新引导
     */
    private void showGuideDelayed(final Context context) {
        // The shown flag is checked when posting, not when the runnable runs, so several checks
        // can be queued; showGuidePopup returns early while an earlier bubble is still reachable.
        if (isGuideNotShown()) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View targetView = null;
                    if (viewCache != null && viewCache.size() > 0) {
                        // guideEffectId stays 0 until setGuideEffectId is called, and it is read
                        // when the runnable runs, not when it was posted.
                        WeakReference<View> targetViewWr = viewCache.get(guideEffectId);
                        if (targetViewWr != null && targetViewWr.get() != null) {
                            targetView = targetViewWr.get();
                        }
                    }
                    // guideEnabled is read at run time, so suspendGuide within the 300 ms delay
                    // cancels this attempt without marking the guide shown.
                    if (targetView != null && guideEnabled) {
                        showGuidePopup(context, targetView);
                        // Marked shown only when an anchor was found and the guide is not
                        // suspended; otherwise it stays eligible for the next use.
                        KVSysConfigStorage.getInstance().setInt("sys_effect_collection_new_guide_showed", 1);
                        Logger2.d(TAG, "yes, find view to show");
                    }

                }
            }, 300);
        }

    }

    /**
     * 缓存 view
     */
    public void registerCollectionView(long effectId, View view) {
        // Registration stops once the guide has been shown or while it is suspended; registering
        // the same id again replaces the earlier view.
        if (!isGuideNotShown() || !guideEnabled || view == null) {
            return;
        }
        viewCache.put(effectId, new WeakReference<View>(view));
    }

    /**
     * 反注册 view
     */
    public void unregisterCollectionView(long effectId) {
        // While suspended, removals are skipped, so entries registered earlier stay cached until
        // their views are collected or they are removed after resumeGuide.
        if (!guideEnabled) {
            return;
        }
        if (viewCache != null && viewCache.size() > 0) {
            viewCache.remove(effectId);
        }
    }

    /**
     * 设置最后一个贴纸 id
     */
    public void setLastEffectId(long effectId) {
        this.lastEffectId = effectId;
    }

    /**
     * 记录引导贴纸
     */
    public void setGuideEffectId(long effectId) {
        this.guideEffectId = effectId;
    }

    /**
     * 关闭引导弹窗
     */
    public void dismissGuide() {
        // The popup is held only weakly; if it was never shown or has been collected, there is
        // nothing to dismiss.
        if (guidePopup == null) {
            return;
        }

        PopupWindow popupWindow = guidePopup.get();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 暂停引导显示
     */
    public void suspendGuide() {
        // Cleared before dismissing, so a pending delayed check also sees the suspension.
        guideEnabled = false;

        dismissGuide();
    }

    /**
     * 恢复引导显示
     */
    public void resumeGuide() {
        guideEnabled = true;
    }

    /**
     * 是否第一次展示引导
     *
     * @return true - 第一次 false - 再次
     */
    private boolean isGuideNotShown() {
        return KVSysConfigStorage.getInstance().getInt("sys_effect_collection_new_guide_showed", 0) == 0;
    }

    /**
     * 弹出气泡
     */
    private void showGuidePopup(Context context, View targetView) {
        if (context == null) {
            return;
        }

        if (guidePopup != null && guidePopup.get() != null) {
            return;
        }

        mTargetView = targetView;
        DialogTipsTextView tips = new DialogTipsTextView(context);
        tips.setText(context.getString(R.string.str_long_click_to_collection));
        tips.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tips.setTextColor(0xFFFFFFFF);
        int padding8 = DimenUtils.dpToPx(8);
        tips.setPadding(padding8, padding8, padding8, padding8);

        // The last argument makes the popup focusable, and it is sized to wrap the tip text;
        // setTouchable(false) below keeps the bubble itself from taking touches.
        PopupWindow guidePopup = new PopupWindow(tips, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        guidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        guidePopup.setOutsideTouchable(true);
        guidePopup.setTouchable(false);
        guidePopup.setAnimationStyle(R.style.anim_pop_show);

        // 显示弹出 UI
        int measureHeight = mTargetView.getMeasuredHeight();
        // showAsDropDown places the popup under the anchor's bottom-left corner, so moving it up
        // by the anchor height plus 50 dp puts it above the anchor. For a 60 px anchor at 3x
        // density: -(60 + 150) = -210.
        int yOffset = -(measureHeight + DimenUtils.dpToPx(50));
        // Treats the bubble as 72 dp wide and centres it over the anchor. At 3x density with a 120
        // px anchor: (216 - 120) / 2 = 48, passed as -48 to shift the bubble left.
        int xOffset = (DimenUtils.dpToPx(72) - mTargetView.getMeasuredWidth()) / 2;
        guidePopup.showAsDropDown(mTargetView, -xOffset, yOffset);
        // mTargetView holds the anchor only for the length of this call.
        mTargetView = null;

        // Kept weakly; once the bubble is collected, dismissGuide does nothing and a new bubble
        // may be created.
        this.guidePopup = new WeakReference<PopupWindow>(guidePopup);
    }
}
