/*
 * Hosts the effect picker panel together with its bottom background, an adjust-bar container, a
 * guide tip and a music tip, and forwards calls to an EffectView and a FaceModelPanel controller.
 * initView inflates the layout and wires the controller, then replays any selection that arrived
 * earlier from saved instance state or from selectEffectWithGroup. showEffectBar plays the show
 * animation, while hideEffectBarAnimated plays a hide animation whose end listener hides this
 * layout, posts status events and collapses the bottom views. The camera ratio and target bar
 * height set the background height, and the margins of the adjust container and music tip follow
 * from it. Most public methods do nothing until initView has run.
 */
package com.lemon.faceu.effect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.events.EffectOrFilterBarShowEvent;
import com.lemon.faceu.common.events.ShowAdjustBarEvent;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.effect.panel.ui.EffectView;
import com.lemon.faceu.effect.panel.ui.EffectViewState;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lemon.faceu.uimodule.view.DialogTipsTextView;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DimenUtils;

public class EffectManagerLayout extends RelativeLayout {

    private Context mContext;

    private View rootView;
    private Animation showAnimation, hideAnimation;
    /**
     * True between showEffectBar and hideEffectBar, so the hide events and view collapse run once
     * per shown bar.
     */
    private boolean barShown;

    private EffectView effectView;
    private FrameLayout effectBottom;
    private Handler mUiHandler;
    private DialogTipsTextView cancelGuideTips;
    private View bottomBgView, bottomShaderView;
    private RelativeLayout adjustContainer;
    private FaceModelPanel bottomBarController;
    private TextView musicTips;
    /**
     * Height requested by the caller through setTargetBarHeight; it is compared against the fixed
     * bar height when sizing the background and placing the music tip.
     */
    private int targetBarHeight = 0;
    /**
     * Only ratios 1 and 2 give the bottom background a nonzero height.
     */
    private int cameraRatio = 0;
    /**
     * Set only when the hide animation starts, so it measures time since the last hide.
     */
    private long animStartTime = 0; // 动画开始时间
    private String mAdjustBarConfig;
    private FaceModelFilter faceModelFilter;
    private EffectViewState savedState;
    /**
     * Read only in initView, so enableEmptyFooter and disableEmptyFooter take effect only if
     * called before it.
     */
    private boolean emptyFooterSupported = false;
    private boolean textSticker;

    // 视图未初始化时暂存的选择, -1 表示无
    private long pendingEffectId = -1, pendingGroupId = -1;
    /**
     * Kept here so a scene set before initView is still passed to the EffectView when it is
     * created.
     */
    private int fromScene = 1;

    // 动画监听器
    Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
            animStartTime = SystemClock.uptimeMillis();
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {
            // The end of the hide animation hides the whole layout, reports the panel as closed
            // and then collapses the bar views through hideEffectBar.
            setVisibility(View.GONE);
            EffectPanelStatusEvent event = new EffectPanelStatusEvent();
            event.isShow = false;
            EventPoster.post(event);

            hideEffectBar();
        }
    };

    public EffectManagerLayout(Context context) {
        this(context, null);
    }

    public EffectManagerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EffectManagerLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * Must run before the setters below that use bottomBarController directly. Saved state is
     * replayed before the pending selection, so a selection queued through selectEffectWithGroup
     * overrides the restored one.
     */
    public void initView(FaceModelPanel.BizBarCallback callback, FaceModelPanel.TextEditorListener listener) {
        mUiHandler = new Handler(Looper.getMainLooper());
        rootView = inflate(mContext, R.layout.fragment_effect_button, this);
        showAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_choosed_show);
        showAnimation.setDuration(200);
        showAnimation.setInterpolator(Interpolators.easeOut());
        hideAnimation = AnimationUtils.loadAnimation(mContext, R.anim.anim_choosed_hide);
        hideAnimation.setDuration(200);
        hideAnimation.setInterpolator(Interpolators.easeIn());
        // Only the hide animation carries the listener, so finishing a show animation neither
        // hides the layout nor posts events.
        hideAnimation.setAnimationListener(animationListener);
        mUiHandler = new Handler(Looper.getMainLooper());
        bottomBgView = rootView.findViewById(R.id.effect_bottom_bg_view);
        bottomShaderView = rootView.findViewById(R.id.effect_bottom_shader_view);
        effectBottom = rootView.findViewById(R.id.rl_effect_bottom);
        effectView = rootView.findViewById(R.id.ev_container);
        effectView.setEmptyFooterSupported(this.emptyFooterSupported);
        effectView.setFromScene(fromScene);
        adjustContainer = (RelativeLayout) rootView.findViewById(R.id.rl_adjust_container);
        bottomBarController = new FaceModelPanel(rootView);
        cancelGuideTips = rootView.findViewById(R.id.iv_cancel_effect_guide_tips);
        musicTips = rootView.findViewById(R.id.tv_music_tips);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            musicTips.setLetterSpacing(0.08f);
        }
        // Sizes the background from any camera ratio and target height already set, then installs
        // the callbacks on the new controller.
        updateBottomBarHeight();
        setBizBarCallback(callback);
        setOnTextEditorClickListener(listener);
        restoreSavedState();
        this.restorePendingSelection();
    }


    public void setLevelListener(EffectStateListener listener) {
        this.bottomBarController.setLevelListener(listener);
    }


    public void setTargetBarHeight(int barHeight) {
        this.targetBarHeight = barHeight;
    }


    /**
     * Places the adjust container 8 dp above whichever is taller, the fixed bar height or the
     * current background, unless CaptureSettings.isFlagCActive() forces the fixed bar height. At
     * density 3 the bar is 690 px, so a 569 px background gives a bottom margin of 690 + 24 = 714
     * px.
     */
    public void updateAdjustMargin() {
        if (adjustContainer == null)
            return;

        int barHeight = getBarHeight();
        int space = DimenUtils.dpToPx(8.0F);
        int height = 0;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomBgView.getLayoutParams();
        if (CaptureSettings.isFlagCActive() || layoutParams.height <= getBarHeight()) {
            height = barHeight;
        } else {
            height = layoutParams.height;
        }
        FrameLayout.LayoutParams adjustLayoutParams = (FrameLayout.LayoutParams) adjustContainer.getLayoutParams();
        adjustLayoutParams.bottomMargin = height + space;
        adjustContainer.setLayoutParams(adjustLayoutParams);
    }

    /**
     * For ratios 1 and 2 the height is just under the pager height when the target is smaller than
     * the pager. Otherwise it is the target when that exceeds the full bar height, and the bar
     * height in every other case. At density 3 a target of 300 px gives 570 - 3 / 2 = 569 px,
     * because of integer division. Any other ratio sets the height to 0.
     */
    private void updateBottomBarHeight() {

        if (bottomBgView == null)
            return;

        int targetBottomHeight = 0;

        switch (cameraRatio) {
            case 1:
            case 2:

                if (targetBarHeight < getViewPageHeight())
                    targetBottomHeight = getViewPageHeight() - DimenUtils.dpToPx(1.0F) / 2;
                else if (targetBarHeight > getBarHeight())
                    targetBottomHeight = targetBarHeight;
                else
                    targetBottomHeight = getBarHeight();

                break;

            default:
                break;
        }

        FrameLayout.LayoutParams bottomLayoutParams = (FrameLayout.LayoutParams) bottomBgView.getLayoutParams();
        int original = bottomLayoutParams.height;
        bottomLayoutParams.height = targetBottomHeight;
        bottomBgView.setLayoutParams(bottomLayoutParams);
        if (original != targetBottomHeight) {
            // The new height is applied at once, then the view is offset by the difference and
            // slid back to 0 over 200 ms. Going from 690 to 569 px starts the offset at -121.
            ValueAnimator anim = ValueAnimator.ofFloat(targetBottomHeight - original, 0.0f);
            anim.setTarget(bottomBgView);
            anim.setDuration(200).start();
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The listeners can fire after the views are gone, so they return early
                    // instead of touching a null view.
                    if (mContext == null || bottomBgView == null)
                        return;
                    float translateY = (float) animation.getAnimatedValue();
                    bottomBgView.setTranslationY(translateY);
                }
            });

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mContext == null || bottomBgView == null)
                        return;

                    // Forces the resting position so that no rounding offset is left after the
                    // last frame.
                    bottomBgView.setTranslationY(0.0f);
                }
            });
        }
    }

    /**
     * Scheduled by showEffectGuideTips and cancelled by hideEffectGuideTips; it fades the tip out
     * over 100 ms and marks it gone.
     */
    Runnable hideTipsRunnable = new Runnable() {

        @Override
        public void run() {
            Animation hideAnimation = AnimationUtils.loadAnimation(AppSettings.getInstance().getContext(), R.anim.fadeout);

            hideAnimation.setDuration(100L);
            if (cancelGuideTips != null) {
                cancelGuideTips.startAnimation(hideAnimation);
                cancelGuideTips.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Fixed sum of the 190 dp pager and the 40 dp bottom strip, for example 690 px at density 3.
     */
    public int getBarHeight() {
        return getViewPageHeight() + getBottomBarHeight();
    }

    int getBottomBarHeight() {
        return DimenUtils.dpToPx(40.0F);
    }

    int getViewPageHeight() {
        return DimenUtils.dpToPx(190.0F);
    }

    /**
     * The tip sits above the larger of the target height and the fixed bar height. When the adjust
     * panel is in use it also clears the panel height, less 4 dp; in simple mode it adds only 16
     * dp. An empty tip hides the view the same way that ifShow false does.
     */
    public void showMusicTips(boolean ifShow, String tips) {
        if (musicTips == null)
            return;

        if (ifShow && !TextUtils.isEmpty(tips)) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) musicTips.getLayoutParams();
            int height = targetBarHeight > getBarHeight() ? targetBarHeight : getBarHeight();
            if (!isSimpleBarMode()) {
                layoutParams.bottomMargin = height + bottomBarController.getBarHeight() - ViewUtils.dpToPx(4F);
                musicTips.setLayoutParams(layoutParams);
            } else {
                layoutParams.bottomMargin = height + ViewUtils.dpToPx(16F);
                musicTips.setLayoutParams(layoutParams);
            }

            musicTips.setText(tips);
            musicTips.setVisibility(View.VISIBLE);
        } else {
            musicTips.setVisibility(View.GONE);
        }
    }

    public void resetAdjustConfig() {
        textSticker = false;
        mAdjustBarConfig = null;
    }

    /**
     * Records the adjust config and text-sticker flag that isSimpleBarMode reads. It binds the
     * controller with the current filter's model name, or an empty name when no filter is set, and
     * then repositions the adjust container.
     */
    public void applyEffectInfo(EffectInfo info) {
        if (bottomBarController == null)
            return;

        mAdjustBarConfig = info.getAdjustBarConfig();
        textSticker = info.getTextSticker();
        String filterName = faceModelFilter != null ? faceModelFilter.getModelName() : "";
        bottomBarController.bind(info, filterName);

        updateAdjustMargin();
    }

    /**
     * The adjust-bar hide event and the view collapse run only while the bar is marked shown. The
     * filter-bar event is posted on every call.
     */
    private void hideEffectBar() {
        if (effectView != null && barShown) {

            ShowAdjustBarEvent event = new ShowAdjustBarEvent();
            event.isShow = false;
            // The barType field carries the bar height in pixels here.
            event.barType = getBarHeight();
            EventBus.getInstance().post(event);
            barShown = false;

            effectBottom.setVisibility(View.GONE);
            bottomBgView.setVisibility(View.GONE);
            bottomShaderView.setVisibility(View.GONE);
            hideEffectGuideTips();
        }
        EventBus.getInstance().post(new EffectOrFilterBarShowEvent(false, EffectOrFilterBarShowEvent.barShowCount));
    }

    public void resetAutoApplyEffect() {
        if (effectView == null)
            return;
        // The value -1 clears the id that EffectView would otherwise apply automatically.
        effectView.setAutoApplyEffectId(-1);
    }

    /**
     * Both the background height and the adjust margin depend on the ratio, so both are
     * recomputed.
     */
    public void setCameraRatio(int ratio) {
        cameraRatio = ratio;
        updateBottomBarHeight();
        updateAdjustMargin();
    }

    public void showEffectBar() {
        if (rootView != null) {
            effectBottom.setVisibility(View.VISIBLE);
            effectBottom.startAnimation(showAnimation);
            barShown = true;
            bottomBgView.setVisibility(View.VISIBLE);
            bottomShaderView.setVisibility(View.VISIBLE);
            // Lets the panel reload its content, if it needs to, each time the bar is shown.
            effectView.refreshIfNeeded();
        }
    }

    /**
     * Makes the bar views visible without the animation and without marking the bar as shown, so a
     * later hideEffectBar skips the collapse for it.
     */
    public void showBottomViews() {
        if (rootView != null) {
            effectBottom.setVisibility(View.VISIBLE);
            bottomBgView.setVisibility(View.VISIBLE);
            bottomShaderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A call within 500 ms of the last hide start is ignored, so rapid repeats do not restart the
     * animation. Because animStartTime begins at 0, the first call normally runs.
     */
    public void hideEffectBarAnimated() {
        if (rootView != null) {
            if (SystemClock.uptimeMillis() - animStartTime > 500L)
                effectBottom.startAnimation(hideAnimation);
        }
    }

    /**
     * Before initView the pair is queued and applied by restorePendingSelection. Only the latest
     * pair is kept.
     */
    public void selectEffectWithGroup(long effect, long group) {
        if (effectView != null) {
            effectView.selectTabAndEffect(group, effect);
        } else {
            this.pendingGroupId = group;
            this.pendingEffectId = effect;
        }
    }

    public void selectTab(long groupId) {
        if (effectView != null) {
            effectView.selectTab(groupId);
        }
    }

    public void selectEffectId(long effect) {
        if (effectView != null) {
            effectView.selectEffect(effect);
        }
    }

    public void selectEffectAt(Long tabId, int tabIndex) {
        if (effectView != null) {
            effectView.selectEffectAtIndex(tabId.longValue(), tabIndex);
        }
    }

    /**
     * Delegates to selectEffectById with the given id.
     */
    public void selectGroup(long effect) {
        if (effectView != null) {
            effectView.selectEffectById(effect);
        }
    }

    /**
     * Returns 0 when the panel is not inflated yet.
     */
    public long getSelectGroupId() {
        if (effectView != null) {
            return effectView.getSelectedTabId();
        } else {
            return 0;
        }
    }

    public View getEffectBottom() {
        return effectBottom;
    }

    /**
     * Returns without showing anything when the stored int entry is 1 or the stored version
     * matches the string entry. Otherwise the tip shows only while the bar is visible, hides
     * itself after 2.5 s, and sets the int entry to 1 so it is not shown again.
     */
    public void showEffectGuideTips() {
        final int status = KVSysConfigStorage.getInstance().getInt(56, 0);
        if (status == 1) {
            return;
        }

        String version = KVSysConfigStorage.getInstance().getString(37);
        if (AppSettings.getInstance().getStoredVersion().equals(version)) {
            return;
        }

        if (cancelGuideTips != null && effectBottom != null && effectBottom.getVisibility() == View.VISIBLE) {
            cancelGuideTips.setVisibility(View.VISIBLE);
            mUiHandler.postDelayed(hideTipsRunnable, 2500L);
            KVSysConfigStorage.getInstance().setInt(56, 1);
        }
    }

    /**
     * Removing the pending runnable keeps a delayed fade from running on a tip that is already
     * hidden.
     */
    private void hideEffectGuideTips() {
        if (cancelGuideTips != null) {
            cancelGuideTips.setVisibility(View.GONE);
            mUiHandler.removeCallbacks(hideTipsRunnable);
        }
    }

    public void reloadEffects() {
        if (effectView != null) {
            effectView.refresh();
        }
    }

    /**
     * Reports the panel's laid-out height, which is 0 before layout or before initView.
     */
    public int getEffectBarHeight() {
        if (effectView != null) {
            return effectView.getHeight();
        }
        return 0;
    }

    public void enableEmptyFooter() {
        emptyFooterSupported = true;
    }

    public void disableEmptyFooter() {
        emptyFooterSupported = false;
    }

    /**
     * The filter is stored only when the controller exists, so a filter set before initView is
     * dropped and isSimpleBarMode ignores it.
     */
    public void setSupFaceModelFilter(FaceModelFilter filter) {
        if (bottomBarController != null) {
            faceModelFilter = filter;
            bottomBarController.setSupFaceModelFilter(faceModelFilter);
        }
    }

    public void resumeBizBar() {
        if (bottomBarController != null) {
            bottomBarController.refreshAdjustBarUi();
        }
    }

    public void pauseBizBar() {
        if (bottomBarController != null) {
            bottomBarController.hidePanel();
        }
    }


    /**
     * Integer.MIN_VALUE marks that no controller exists yet, and the same sentinel is used by the
     * other percent getters.
     */
    public int getFilterPercent(long effectId, boolean isNewTech) {
        if (bottomBarController == null)
            return Integer.MIN_VALUE;
        return bottomBarController.getFilterPercent(effectId, isNewTech);
    }

    public int getMakeupPercent(long effectId, boolean isNewTech) {
        if (bottomBarController == null)
            return Integer.MIN_VALUE;

        return bottomBarController.getMakeupPercent(effectId, isNewTech);
    }

    public void setBizBarEffect(long effectId) {
        if (bottomBarController != null) {
            bottomBarController.changeFilterEffect(effectId);
        }
    }

    public void clearBizBar() {
        if (bottomBarController != null) {
            bottomBarController.refreshPercent();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        if (effectView == null)
            return super.onSaveInstanceState();

        EffectViewState state = new EffectViewState();
        Parcelable parcelable = super.onSaveInstanceState();
        state.setEffectId(effectView.getCurrentEffectId());
        state.setGroupId(effectView.getSelectedTabId());
        state.setParcelableState(parcelable);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Unwraps the parent state and keeps the ids in savedState. restoreSavedState applies them
        // only from initView, so a restore that happens after initView leaves them unused.
        if (state != null && state instanceof EffectViewState) {
            savedState = (EffectViewState) state;
            super.onRestoreInstanceState(savedState.getParcelableState());
            return;
        }
        super.onRestoreInstanceState(state);
    }

    private void restoreSavedState() {
        if (savedState != null) {
            effectView.selectTabAndEffect(savedState.getGroupId(), savedState.getEffectId());
            savedState = null;
        }
    }

    /**
     * Simple mode means that no adjustable content is active, namely no model name on the filter,
     * no adjust config and no text sticker. It changes where the music tip is placed.
     */
    public boolean isSimpleBarMode() {
        if ((faceModelFilter != null && !TextUtils.isEmpty(faceModelFilter.getModelName())) || !TextUtils.isEmpty(mAdjustBarConfig) || textSticker) {
            return false;
        }
        return true;
    }

    /**
     * Only valid after initView has created the controller.
     */
    public void setBizBarCallback(FaceModelPanel.BizBarCallback callback) {
        bottomBarController.setBizBarCallback(callback);
    }

    public void setOnTextEditorClickListener(FaceModelPanel.TextEditorListener listener) {
        bottomBarController.setOnTextEditorClickListener(listener);
    }

    private void restorePendingSelection() {
        // Both ids must be set, and they are cleared after use so the same selection is not
        // replayed again.
        if (this.pendingGroupId != -1 && this.pendingEffectId != -1) {
            effectView.selectTabAndEffect(this.pendingGroupId, this.pendingEffectId);
            this.pendingEffectId = -1L;
            this.pendingGroupId = -1L;
        }
    }

    /**
     * The value comes from a static lookup, but the sentinel is still returned until the
     * controller exists.
     */
    public int getReshapePercent(String reshapeKey, boolean isHighFunction) {
        if (this.bottomBarController == null)
            return Integer.MIN_VALUE;
        return FaceModelPanel.getReshapePercent(reshapeKey, isHighFunction);
    }

    public void setFromScene(int scene) {
        this.fromScene = scene;
        if (effectView != null) {
            effectView.setFromScene(scene);
        }
    }

    public EffectView getEffectView() {
        return this.effectView;
    }
}
