/*
 * Builds animators that collapse and expand a two-part bar made of an icon and a text label.
 * Hiding fades the text out while the icon's left margin grows to the text's width, and the text
 * is set to GONE at the end. Showing does the reverse, starting from that margin. Both animators
 * call bgModifier so the caller can switch the icon's background between its paired and standalone
 * forms. The text width from the last hide is kept in shared object state, so showAnimator relies
 * on hideAnimator having run first.
 */
package com.lemon.faceu.effect.decoratebar

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.uimodule.anim.Interpolators
import com.lemon.ltui.animation.AnimatorCallbacks

object DecorateBarAnimator {

    // 隐藏时记录文字宽度，显示时图标从该位置移回
    private var textWidth = 0

    /**
     * The icon's layoutParams must be MarginLayoutParams, or the cast throws.
     */
    private fun setIconLeftMargin(icon: View, margin: Int) {
        val lp = icon.layoutParams as ViewGroup.MarginLayoutParams
        lp.leftMargin = margin
        icon.layoutParams = lp
    }

    /**
     * Returns null when the text is not VISIBLE, so callers must handle getting no animator.
     */
    fun hideAnimator(icon: View, text: View, bgModifier: (Boolean) -> Unit): Animator? {
        if (text.visibility != View.VISIBLE) {
            return null
        }

        val alpha = ObjectAnimator.ofFloat(text, "alpha", 1f, 0f).setDuration(280)
        alpha.interpolator = Interpolators.easeInOut()
        // The width is recorded before the text is set to GONE, because a GONE view cannot supply
        // it later for showAnimator.
        textWidth = text.width
        val trans = ValueAnimator.ofFloat(0f, textWidth.toFloat()).setDuration(200)
        trans.interpolator = Interpolators.easeInOut()
        // The margin starts moving 160 ms into the 280 ms fade and ends at 360 ms, so the whole
        // set lasts 360 ms.
        trans.startDelay = 160
        trans.addUpdateListener {
            val curWidth = (it.animatedValue as Float).toInt()
            setIconLeftMargin(icon, curWidth)
            // Once the icon has moved more than 10 dp, it switches to its standalone background
            // while the animation is still running.
            if (curWidth > ViewUtils.dpToPx(10f)) {
                bgModifier.invoke(false)
            }
        }
        trans.addListener(AnimatorCallbacks({ bgModifier.invoke(false) }))

        val set = AnimatorSet()
        set.playTogether(alpha, trans)
        set.addListener(AnimatorCallbacks(
                onEnd = {
                    text.visibility = View.GONE
                    text.alpha = 1f
                    bgModifier.invoke(false)
                    setIconLeftMargin(icon, 0)
                },
                onCancel = {
                    text.visibility = View.GONE
                    text.alpha = 1f
                    bgModifier.invoke(false)
                    setIconLeftMargin(icon, 0)
                }))

        return set
    }

    /**
     * Returns null if the text is already VISIBLE. If no hide ran before, textWidth is 0 and the
     * icon does not move.
     */
    fun showAnimator(icon: View, text: View, bgModifier: (Boolean) -> Unit): Animator? {
        if (text.visibility == View.VISIBLE) {
            return null
        }
        text.visibility = View.VISIBLE
        text.alpha = 0f
        // The icon is placed at the margin where the hide ended, so the expansion starts from
        // where the collapsed bar was.
        setIconLeftMargin(icon, textWidth)

        val alpha = ObjectAnimator.ofFloat(text, "alpha", 0f, 1f).setDuration(280)
        // The text fades in from 110 ms to 390 ms, while the margin shrinks over the first 200 ms.
        alpha.startDelay = 110
        alpha.interpolator = Interpolators.easeInOut()

        val trans = ValueAnimator.ofFloat(textWidth.toFloat(), 0f).setDuration(200)
        trans.interpolator = Interpolators.easeInOut()
        trans.addUpdateListener {
            val curWidth = (it.animatedValue as Float).toInt()
            setIconLeftMargin(icon, curWidth)
            // When the margin drops under 10 dp, the icon switches back to its paired background.
            if (curWidth < ViewUtils.dpToPx(10f)) {
                bgModifier.invoke(true)
            }
        }

        val set = AnimatorSet()
        set.playTogether(alpha, trans)
        set.addListener(AnimatorCallbacks(
                onEnd = {
                    text.alpha = 1f
                    bgModifier.invoke(true)
                    setIconLeftMargin(icon, 0)
                },
                onCancel = {
                    text.alpha = 1f
                    bgModifier.invoke(true)
                    setIconLeftMargin(icon, 0)
                }))
        return set
    }

}
