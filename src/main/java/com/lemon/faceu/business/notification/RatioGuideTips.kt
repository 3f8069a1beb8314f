/*
 * Places one reusable tip view in a parent ViewGroup, above an anchor view or below it if there is
 * no room. Whether it may show is process-wide companion state. guideEnabled is read once from
 * "show_ratio_guide" and the version-changed setting, and sessionShown must be set by
 * markGuideShown first. Both markGuideShown and hideRatioGuide write 0 to the stored flag, so
 * guideEnabled starts false in later processes.
 */
package com.lemon.faceu.business.notification

import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.view.DialogTipsTextView
import com.lm.components.utils.DimenUtils
import com.lm.components.utils.NotchUtil

class RatioGuideTips {

    private var tipsView: DialogTipsTextView? = null

    fun showAnchoredTips(parent: ViewGroup, anchor: View) {
        // Nothing shows until markGuideShown has run in this process, or once hideRatioGuide has
        // turned the guide off.
        if (!sessionShown || !guideEnabled) {
            return
        }

        if (KVSysConfigStorage.getInstance().getInt(159, 2) != 1) {
            return
        }

        val location = IntArray(2)
        anchor.getLocationInWindow(location)
        val anchorX = location[0]
        val anchorY = location[1]
        val anchorWidth = anchor.getMeasuredWidth()
        val anchorHeight = anchor.getMeasuredHeight()

        val anchorCenterX = anchorX + anchorWidth / 2

        // The view is built once. Later calls detach it from this parent first, because addView
        // throws for a child that already has a parent.
        if (tipsView == null) {
            tipsView = DialogTipsTextView(anchor.context)
            tipsView?.text = anchor.context.getString(R.string.ratio_guide_tips)
            tipsView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            tipsView?.setTextColor(Color.WHITE)
            val padding = ViewUtils.dpToPx(8f)
            tipsView?.setPadding(padding, padding, padding, padding)
        } else {
            parent.removeView(tipsView!!)
        }

        // Mode 0 is MeasureSpec.UNSPECIFIED, so the tip measures to its content.
        val widthSpec: Int = View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenWidth(), 0)
        val heightSpec: Int = View.MeasureSpec.makeMeasureSpec(ViewUtils.getScreenHeight(), 0)
        tipsView?.measure(widthSpec, heightSpec)

        val arrowCenterOffset: Float
        var left: Int
        var arrowLeftOffset = tipsView!!.measuredWidth / 2.0f
        // The tip is centered on the anchor unless that would cross the left edge; then it is
        // pinned at 0 and the arrow is offset. For example, a width of 200 gives a half of 100, so
        // anchorCenterX 60 gives an offset of -40.
        if (anchorCenterX < arrowLeftOffset) {
            left = 0
            arrowCenterOffset = anchorCenterX - arrowLeftOffset
            tipsView!!.setArrowCenterOffsetX(arrowCenterOffset)
        } else {
            left = (anchorCenterX - arrowLeftOffset).toInt()
        }
        val gap = DimenUtils.dpToPx(4f)
        var top = anchorY - gap
        // Example: anchorY 300, gap 8, height 120 gives top 172.
        top -= tipsView!!.measuredHeight
        var params: ViewGroup.LayoutParams
        // 上方空间不足时，改为显示在锚点下方
        if (top < NotchUtil.getNotchHeight(anchor.context)) {
            tipsView!!.setOrientation(1)
            top = anchorY + anchor.measuredHeight + gap
        }
        params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        parent.addView(tipsView, params)
        // The cast needs the parent to turn the params into MarginLayoutParams, since the margins
        // carry the position.
        params = tipsView!!.layoutParams as ViewGroup.MarginLayoutParams
        params.setMargins(left, top, 0, 0)
        tipsView!!.layoutParams = params

    }

    fun removeTips() {
        // Does nothing if the tip was never added or is already detached.
        if (tipsView?.parent != null) {
            val parent: ViewGroup = tipsView?.parent as ViewGroup
            parent.removeView(tipsView)
        }
    }

    fun setVisibility(visibility: Int) {
        tipsView?.visibility = visibility
    }

    companion object {
        private var sessionShown = false

        private var guideEnabled = KVSysConfigStorage.getInstance().getInt("show_ratio_guide", 1) == 1 &&
                AppSettings.getInstance().isVersionChanged

        fun markGuideShown() {
            // Only the first call in a process writes the preference.
            if (sessionShown) return

            sessionShown = true
            disableRatioGuidePref()
        }

        private fun disableRatioGuidePref() {
            if (guideEnabled) {
                KVSysConfigStorage.getInstance().setInt("show_ratio_guide", 0)
            }
        }

        fun hideRatioGuide() {
            // Turns the guide off for this process, and through the stored flag for later ones.
            if (guideEnabled) {
                disableRatioGuidePref()
                guideEnabled = false
            }
        }
    }


}
