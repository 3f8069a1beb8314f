/*
 * Shows a vertical panel with a list of recommended effects and a tab button that suggests a
 * double- or multi-face effect group. updateRecommend refreshes the list, syncs its visibility,
 * tries to show the tab, and then decides whether this whole view is shown, partly hidden or fully
 * hidden. setRecommendCount stores the count that picks the tab and posts a tab attempt to the
 * main thread. Showing the tab sets the static recommendShown flag and recommendShowing, and
 * schedules hideRunnable for 10 s; that runnable or a tab click clears recommendShowing and hides
 * the view when the list is empty too. Tab exposures and clicks go to ReportManager, and effect id
 * -413 suppresses the tab and hides the view.
 */
package com.lemon.faceu.effect.panel.recommend;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.uimodule.fragment.FuFragment;
import com.lm.components.utils.DimenUtils;

import java.util.HashMap;

/**
 * Hosts the EffectRecommendView together with a tab button recommending double or multi face effects.
 */
public class MultiEffectRecommendView extends LinearLayout {

    private static final String TAG = MultiEffectRecommendView.class.getSimpleName();

    public interface RecommendClickListener {
        void onRecommendClick(long groupId);
    }

    /**
     * Main-looper handler used to post and remove hideRunnable and to run the tab attempt from
     * setRecommendCount.
     */
    private Handler mUiHandler;
    /**
     * Set in init to 40 dp in pixels; the tab animations slide the list by half of it.
     */
    private int slideDistance;
    private String recTabName = "";     // double/multi

    EffectRecommendView recommendView;

    /**
     * Effect id stored when the tab appears, sent as source_id in both reports.
     */
    private long sourceId = 0;
    private int recommendCount;         // 2 selects the double tab, more the multi tab
    private static boolean recommendShown;      // The tab is shown at most once per process
    private boolean recommendShowing;           // The tab is currently shown
    private RecommendClickListener recommendClickListener;

    private Animation showAnim;
    private Animation hideAnim;

    AnimButton tabButton;

    // Hides the tab 10 s after it was shown
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (tabButton == null || getContext() == null) {
                return;
            }
            // The flag is cleared before hideRecommendIfIdle so the idle check sees the tab as
            // gone; the tab-out animation runs only when the list is shown, since it slides the
            // list.
            recommendShowing = false;
            tabButton.setVisibility(GONE);
            if (recommendView.isRecommendShown()) {
                animateTabOut();
            }
            hideRecommendIfIdle();
            recTabName = "";
        }
    };

    View.OnClickListener doubleFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabButton.setVisibility(GONE);
            if (recommendView.isRecommendShown()) {
                animateTabOut();
            }

            recommendShowing = false;
            // Removing the pending hide keeps hideRunnable from running again after the click has
            // already hidden the tab.
            mUiHandler.removeCallbacks(hideRunnable);
            hideRecommendIfIdle();

            if (recommendClickListener != null) {
                // The group id comes from the config key with 34 as default; the multi listener
                // below differs only in its key and default.
                recommendClickListener.onRecommendClick(
                        KVSysConfigStorage.getInstance().getLong("sys_double_face_effect_group_id", 34L));
            }
            // Reported before recTabName is cleared, so the event still carries the tab name.
            reportTabClick();
            recTabName = "";
        }
    };

    View.OnClickListener multiFaceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tabButton.setVisibility(GONE);
            if (recommendView.isRecommendShown()) {
                animateTabOut();
            }

            recommendShowing = false;
            mUiHandler.removeCallbacks(hideRunnable);
            hideRecommendIfIdle();
            if (recommendClickListener != null) {
                recommendClickListener.onRecommendClick(
                        KVSysConfigStorage.getInstance().getLong("sys_multi_face_effect_group_id", 1000020L));
            }
            reportTabClick();
            recTabName = "";
        }
    };

    /**
     * While true, showRecommendTab keeps the button GONE but still sets the shown flags and
     * schedules the hide.
     */
    private boolean musicEffectSticker = false;

    public MultiEffectRecommendView(@NonNull Context context) {
        this(context, null);
    }

    public MultiEffectRecommendView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiEffectRecommendView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setVerticalGravity(Gravity.CENTER_VERTICAL);
        mUiHandler = new Handler(Looper.getMainLooper());

        // Each animation is a single 250 ms instance reused by every show and hide, which is why
        // hideRecommend resets the hide listener each time.
        hideAnim = AnimationUtils.loadAnimation(AppSettings.getInstance().getContext(), R.anim.anim_right_out);
        hideAnim.setDuration(250);
        showAnim = AnimationUtils.loadAnimation(AppSettings.getInstance().getContext(), R.anim.anim_right_in);
        showAnim.setDuration(250);

        init(context);
    }

    void init(Context context) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View v = inflate.inflate(R.layout.layout_multi_rec_effect_view, this);
        recommendView = (EffectRecommendView) v.findViewById(R.id.effect_recommend_view);
        tabButton = (AnimButton) v.findViewById(R.id.btn_rec_tab);
        tabButton.setScaleSize(1.1f);
        slideDistance = DimenUtils.dpToPx(40.0F);
    }

    public void setFragment(FuFragment fragment) {
        recommendView.setFragment(fragment);
    }

    /**
     * Refreshes the recommendations for the selected effect and updates the visibility of the
     * recommendation list, the tab and this view.
     *
     * @param effectSid    selected effect id, -413 hides this view
     * @param strictUpdate passed on when refreshing the recommendations
     * @param tabAllowed   whether the tab and this view may be shown
     * @param groupId      group of the selected effect
     */
    public void updateRecommend(long effectSid, boolean strictUpdate, boolean tabAllowed, long groupId) {
        // Refresh recommendations for the selected effect
        recommendView.refreshRecommendations(effectSid, strictUpdate);

        // The list is refreshed before this check, so even the -413 id updates its content.
        if (effectSid == -413) {
            hideRecommend(true);
            return;
        }

        // Adjust visibility of real recommendation view
        if (recommendView.isRecommendShown()) {
            if (recommendView.getVisibility() != VISIBLE) {
                // The list got items while hidden; it fades in, with the tab sliding, only if the
                // tab is showing.
                recommendView.setVisibility(VISIBLE);

                if (recommendShowing) {
                    animateViewIn();
                }
            }
        } else if (recommendShowing && recommendView.getVisibility() == VISIBLE) {
            // The list became empty while the tab shows, so the list fades out and the tab slides
            // back into place.
            recommendView.setVisibility(GONE);
            animateViewOut();
        }

        // The tab is tried after the list is synced so animateTabIn sees the current list state.
        showRecommendTab(tabAllowed, effectSid, groupId);

        // No list and no tab hides the view and clears the list after the animation; otherwise
        // tabAllowed shows the view, and without it the view hides but keeps the items.
        if (!recommendView.isRecommendShown() && !recommendShowing) {
            hideRecommend(true);
        } else if (tabAllowed) {
            showRecommend();
        } else {
            hideRecommend(false);
        }
    }

    /**
     * Stores the count and, if allowed, shows the recommendation tab.
     *
     * @param countHint        2 selects the double tab, more the multi tab; below 2 nothing is shown
     * @param effectPanelShown whether the tab may be shown
     */
    public void setRecommendCount(int countHint, boolean effectPanelShown, long effectId, long groupId) {
        // The count is stored even on early return, and later showRecommendTab calls from
        // updateRecommend or showRecommendIfValid use it.
        recommendCount = countHint;

        if (recommendCount < 2 || recommendShown || !effectPanelShown || effectId == -413) {
            return;
        }
        // The guards in showRecommendTab are checked again when this runs, so a tab shown in the
        // meantime blocks a second one.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tabButton == null) {
                    return;
                }

                showRecommendTab(true, effectId, groupId);
                // recommendShowing is true here only if the tab was just shown or was already
                // showing.
                if (recommendShowing) {
                    showRecommend();
                }
            }
        });
    }

    private void forceShowRecommend(long effectId, long groupId) {
        showRecommendTab(true, effectId, groupId);
    }

    public void setRecommendClickCallBack(RecommendClickListener listener) {
        recommendClickListener = listener;
    }

    private void showRecommendTab(boolean visibile, long effectId, long groupId) {
        // Any failing guard ends here: not allowed, already shown in this process, showing now,
        // count below 2, or id -413. Because recommendShown is set on the first pass, hideRunnable
        // is posted from here at most once per process.
        if (!visibile || recommendShown || recommendShowing || recommendCount < 2 || effectId == -413) {
            return;
        }
        // Skip when the current group is the one to be recommended
        if (recommendCount == 2
                && groupId == KVSysConfigStorage.getInstance().getLong("sys_double_face_effect_group_id", 34L)) {
            // Count 2 with groupId equal to the double group (default 34) shows nothing, since the
            // tab would open the current group; the multi case works the same with its own key.
            return;
        }
        if (recommendCount > 2
                && groupId == KVSysConfigStorage.getInstance().getLong("sys_multi_face_effect_group_id", 1000020L)) {
            return;
        }

        // Count 2 picks the double tab and any larger count the multi tab; recTabName carries the
        // choice into the reports.
        if (recommendCount == 2) {
            tabButton.setOnClickListener(doubleFaceClickListener);
            tabButton.setBackgroundResource(R.drawable.ic_rec_double_effect);
            recTabName = "double";
        } else if (recommendCount > 2) {
            tabButton.setOnClickListener(multiFaceClickListener);
            tabButton.setBackgroundResource(R.drawable.ic_rec_multi_effect);
            recTabName = "multi";
        }

        // With a music sticker the button stays hidden, yet the flags below are still set, so the
        // once-per-process showing is spent without the tab appearing.
        if (!musicEffectSticker) {
            tabButton.setVisibility(VISIBLE);
        } else {
            tabButton.setVisibility(GONE);
        }
        if (recommendView.isRecommendShown()) {
            animateTabIn();
        }

        // Cause showing once
        recommendShown = true;
        recommendShowing = true;
        sourceId = effectId;

        // Exposure. While this view is hidden and the list is empty, showRecommend reports it.
        if (getVisibility() == VISIBLE || recommendView.isRecommendShown()) {
            reportShowSticker();
        }

        // After 10 s hideRunnable hides the tab unless a click removed it first.
        mUiHandler.postDelayed(hideRunnable, 10000);
    }

    private void hideRecommendIfIdle() {
        if (recommendView == null) {
            return;
        }
        if (!recommendView.isRecommendShown() && !recommendShowing) {
            hideRecommend(true);
        }
    }

    public void hideRecommend(boolean hiddenCompletely) {
        // Nothing happens when the view is already not VISIBLE.
        if (getVisibility() == VISIBLE) {
            // The shared animation may still hold the clearing listener from an earlier complete
            // hide, so it is reset before a partial hide could trigger it.
            hideAnim.setAnimationListener(null);
            this.startAnimation(hideAnim);
            this.setVisibility(GONE);

            if (hiddenCompletely) {
                // Only a complete hide clears the list's items and hides the list, once the hide
                // animation ends.
                hideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (recommendView != null) {
                            recommendView.clearItems();
                            recommendView.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }
    }

    private void showRecommend() {
        // An already visible view gets no animation and no report, so each report below marks a
        // change from hidden to shown.
        if (getVisibility() == VISIBLE) {
            return;
        }

        startAnimation(showAnim);
        setVisibility(VISIBLE);

        // A list with items reports its own show with the tab name; with no items but the tab
        // showing, the sticker exposure skipped in showRecommendTab is sent here.
        if (recommendView.isRecommendShown()) {
            recommendView.reportRecommendShow(recTabName);
        } else if (recommendShowing) {
            reportShowSticker();
        }
    }

    public void showRecommendIfValid(long effectId, long groupId) {
        // Ids of zero or less and -413 are ignored.
        if (effectId <= 0 || effectId == -413) {
            return;
        }
        forceShowRecommend(effectId, groupId);

        // The view is shown only when it has something in it, either list items or the tab.
        if (recommendView.isRecommendShown() || recommendShowing) {
            showRecommend();
        }
    }

    @Nullable
    public EffectInfo findEffectInfo(long effectId) {
        // May return null, as the annotation allows, when the list holds no matching effect.
        return recommendView.pickRecommendEffect(effectId);
    }

    // Recommendation list slides down into place while the tab fades in
    private void animateTabIn() {
        // Animator during sliding
        TranslateAnimation tanim = new TranslateAnimation(0, 0, -slideDistance / 2, 0);
        // With slideDistance of 40 dp the list starts 20 dp above its place and slides down over
        // 200 ms, while the tab fades in from 100 ms to 200 ms.
        tanim.setDuration(200);
        recommendView.clearAnimation();
        recommendView.startAnimation(tanim);
        // Animator during alpha gradually fading in
        AlphaAnimation aanim = new AlphaAnimation(0, 1);
        aanim.setDuration(100);
        aanim.setStartOffset(100);
        tabButton.clearAnimation();
        tabButton.startAnimation(aanim);
    }

    // Recommendation list slides up into place while the tab fades out
    private void animateTabOut() {
        // Animator during sliding
        TranslateAnimation tanim = new TranslateAnimation(0, 0, slideDistance / 2, 0);
        tanim.setDuration(200);
        recommendView.clearAnimation();
        recommendView.startAnimation(tanim);
        // Animator during alpha gradually fading out
        AlphaAnimation aanim = new AlphaAnimation(1, 0);
        // The fade-out takes 150 ms with no start offset, so the tab is gone before the list
        // finishes sliding.
        aanim.setDuration(150);
        tabButton.clearAnimation();
        tabButton.startAnimation(aanim);
    }

    // Tab slides up into place while the recommendation list fades in
    private void animateViewIn() {
        // Animator during sliding
        TranslateAnimation tanim = new TranslateAnimation(
                0, 0, recommendView.getItemsHeight() / 2, 0);
        // The tab starts half the list items' height lower and slides up over 200 ms.
        tanim.setDuration(200);
        tabButton.clearAnimation();
        tabButton.startAnimation(tanim);
        // Animator during alpha gradually fading in
        AlphaAnimation aanim = new AlphaAnimation(0, 1);
        aanim.setDuration(100);
        aanim.setStartOffset(100);
        recommendView.clearAnimation();
        recommendView.startAnimation(aanim);
    }

    // Tab slides down into place while the recommendation list fades out
    private void animateViewOut() {
        // Animator during sliding
        TranslateAnimation tanim = new TranslateAnimation(
                0, 0, -recommendView.getItemsHeight() / 2, 0);
        // Mirror of animateViewIn: the tab starts half the items' height higher and slides down as
        // the list fades out.
        tanim.setDuration(200);
        tabButton.clearAnimation();
        tabButton.startAnimation(tanim);
        // Animator during alpha gradually fading out
        AlphaAnimation aanim = new AlphaAnimation(1, 0);
        aanim.setDuration(150);
        recommendView.clearAnimation();
        recommendView.startAnimation(aanim);
    }

    private void reportTabClick() {
        // Sent only to the TOUTIAO platform, with the tab name and the effect id stored when the
        // tab appeared.
        HashMap<String, Object> params = new HashMap<>();
        params.put("sticker_bag", "item_rec");
        params.put("rec_tab", recTabName);
        params.put("source_id", sourceId);
        ReportManager.getInstance().reportEvent("click_rec_tab",
                params,
                new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    public void reportShowSticker() {
        HashMap<String, Object> params = new HashMap<>();
        // The sticker fields are sent empty; sticker_bag, rec_tab and source_id carry the event's
        // content.
        params.put("stickers", "");
        params.put("sticker_id", "");
        params.put("sticker_bag", "item_rec");
        params.put("source_id", sourceId);
        params.put("rec_tab", recTabName);
        ReportManager.getInstance().reportEvent("show_sticker",
                params,
                new StatsPltf[]{StatsPltf.TOUTIAO});
    }

    public void setMusicEffectSticker(boolean musicEffect) {
        // Logged at error level on every call.
        Log.e(TAG, "isMusicEffectSticker: " + musicEffect);
        this.musicEffectSticker = musicEffect;

        // Hide the tab while a music effect sticker is in use
        if (this.musicEffectSticker && tabButton != null) {
            // Setting the flag back to false does not re-show the button; only a later
            // showRecommendTab makes it visible.
            tabButton.setVisibility(GONE);
        }
    }
}
