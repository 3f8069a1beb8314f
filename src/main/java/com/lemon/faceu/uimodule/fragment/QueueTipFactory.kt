/*
 * Builds a QueueTopTipView with FrameLayout params: full width, a fixed height from resources,
 * side margins equal to the tip margin, and a top margin that adds either the notch height or,
 * when forceShowStatusBar is true, only a pre-Lollipop status bar height.
 */
package com.lemon.faceu.uimodule.fragment

import android.content.Context
import android.os.Build
import android.view.ViewGroup
import android.widget.FrameLayout
import com.lemon.faceu.uimodule.R
import com.lemon.faceu.uimodule.statusbar.StatusBarHelper
import com.lemon.faceu.uimodule.view.QueueTopTipView
import com.lm.components.utils.NotchUtil

object QueueTipFactory {

    fun createQueueTip(context: Context, forceShowStatusBar: Boolean?): QueueTopTipView {
        val tipView = QueueTopTipView(context)

        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                context.resources.getDimension(R.dimen.app_queue_tips_height).toInt())
        val margin = context.resources.getDimension(R.dimen.app_queue_tips_margin).toInt()
        var topMargin = 0
        topMargin += NotchUtil.getNotchHeight(context)
        lp.topMargin = margin + topMargin
        lp.leftMargin = margin
        lp.rightMargin = margin

        // setMargins here replaces the top margin set above. For example, a margin of 8px and a
        // notch of 80px give 88px on the else path but only 8px here on API 21 and up, and a null
        // flag takes the else path.
        if (forceShowStatusBar == true) {
            val height = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) StatusBarHelper.getStatusBarHeight(context) else 0
            lp.setMargins(margin, margin + height, margin, 0)
        } else {
            val notchHeight = NotchUtil.getNotchHeight(context)
            if (notchHeight > 0) {
                lp.setMargins(margin, margin + notchHeight, margin, 0)
            }
        }
        tipView.layoutParams = lp

        return tipView
    }
}
