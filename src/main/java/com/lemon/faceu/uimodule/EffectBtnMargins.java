/*
 * Works out the horizontal margins of the effect buttons from the screen width. Each margin is
 * computed the first time it is asked for and then kept in a static field. The normal margin
 * divides what is left, after the name width and two icons, into four equal parts. The expanded
 * margin does the same after subtracting twice a block of two icons plus one gap. The slot-end
 * getters add one icon and one gap to the expanded margin, and the text start steps back 54dp from
 * that.
 */
package com.lemon.faceu.uimodule;

import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.DimenUtils;

/**
 * EffectBtn 相关的边距计算
 */

public class EffectBtnMargins {
    private static int sIconSize = DimenUtils.dpToPx(40.0F);
    private static int sEffectNameWidth = DimenUtils.dpToPx(100.0F);
    private static int sEffectBtnGap = DimenUtils.dpToPx(20.0F);
    /**
     * -1 means not computed yet; once computed the value stays fixed for the process, so a later
     * change in screen width is not picked up.
     */
    private static int sEffectBtnNormalMargin = -1;
    private static int sEffectBtnExpandMargin = -1;

    /**
     * 计算默认情况下右腰slot的左边距
     */
    public static int computeNormalMargin() {
        if (sEffectBtnNormalMargin == -1) {
            // Integer division truncates; e.g. 1080px wide at 3px per dp: (1080 - 300 - 240) / 4 =
            // 135.
            sEffectBtnNormalMargin = (ViewUtils.getScreenWidth()
                    - sEffectNameWidth - 2 * sIconSize) / 4 ;
            Logger2.i("UiUtil", "sEffectBtnNormalMargin:%d", sEffectBtnNormalMargin);
        }
        return sEffectBtnNormalMargin;
    }
    /**
     * 计算展开动画结束时，左边距应有的值
     */
    private static int computeExpandMargin() {
        if (sEffectBtnExpandMargin == -1) {
            // Same example: (1080 - 300 - (240 + 60) * 2) / 4 = 180 / 4 = 45. A screen narrower
            // than the subtracted total gives a negative margin.
            sEffectBtnExpandMargin = (ViewUtils.getScreenWidth()
                    - sEffectNameWidth - (2 * sIconSize + sEffectBtnGap) * 2) / 4 ;
            Logger2.i("UiUtil", "sEffectBtnExpandMargin:%d", sEffectBtnExpandMargin);
        }
        return sEffectBtnExpandMargin;
    }

    /**
     * 获取展开状态下的左边距
     */
    public static int getExpandMargin() {
        return computeExpandMargin();
    }

    /**
     * 获取展开的状态下，表情的icon结尾
     */
    public static int getExpandedSlotEnd() {
        // With the example values: 45 + 120 + 60 = 225.
        return computeExpandMargin() + sIconSize + sEffectBtnGap;
    }

    /**
     * 获取默认情况下，表情的icon左边距
     */
    public static int getNormalMargin() {
        return computeNormalMargin();
    }

    /**
     * Uses the same formula as getExpandedSlotEnd, so both always return the same value.
     */
    public static int getExpandedSlotEndOffset() {
        return computeExpandMargin() + sIconSize + sEffectBtnGap;
    }

    public static int getExpandedSlotEndAlt() {
        return getExpandedSlotEndOffset();
    }

    public static int getExpandedSlotTextStart() {
        // Example: 225 - 54dp (162px) = 63.
        return getExpandedSlotEnd() - DimenUtils.dpToPx(54.0F);
    }
}
