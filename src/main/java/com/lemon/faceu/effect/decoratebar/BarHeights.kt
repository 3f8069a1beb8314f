/*
 * Computes a pixel height for the given camera ratio: the notch height, plus the multi-camera top
 * tool bar height when multi-camera mode is on, plus a multiple of the screen width that depends
 * on the ratio.
 */
package com.lemon.faceu.effect.decoratebar

import android.content.Context
import com.lemon.faceu.common.core.FuCore
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.libeffect.R
import com.lm.components.utils.CameraModeUtils
import com.lm.components.utils.NotchUtil

object BarHeights {

    /**
     * Any ratio other than THREE_TO_FOUR or ONE_TO_ONE returns 0.
     */
    fun getBarHeight(context: Context, ratio: CameraRatio): Int {
        when (ratio) {
            CameraRatio.THREE_TO_FOUR -> {
                var topCameraHeight = 0
                if (CameraModeUtils.isMultiCameraMode()) {
                    // The tool bar dimension is read through FuCore's context, not the passed
                    // context, and is truncated to Int.
                    topCameraHeight = FuCore.getCore().context.resources.getDimension(R.dimen.multi_camera_frag_top_tool_bar_height).toInt()
                }
                // The division happens first, so it truncates: a 1080 px wide screen gives 1080 /
                // 3 * 4 = 1440.
                return NotchUtil.getNotchHeight(context) + topCameraHeight + ViewUtils.getScreenWidth() / 3 * 4
            }
            CameraRatio.ONE_TO_ONE -> {
                var topCameraHeight = 0
                if (CameraModeUtils.isMultiCameraMode()) {
                    topCameraHeight = FuCore.getCore().context.resources.getDimension(R.dimen.multi_camera_frag_top_tool_bar_height).toInt()
                }
                // For a 1080 px wide screen this adds 1080 / 6 * 7 = 1260, which is taller than
                // the width itself.
                return NotchUtil.getNotchHeight(context) + topCameraHeight + ViewUtils.getScreenWidth() / 6 * 7
            }
            else -> return 0
        }
    }
}
