/*
 * Drives the level panel for an effect: up to two mode buttons ("distortion", "filter" or
 * "makeup") share one AdjustPercentBar whose level is applied live and stored per effect. bind
 * reads an EffectInfo, fills modelTypes and itemCount, wires the buttons, and decides whether the
 * adjust bar, a business bar reached through BizBarCallback, or a text-sticker decorate bar is
 * shown. Button taps either switch the selected mode or toggle between the adjust bar and
 * whichever other bar is active, cross-fading them with AnimatorSets. Levels go to
 * SharedPreferences on the new pipeline and to a static in-memory map otherwise, and the static
 * getReshapePercent reads them without an instance. A persisted flag records whether the text
 * editor was ever opened, and it decides whether the decorate bar gets its delayed accent
 * highlight.
 */
package com.lemon.faceu.effect;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.effectstg.EffectInfo;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.events.HideSettingContentEvent;
import com.lemon.faceu.common.events.HideSettingRatioEvent;
import com.lemon.faceu.common.filter.FilterStrengthDictionary;
import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.common.util.CaptureSettings;
import com.lemon.faceu.effect.db.FaceModelLevelStorage;
import com.lemon.faceu.libeffect.R;
import com.lemon.faceu.openglfilter.gpuimage.base.FaceModelFilter;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lemon.faceu.uimodule.view.AdjustPercentBar;
import com.lemon.faceu.uimodule.view.EffectsButton;
import com.lemon.ltcommon.extension.DrawableExtensionsKt;
import com.lemon.ltui.animation.AnimatorCallbacks;
import com.lm.components.thread.event.EventBus;
import com.lm.components.utils.DimenUtils;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 确定美型，美妆和滤镜的最终 Level
 */

public class FaceModelPanel {

    /**
     * The three tint colours: the decorate bar's text and icon start at the two dark values and
     * fade or snap to the accent value.
     */
    @ColorInt
    private static final int colorDarkOverlay = Color.parseColor("#7F000000");
    @ColorInt
    private static final int colorDarkBar = Color.parseColor("#BA303333");
    @ColorInt
    private static final int colorAccent = Color.parseColor("#20E2D2");

    /**
     * Buttons and modelTypes are parallel two-slot arrays, and only the first itemCount slots are
     * set by the latest bind.
     */
    private EffectsButton[] modelButtons = new EffectsButton[2];

    private RelativeLayout containerLayout;
    private AdjustPercentBar adjustBar;

    /**
     * Index of the mode that the bar currently edits. levelChangeListener reads it on every drag,
     * so it must always point at a filled slot while the bar is usable.
     */
    private int selectedIndex = 0;
    private int itemCount = 0;
    private String[] modelTypes = new String[2];

    //用于保存美妆,滤镜的数据的key，美型使用动态传值
    private long effectId = -413;
    /**
     * Shared by every panel instance and emptied in the constructor, so old-pipeline levels live
     * only until the next FaceModelPanel is created. Keys are the prefs name and the entry key
     * joined by an underscore.
     */
    private static HashMap<String, Integer> memoryCache = new HashMap<>();
    private boolean panelVisible;
    /**
     * Icon variant taken from the bound effect: 1 and 2 pick dedicated reshape icons and titles,
     * and any other value picks the generic ones.
     */
    private int faceModeIcon = 0;

    private View decorateBarContainer;  //装饰栏
    private TextView decorateBarText;
    private ImageView decorateBarIcon;
    /**
     * Holds the last decorate-bar colour fade so that it can be cancelled, and so that
     * updateDecorateBarIcon does not overwrite tints while it runs.
     */
    private Animator colorAnimator;
    /**
     * Cross-fade of the two mode buttons. It is cancelled before a new one starts.
     */
    private AnimatorSet switchAnimator;
    /**
     * Reshape settings key set by bind. A non-empty value puts a "distortion" entry in slot 0, and
     * reshape levels are stored under this key.
     */
    private String reshapeKey;
    private FaceModelFilter supFaceModelFilter;
    /**
     * Set by changeFilterEffect and reset to null by every bind. While it is null, filter levels
     * are stored per effectId; otherwise they go through FilterStrengthDictionary.
     */
    private EffectFilter filterEffect;
    private EffectStateListener levelListener;
    private BizBarCallback bizBarCallback;
    private TextEditorListener textEditorListener;
    //is current selected effect is business sticker
    private boolean isBusinessSticker;
    //is current selected effect is text sticker
    private boolean isTextSticker;
    private String defaultText;
    private int textLimit;
    /**
     * Starts the accent highlight. bind posts it on decorateBarText with a delay, and
     * cancelDecorateBarAnimation removes it.
     */
    private final Runnable refreshColorsRunnable = new Runnable() {
        @Override
        public void run() {
            animateDecorateBar();
        }
    };

    /**
     * Supplied by the host for text stickers. The click callback opens the editor with the bound
     * effect's text settings, and the two factories return animators that show or hide the
     * decorate bar while the adjust bar hides or shows.
     */
    public interface TextEditorListener {
        void onTextEditorClick(long effectId, String defaultText, int textLimit);

        @Nullable
        Animator createShowAnimator(View iconView, View textView, Function1<Boolean, Unit> stateChange);

        @Nullable
        Animator createHideAnimator(View iconView, View textView, Function1<Boolean, Unit> stateChange);
    }

    /**
     * Supplied by the host for business stickers. It is consulted only when the bound effect is a
     * business sticker and isBizActive returns true. The factories may return null, in which case
     * only the adjust bar fades.
     */
    public interface BizBarCallback {
        boolean isBizActive();

        @Nullable
        Animator createBizShowAnimator();

        @Nullable
        Animator createBizHideAnimator();

        void resetBizBar();
    }

    /**
     * One listener per mode button, bound to that button's slot index. Each listener owns its own
     * modeAnimator, so cancelling it stops only the animations started from the same button.
     */
    private final class ModelButtonClickListener implements EffectsButton.ClickEffectListener {
        private int index;
        private AnimatorSet modeAnimator;
        /**
         * Handed to the text-editor animators, which call it with a flag that picks the
         * decorate-bar icon background.
         */
        private final Function1<Boolean, Unit> updateIconCallback = new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean fromBuy) {
                updateDecorateBarIcon(fromBuy);
                return null;
            }
        };

        ModelButtonClickListener(@IntRange int index) {
            this.index = index;
        }

        /**
         * Tapping another button makes it current and refreshes the bar. Tapping the current
         * button toggles between the adjust bar and either the business bar (checked first) or the
         * decorate bar. When neither of those is active, the tap changes no visibility.
         */
        @Override
        public void onEffectClick() {
            if (selectedIndex != index) {
                switchSelectedButton(selectedIndex, index);
                //刷新进度条
                int percent = getPercentFor(modelTypes[index]);
                // MIN_VALUE marks an unknown mode type and is shown as 100. For example, "makeup"
                // with no saved level already gets loadPercent's default of 100.
                if (percent == Integer.MIN_VALUE) {
                    percent = 100;
                }
                String title = getTitleFor(modelTypes[index]);
                adjustBar.showHint(percent, title);
                selectedIndex = index;

                // When the bar is hidden, showing it also hides whichever bar currently stands in
                // its place, following the priority order.
                if (adjustBar.getVisibility() == View.GONE) {
                    //点击美型，美妆，滤镜的时候， adjustBar 也需要显示
                    if (isTextSticker) {
                        showAdjustBar(textEditorListener.createHideAnimator(decorateBarIcon, decorateBarText, updateIconCallback));
                    } else {
                        // AdjustBar 的显示有优先级，优先级：biz > decorate > normal
                        showAdjustBar(isBizBarActive() ? bizBarCallback.createBizHideAnimator() : null);
                    }
                }
            } else {
                // AdjustBar 的显示有优先级，优先级：biz > decorate > normal
                if (isBizBarActive()) {
                    if (adjustBar.getVisibility() == View.GONE) {
                        showAdjustBar(bizBarCallback.createBizHideAnimator());
                    } else {
                        hideAdjustBar(bizBarCallback.createBizShowAnimator());
                    }
                } else if (isTextSticker) {
                    if (adjustBar.getVisibility() == View.GONE) {
                        showAdjustBar(textEditorListener.createHideAnimator(decorateBarIcon, decorateBarText, updateIconCallback));
                    } else {
                        hideAdjustBar(textEditorListener.createShowAnimator(decorateBarIcon, decorateBarText, updateIconCallback));
                    }
                }
            }
            // Runs on every tap, toggles included, so the bar's range always matches the tapped
            // mode.
            setAdjustBarDefaultPoint(index);
            postPanelEvents();
        }

        /**
         * Fades the bar out over 200 ms together with otherAnimator, then sets it GONE and
         * restores full alpha so that a later show starts from a known state. If the bar is
         * already hidden, only otherAnimator plays.
         */
        private void hideAdjustBar(@Nullable Animator otherAnimator) {
            if (modeAnimator != null) {
                modeAnimator.cancel();
            }
            ValueAnimator alphaAnimator = null;
            if (adjustBar.getVisibility() == View.VISIBLE) {
                alphaAnimator = ObjectAnimator.ofFloat(adjustBar, "alpha", 1, 0).setDuration(200);
                alphaAnimator.setInterpolator(Interpolators.easeInOut());
            }
            modeAnimator = new AnimatorSet();
            attachAnimators(alphaAnimator, otherAnimator);
            Function1<Animator, Unit> howToEnd = new Function1<Animator, Unit>() {
                @Override
                public Unit invoke(Animator animator) {
                    adjustBar.setAlpha(1);
                    adjustBar.setVisibility(View.GONE);
                    return null;
                }
            };
            modeAnimator.addListener(new AnimatorCallbacks(null, howToEnd, howToEnd, null));
            modeAnimator.start();
        }

        /**
         * Fades the bar in after a 320 ms delay, which lets otherAnimator (hiding the business or
         * decorate bar) run first. When the bar is already visible, no fade is built and only
         * otherAnimator plays.
         */
        private void showAdjustBar(@Nullable Animator otherAnimator) {
            // The cancel comes before the visibility check, so the check sees the state that the
            // interrupted animation left behind.
            if (modeAnimator != null) {
                modeAnimator.cancel();
            }
            ValueAnimator alphaAnimator = null;
            if (adjustBar.getVisibility() == View.GONE) {
                adjustBar.setVisibility(View.VISIBLE);
                adjustBar.setAlpha(0);
                alphaAnimator = ObjectAnimator.ofFloat(adjustBar, "alpha", 0, 1).setDuration(200);
                alphaAnimator.setStartDelay(320);
                alphaAnimator.setInterpolator(Interpolators.easeInOut());
            }
            modeAnimator = new AnimatorSet();
            attachAnimators(alphaAnimator, otherAnimator);
            // Registered in two AnimatorCallbacks slots, so the bar ends fully opaque even when
            // the set stops mid-fade.
            Function1<Animator, Unit> howToEnd = new Function1<Animator, Unit>() {
                @Override
                public Unit invoke(Animator animator) {
                    adjustBar.setAlpha(1);
                    return null;
                }
            };
            modeAnimator.addListener(new AnimatorCallbacks(null, howToEnd, howToEnd, null));
            modeAnimator.start();
        }

        /**
         * AnimatorSet.play returns no builder when given null, so when there is no bar fade the
         * panel animator is played on its own. When both exist they start together, and the fade's
         * own start delay still applies. With neither, the set is empty.
         */
        private void attachAnimators(@Nullable ValueAnimator adjustBarAnimator, @Nullable Animator panelAnimator) {
            AnimatorSet.Builder builder = modeAnimator.play(adjustBarAnimator);
            if (panelAnimator != null) {
                if (builder == null) {
                    modeAnimator.play(panelAnimator);
                } else {
                    builder.with(panelAnimator);
                }
            }
        }
    }

    /**
     * Leaves a colour fade on a fixed tint: the accent when the fade finishes, or the fade's
     * starting colour when it is cancelled.
     */
    private final class ColorFadeListener implements Animator.AnimatorListener {
        private final View mView;
        @ColorInt
        private final int color;

        ColorFadeListener(@NonNull View view, @ColorInt int startColor) {
            mView = view;
            color = startColor;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setViewTint(mView, colorAccent);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setViewTint(mView, color);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * Applies each ArgbEvaluator frame, an Integer colour, as the view's background tint.
     */
    private final class ColorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        private final View mView;

        ColorUpdateListener(@NonNull View view) {
            mView = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int color = (Integer) animation.getAnimatedValue();
            setViewTint(mView, color);
        }
    }

    /**
     * Looks up the views, gives the bar the same range call that setAdjustBarDefaultPoint uses for
     * distortion, and tints the decorate bar from the persisted flag: dark once the editor has
     * been opened, accent before that.
     */
    public FaceModelPanel(View rootView) {
        containerLayout = (RelativeLayout) rootView.findViewById(R.id.rl_adjust_container);
        modelButtons[0] = (EffectsButton) rootView.findViewById(R.id.iv_face_model_icon_1);
        modelButtons[1] = (EffectsButton) rootView.findViewById(R.id.iv_face_model_icon_2);
        adjustBar = (AdjustPercentBar) rootView.findViewById(R.id.lv_face_model_adjustor);
        adjustBar.setTextInCenter(true);
        adjustBar.setRange(100, 0, 80, true);
        adjustBar.setOnLevelChangeListener(levelChangeListener);
        adjustBar.setTag(R.id.is_opacity, true);
        adjustBar.setTag(R.id.is_in_anim, false);
        decorateBarContainer = rootView.findViewById(R.id.fl_effect_decorate_bar_container);
        decorateBarText = (TextView) rootView.findViewById(R.id.tv_effect_decorate_bar_text);
        decorateBarIcon = (ImageView) rootView.findViewById(R.id.iv_effect_decorate_bar_icon);
        decorateBarText.setText(R.string.text_sticker_edit);
        decorateBarIcon.setImageResource(R.drawable.panel_ic_text_w);
        if (isTextEditorClicked()) {
            setViewTint(decorateBarText, colorDarkOverlay);
            setViewTint(decorateBarIcon, colorDarkBar);
        } else {
            setViewTint(decorateBarText, colorAccent);
            setViewTint(decorateBarIcon, colorAccent);
        }
        decorateBarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click persists the flag, so later binds skip the delayed highlight and
                // new panels start with the dark tint.
                SharedPreferences pref = getSp("otherFaceModelSettings");
                if (pref != null) {
                    pref.edit().putBoolean("textEditorClicked", true).apply();
                }
                // Cancelling first stops a pending or running fade from tinting the bar back to
                // the accent after the dark tints below.
                cancelDecorateBarAnimation();
                setViewTint(decorateBarText, colorDarkOverlay);
                setViewTint(decorateBarIcon, colorDarkBar);
                if (textEditorListener != null) {
                    // effectId, defaultText and textLimit come from the most recent bind.
                    textEditorListener.onTextEditorClick(effectId, defaultText, textLimit);
                }
                postPanelEvents();
            }
        });
        memoryCache.clear();
    }

    /**
     * Fades the text and the icon from their dark tints to the accent together over 250 ms, and
     * keeps the set in colorAnimator so that it can be cancelled.
     */
    private void animateDecorateBar() {
        ValueAnimator textAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorDarkOverlay, colorAccent).setDuration(250);
        textAnimator.addUpdateListener(new ColorUpdateListener(decorateBarText));
        textAnimator.addListener(new ColorFadeListener(decorateBarText, colorDarkOverlay));
        ValueAnimator iconAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), colorDarkBar, colorAccent).setDuration(250);
        iconAnimator.addUpdateListener(new ColorUpdateListener(decorateBarIcon));
        iconAnimator.addListener(new ColorFadeListener(decorateBarIcon, colorDarkBar));
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(textAnimator, iconAnimator);
        animatorSet.start();
        colorAnimator = animatorSet;
    }

    /**
     * Tints the view's current background drawable, so any background swapped in later starts
     * untinted and must be tinted again, as updateDecorateBarIcon does.
     */
    private void setViewTint(View view, @ColorInt int color) {
        view.setBackground(DrawableExtensionsKt.tint(view.getBackground(), color));
    }

    /**
     * Re-reads the skin mode and reloads both button icons from the current modelTypes entries.
     */
    public void refreshAdjustBarUi() {
        boolean useLightSkin = isLightSkin();
        adjustBar.setUpUiColor(useLightSkin);
        modelButtons[0].setBackgroundResource(buttonIconRes(modelTypes[0]));
        modelButtons[1].setBackgroundResource(buttonIconRes(modelTypes[1]));
    }

    /**
     * The light skin needs both the new pipeline and flag C. Icons then use the _b drawables
     * instead of the _w ones.
     */
    private boolean isLightSkin() {
        return CaptureSettings.isUseNewPipeline() && CaptureSettings.isFlagCActive();
    }

    //调整百分比
    AdjustPercentBar.OnLevelChangeListener levelChangeListener = new AdjustPercentBar.OnLevelChangeListener() {
        @Override
        public void onLevelChanged(int level) {
            // Every drag step is applied and stored through applyLevel for the selected mode.
            applyLevel(modelTypes[selectedIndex], level);
        }

        @Override
        public void onLevelCommitted(int level) {
            // On commit, filter strength is also applied, but only when a specific filter has been
            // bound through changeFilterEffect.
            if ("filter".equals(modelTypes[selectedIndex]) && filterEffect != null) {
                FilterStrengthDictionary.getInstance().applyStrength(level);
            }
        }

        @Override
        public void onTouchFinished() {
            // Restores full opacity once a drag ends.
            adjustBar.setAlpha(1);
        }
    };

    public void setLevelListener(EffectStateListener listener) {
        this.levelListener = listener;
    }

    /**
     * 设置录制的 level
     *
     * @param modelType 美型，美妆，滤镜
     * @param level     百分比
     */
    private void applyLevel(String modelType, int level) {
        if (TextUtils.isEmpty(modelType)) {
            return;
        }
        // Each mode notifies levelListener through a different callback and saves under its own
        // prefs name. For example, makeup at 60 for effect 42 calls onDownloadFinish(60) and
        // stores 60 under entry "42" of FaceModelMakeup. levelListener must be set before any
        // drag, because it is called without a null check.
        switch (modelType) {
            case "distortion":
                levelListener.onDownloadStart(level);
                savePercent("FaceModelReshape", reshapeKey, level);
                break;
            case "makeup":
                levelListener.onDownloadFinish(level);
                savePercent("FaceModelMakeup", String.valueOf(effectId), level);
                break;
            case "filter":
                if (filterEffect == null) {
                    levelListener.onDownloadProgress(level);
                    savePercent("FaceModelFilter", String.valueOf(effectId), level);
                } else if (filterEffect.getEffectID() != 10000) {
                    FilterStrengthDictionary.getInstance().changeLevel(level);
                }
                break;
            default:
                break;
        }
    }

    public void hidePanel() {
        panelVisible = false;
        containerLayout.setVisibility(View.GONE);
    }

    /**
     * The adjust bar is made visible here only for an active business bar outside text stickers.
     * For text stickers its visibility is left unchanged, and in the plain case it starts hidden.
     */
    public void showPanel() {
        panelVisible = true;
        modelButtons[0].setVisibility(View.VISIBLE);
        if (isBizBarActive() || isTextSticker) {
            if (!isTextSticker) {
                adjustBar.setVisibility(View.VISIBLE);
                adjustBar.setAlpha(1);
            }
        } else {
            adjustBar.setVisibility(View.GONE);
        }
        containerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * True only when the bound effect is a business sticker, a callback is set, and that callback
     * reports itself active.
     */
    private boolean isBizBarActive() {
        return isBusinessSticker && bizBarCallback != null && bizBarCallback.isBizActive();
    }

    /**
     * The height is 0 before the first layout pass, so a 78 dp estimate is returned until then.
     */
    public int getBarHeight() {
        if (adjustBar != null && adjustBar.getHeight() != 0) {
            return adjustBar.getHeight();
        } else {
            return DimenUtils.dpToPx(78);
        }
    }

    /**
     * 显示 face_model panel. 并且绑定传入的 effect
     */
    public void bind(EffectInfo effect, String reshapeSettings) {
        // showPanel reads isBusinessSticker and isTextSticker, which are updated only further
        // down. The bar visibility set by setupButtons and the end of bind decides the final state
        // on every path.
        showPanel();

        effectId = effect.getEffectId();
        defaultText = effect.defaultText;
        textLimit = effect.getTextLimited();
        faceModeIcon = effect.getFaceModeIcon();

        reshapeKey = reshapeSettings;
        filterEffect = null;

        // Both counters restart so that the slots are refilled from scratch. Distortion, when
        // present, always takes slot 0.
        selectedIndex = itemCount = 0;

        if (!TextUtils.isEmpty(reshapeKey)) {
            modelTypes[itemCount] = "distortion";
            itemCount++;
        }

        String adjustBarConfig = effect.getAdjustBarConfig();
        if (!TextUtils.isEmpty(adjustBarConfig)) {
            try {
                // On malformed JSON the panel is hidden only when there is no distortion entry to
                // show, and slots filled before the failure are kept.
                parseAdjustBarConfig(new JSONArray(adjustBarConfig));
            } catch (JSONException e) {
                if (itemCount == 0) {
                    hidePanel();
                }
            }
        }
        setupButtons();

        isBusinessSticker = effect.isBusinessSticker();
        isTextSticker = effect.getTextSticker();
        // Text stickers replace the adjust bar with the decorate bar, tinted dark, and schedule
        // the accent fade one second later unless the editor has already been opened.
        if (isTextSticker) {
            cancelDecorateBarAnimation();
            adjustBar.setVisibility(View.GONE);
            decorateBarContainer.setVisibility(View.VISIBLE);
            decorateBarText.setVisibility(View.VISIBLE);
            // Passing true selects the bg_effect_decorate_bar_left background.
            updateDecorateBarIcon(true);
            setViewTint(decorateBarText, colorDarkOverlay);
            setViewTint(decorateBarIcon, colorDarkBar);
            if (!isTextEditorClicked()) {
                decorateBarText.postDelayed(refreshColorsRunnable, 1000);
            }
        } else {
            decorateBarContainer.setVisibility(View.GONE);
            if (isBizBarActive()) {
                adjustBar.setVisibility(View.GONE);
                bizBarCallback.resetBizBar();
            } else if (itemCount > 0) {
                adjustBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps the icon background and re-applies the tint, because setViewTint tints the background
     * and the new drawable arrives untinted. While the colour fade runs, its own frame updates
     * supply the tint instead.
     */
    private void updateDecorateBarIcon(boolean fromBuy) {
        Context context = AppSettings.getInstance().getContext();
        if (context == null) {
            return;
        }
        if (fromBuy) {
            decorateBarIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_effect_decorate_bar_left));
        } else {
            decorateBarIcon.setBackground(context.getResources().getDrawable(R.drawable.bg_effect_decorate_bar));
        }
        if (colorAnimator == null || !colorAnimator.isRunning()) {
            if (isTextEditorClicked()) {
                setViewTint(decorateBarText, colorDarkOverlay);
                setViewTint(decorateBarIcon, colorDarkBar);
            } else {
                setViewTint(decorateBarText, colorAccent);
                setViewTint(decorateBarIcon, colorAccent);
            }
        }
    }

    /**
     * Stops both the pending delayed start and a running fade, since either one may be in
     * progress.
     */
    private void cancelDecorateBarAnimation() {
        decorateBarText.removeCallbacks(refreshColorsRunnable);
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
    }

    /**
     * Appends only "filter" and "makeup" entries, ignores other strings, and never exceeds two
     * slots. When distortion already holds slot 0, only the first match is taken, and it becomes
     * selected when it is the array's first element. For example, distortion plus
     * ["makeup","filter"] gives [distortion, makeup] with selectedIndex 1.
     */
    private void parseAdjustBarConfig(JSONArray json) throws JSONException {
        int size = json.length();
        String mode;
        if (itemCount == 1) {
            // 美型已经有了，寻找另一个
            for (int i = 0; i < size; i++) {
                mode = json.getString(i);
                if (mode.equals("filter") || mode.equals("makeup")) {
                    modelTypes[itemCount] = mode;
                    itemCount++;
                    selectedIndex = (i == 0) ? itemCount - 1 : selectedIndex;
                    break;
                }
            }
        } else {
            // 寻找滤镜和美妆
            for (int i = 0; i < size; i++) {
                // Without distortion, up to two matches are taken in array order.
                mode = json.getString(i);
                if (mode.equals("filter") || mode.equals("makeup")) {
                    modelTypes[itemCount] = mode;
                    itemCount++;
                }
                if (itemCount == 2) {
                    break;
                }
            }
        }

        // 保证滤镜在前，美妆在后
        if (itemCount == 2) {
            // For example, ["makeup","filter"] first fills [makeup, filter]. The swap gives
            // [filter, makeup] and selects index 1, so makeup, which was listed first, stays
            // selected.
            if ("makeup".equals(modelTypes[0])) {
                // 美妆在前，滤镜在后
                modelTypes[0] = modelTypes[1];
                modelTypes[1] = "makeup";
                selectedIndex = 1;
            }
        }
    }

    /**
     * Each bind creates fresh listeners bound to slot indexes, lays out one or two buttons, and
     * sets the bar's range, title and colours for the selected mode. With no entries, every
     * control is hidden.
     */
    private void setupButtons() {
        if (itemCount > 0) {
            // 设置图标和 click listener
            modelButtons[0].setOnClickEffectButtonListener(new ModelButtonClickListener(0));
            modelButtons[0].setBackgroundResource(buttonIconRes(modelTypes[0]));
            refreshButtonPercent(0);

            if (itemCount > 1) {
                modelButtons[1].setOnClickEffectButtonListener(new ModelButtonClickListener(1));
                modelButtons[1].setBackgroundResource(buttonIconRes(modelTypes[1]));
                refreshButtonPercent(1);
                layoutDoubleButtons();
            } else {
                layoutSingleButton();
            }
            setAdjustBarDefaultPoint(selectedIndex);
            adjustBar.setLevelAdjustBarTitle(getTitleFor(modelTypes[selectedIndex]));
            adjustBar.setUpUiColor(isLightSkin());
        } else {
            hideAllControls();
        }
    }

    private void hideAllControls() {
        modelButtons[0].setVisibility(View.GONE);
        modelButtons[1].setVisibility(View.GONE);
        adjustBar.setVisibility(View.GONE);
    }

    /**
     * Distortion gets 80 as the third setRange argument, the same value as the reshape default in
     * getReshapePercent. Other modes get 100.
     */
    private void setAdjustBarDefaultPoint(int index) {
        if ("distortion".equals(modelTypes[index])) {
            adjustBar.setRange(100, 0, 80, true);
        } else {
            adjustBar.setRange(100, 0, 100, true);
        }
    }

    /**
     * Only the selected slot's level reaches the bar, and an unknown type (MIN_VALUE) leaves the
     * bar unchanged.
     */
    private void refreshButtonPercent(int index) {
        int level = getPercentFor(modelTypes[index]);
        if (level != Integer.MIN_VALUE && index == selectedIndex) {
            adjustBar.setPercent(level);
        }
    }

    /**
     * Removes the 44 dp left margin that layoutDoubleButtons gives the bar.
     */
    private void layoutSingleButton() {
        modelButtons[0].setVisibility(View.VISIBLE);
        modelButtons[1].setVisibility(View.GONE);
        modelButtons[0].setAlpha(1.0f);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
        params.leftMargin = 0;
        adjustBar.setLayoutParams(params);
    }

    /**
     * Reshape reads go through getReshapePercent. Makeup and an unbound filter read from storage
     * with a default of 100. A bound filter is looked up in FilterStrengthDictionary by effect id
     * and type. Any other type gives MIN_VALUE. key must not be null, because a switch on a null
     * String throws.
     */
    private int getPercentFor(String key) {
        switch (key) {
            case "distortion":
                return FaceModelPanel.getReshapePercent(reshapeKey, false);
            case "makeup":
                return loadPercent("FaceModelMakeup", String.valueOf(effectId), 100);
            case "filter":
                if (filterEffect == null) {
                    return loadPercent("FaceModelFilter", String.valueOf(effectId), 100);
                } else {
                    return FilterStrengthDictionary.getInstance().get(String.valueOf(filterEffect.getEffectID()),
                            filterEffect.getType());
                }
            default:
                return Integer.MIN_VALUE;
        }
    }

    /**
     * The unselected button is dimmed to 0.5 alpha, the same end values that switchSelectedButton
     * animates to.
     */
    private void layoutDoubleButtons() {
        modelButtons[0].setVisibility(View.VISIBLE);
        modelButtons[1].setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) adjustBar.getLayoutParams();
        params.leftMargin = DimenUtils.dpToPx(44);
        adjustBar.setLayoutParams(params);

        if (selectedIndex == 0) {
            modelButtons[0].setAlpha(1.0f);
            modelButtons[1].setAlpha(0.5f);
        } else {
            modelButtons[0].setAlpha(0.5f);
            modelButtons[1].setAlpha(1.0f);
        }
    }

    /**
     * An empty type returns 0, and setBackgroundResource(0) clears the button background. Any type
     * other than filter or makeup picks its icon by faceModeIcon.
     */
    @DrawableRes
    private int buttonIconRes(String modelType) {
        if (TextUtils.isEmpty(modelType)) {
            return 0;
        }

        boolean useCCodeStyle = isLightSkin();
        switch (modelType) {
            case "filter":
                return useCCodeStyle ? R.drawable.panel_ic_filter_b
                        : R.drawable.panel_ic_filter_w;
            case "makeup":
                return useCCodeStyle ? R.drawable.panel_ic_beauty_b
                        : R.drawable.panel_ic_beauty_w;
            default:
                switch (faceModeIcon) {
                    case 1:
                        return useCCodeStyle ? R.drawable.panel_ic_cat_b : R.drawable.panel_ic_cat_w;
                    case 2:
                        return useCCodeStyle ? R.drawable.panel_ic_rise_b : R.drawable.panel_ic_rise_w;
                    default:
                        return useCCodeStyle ? R.drawable.panel_ic_variant_b : R.drawable.panel_ic_variant_w;
                }
        }
    }

    @NonNull
    private String getTitleFor(String modelType) {
        switch (modelType) {
            case "filter":
                return AppSettings.getInstance().getContext().getString(R.string.str_normal_filter);
            case "makeup":
                return AppSettings.getInstance().getContext().getString(R.string.face_model_bar_make_up);
            default:
                switch (faceModeIcon) {
                    case 1:
                        return AppSettings.getInstance().getContext().getString(R.string.str_big_face);
                    case 2:
                        return AppSettings.getInstance().getContext().getString(R.string.str_rise_leg);
                    default:
                        return AppSettings.getInstance().getContext().getString(R.string.str_beautify);
                }
        }
    }

    /**
     * Runs both alpha fades together over 200 ms, and cancels an unfinished switch first so that
     * two sets do not animate the same buttons.
     */
    private void switchSelectedButton(int oldIndex, int newIndex) {
        if (switchAnimator != null) {
            switchAnimator.cancel();
        }
        ObjectAnimator oldAnim = ObjectAnimator.ofFloat(modelButtons[oldIndex], "alpha", 1.0f, 0.5f);
        oldAnim.setInterpolator(Interpolators.easeIn());
        ObjectAnimator newAnim = ObjectAnimator.ofFloat(modelButtons[newIndex], "alpha", 0.5f, 1.0f);
        newAnim.setInterpolator(Interpolators.easeOut());
        switchAnimator = new AnimatorSet();
        switchAnimator.setDuration(200);
        switchAnimator.playTogether(oldAnim, newAnim);
        switchAnimator.start();
    }

    public void setSupFaceModelFilter(FaceModelFilter filter) {
        this.supFaceModelFilter = filter;
    }

    /**
     * Ignored unless the selected mode is filter. The id is narrowed to int for EffectFilter.
     */
    public void changeFilterEffect(long effectId) {
        if (!"filter".equals(modelTypes[selectedIndex])) {
            return;
        }

        filterEffect = new EffectFilter();
        filterEffect.setEffectID((int) effectId);

        // Posting the read to the bar's queue makes it run on the UI thread after this call
        // returns, by which time the new filterEffect is in place.
        adjustBar.post(new Runnable() {
            @Override
            public void run() {
                adjustBar.setPercent(getPercentFor("filter"));
            }
        });
    }

    /**
     * 刷新 percent 值
     */
    public void refreshPercent() {
        // Empty or unknown types leave the bar as it is.
        String currentType = modelTypes[selectedIndex];
        if (TextUtils.isEmpty(currentType)) {
            return;
        }
        int percent = getPercentFor(currentType);
        if (percent != Integer.MIN_VALUE) {
            adjustBar.setPercent(percent);
        }
    }

    /**
     * Returns MIN_VALUE when the bound effect has no filter entry. Otherwise it returns the stored
     * level for the given effect id, which defaults to 200 for new tech and 100 otherwise.
     */
    public int getFilterPercent(long effectId, boolean isNewTech) {
        boolean containFilter = false;
        for (int i = 0; i < itemCount; i++) {
            if ("filter".equals(modelTypes[i])) {
                containFilter = true;
                break;
            }
        }

        if (!containFilter) {
            return Integer.MIN_VALUE;
        }
        int defaultValue = isNewTech ? 200 : 100;
        return loadPercent("FaceModelFilter", String.valueOf(effectId), defaultValue);
    }

    /**
     * Same rule as getFilterPercent, applied to the makeup entry and its storage.
     */
    public int getMakeupPercent(long effectId, boolean isNewTech) {
        boolean containMakeup = false;
        for (int i = 0; i < itemCount; i++) {
            if ("makeup".equals(modelTypes[i])) {
                containMakeup = true;
                break;
            }
        }

        if (!containMakeup) {
            return Integer.MIN_VALUE;
        }
        int defaultValue = isNewTech ? 200 : 100;
        return loadPercent("FaceModelMakeup", String.valueOf(effectId), defaultValue);
    }

    /**
     * On the new pipeline this reads entry mapKey from the prefs file named key, and the default
     * is also returned when no context is available.
     */
    private static int loadPercent(String key, String mapKey, int defaultValue) {
        if (CaptureSettings.isUseNewPipeline()) {
            Context context = AppSettings.getInstance().getContext();
            if (context == null) {
                return defaultValue;
            }
            SharedPreferences sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            return sp.getInt(mapKey, defaultValue);
        } else {
            // The old pipeline uses the one static map, keyed by key and mapKey together.
            String cacheKey = key + "_" + mapKey;
            return memoryCache.get(cacheKey) != null ? memoryCache.get(cacheKey) : defaultValue;
        }
    }

    /**
     * Write counterpart of loadPercent, using the same keys. Prefs writes go through apply, so
     * later reads see them at once while the disk write happens asynchronously.
     */
    private void savePercent(String key, String mapKey, int level) {
        if (CaptureSettings.isUseNewPipeline()) {
            SharedPreferences sp = getSp(key);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putInt(mapKey, level);
                editor.apply();
            }
        } else {
            memoryCache.put(key + "_" + mapKey, level);
        }
    }

    /**
     * Null when the app context is not available, in which case callers skip the read or write.
     */
    @Nullable
    private SharedPreferences getSp(String key) {
        Context context = AppSettings.getInstance().getContext();
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    /**
     * 获取美型百分比
     *
     * @param reshapeKey   reshape 的 key
     * @return 百分比
     */
    public static int getReshapePercent(String reshapeKey, boolean isHighFunction) {
        // An empty key means the effect has no reshape, and MIN_VALUE tells callers there is
        // nothing to show.
        if (TextUtils.isEmpty(reshapeKey)) {
            return Integer.MIN_VALUE;
        }

        int percent;
        // A saved prefs value wins. Without one, and with isHighFunction false, the MIN_VALUE
        // default sends the lookup on to FaceModelLevelStorage with 80. With isHighFunction true
        // the prefs default is already 200, so storage is normally not consulted.
        if (CaptureSettings.isUseNewPipeline()) {
            percent = loadPercent("FaceModelReshape", reshapeKey, isHighFunction ? 200 : Integer.MIN_VALUE);
            if (percent == Integer.MIN_VALUE) {
                percent = FaceModelLevelStorage.getInstance().getReshapeValue(reshapeKey, isHighFunction ? 200 : 80);
            }
        } else {
            percent = loadPercent("FaceModelReshape", reshapeKey, isHighFunction ? 200 : 80);
        }
        return percent;
    }

    public void setBizBarCallback(BizBarCallback callback) {
        this.bizBarCallback = callback;
    }

    public void setOnTextEditorClickListener(TextEditorListener listener) {
        this.textEditorListener = listener;
    }

    /**
     * Posted after every mode-button tap and every decorate-bar click.
     */
    private void postPanelEvents() {
        EventBus.getInstance().post(new HideSettingContentEvent());
        EventBus.getInstance().post(new HideSettingRatioEvent());
    }

    /**
     * A missing context counts as not clicked, so the highlight still runs.
     */
    private boolean isTextEditorClicked() {
        SharedPreferences pref = getSp("otherFaceModelSettings");
        return pref != null && pref.getBoolean("textEditorClicked", false);
    }
}
