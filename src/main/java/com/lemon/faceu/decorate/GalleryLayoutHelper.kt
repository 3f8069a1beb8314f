/*
 * Computes RelativeLayout params that fit an image of a given pixel size into a preview area,
 * keeping its aspect ratio and centring it. The area is as wide as the screen. Its height is the
 * real screen height minus 210dp and minus the bar height. isImageWider compares aspect ratios to
 * decide whether width or height limits the scale.
 */
package com.lemon.faceu.decorate

import android.widget.RelativeLayout

import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.util.ViewUtils
import com.lm.components.utils.NotchUtil

object GalleryLayoutHelper {

    fun createLayoutParams(width: Int, height: Int): RelativeLayout.LayoutParams {
        var fixWidth = width
        var fixHeight = height
        // Example: screen 1080 wide, view height 1500, image 2000x1000. The view ratio 0.72 is
        // less than 2.0, so the image is wider: scale 0.54 gives 1080x540, and the top margin is
        // (1500-540)/2 = 480.
        if(isImageWider(width, height)) {
            val scale = ViewUtils.getScreenWidth().toFloat() / width
            fixWidth = ViewUtils.getScreenWidth()
            fixHeight = (height * scale).toInt()
        } else {
            val scale = getViewHeight().toFloat() / height

            fixHeight = getViewHeight()
            fixWidth = (width * scale).toInt()
        }
        val topMargin = (getViewHeight() - fixHeight) / 2
        val leftMargin = (ViewUtils.getScreenWidth() - fixWidth) / 2
        val layoutParams = RelativeLayout.LayoutParams(fixWidth, fixHeight)
        // getViewHeight excludes the bar height, so the margin adds it back to place the image
        // below the bar.
        layoutParams.topMargin = topMargin + getStatusBarHeight()
        layoutParams.leftMargin = leftMargin
        return layoutParams
    }


    private fun isImageWider(width: Int, height: Int): Boolean {
        val viewWidth = ViewUtils.getScreenWidth()
        val viewHeight = getViewHeight()
        return (viewWidth.toFloat() / viewHeight) < (width.toFloat() / height)
    }

    private fun getViewHeight(): Int {
        return ViewUtils.getRealScreenHeight(AppSettings.getInstance().context) - ViewUtils.dpToPx(210f) - getStatusBarHeight()
    }

    private fun getStatusBarHeight(): Int {
        // The result is 50dp plus any positive notch height less 30px; without a notch it is just
        // 50dp.
        return ViewUtils.dpToPx(50f) + if (NotchUtil.getNotchHeight(AppSettings.getInstance().context) > 0)
            NotchUtil.getNotchHeight(AppSettings.getInstance().context) - 30 else 0    //有刘海时加上刘海高度减30
    }
}
