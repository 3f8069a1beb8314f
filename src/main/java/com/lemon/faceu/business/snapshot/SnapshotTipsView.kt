/*
 * Shows a saved snapshot as a bordered thumbnail that pops in, shrinks, then removes itself from
 * its parent and calls back. A caller inflates it, adds it to a parent, calls loadImage, sets the
 * callback and then calls show. The callback is read only when the second animation ends, so
 * setting it any time before then is enough. The image view is found in onFinishInflate, so
 * without an iv_snapshot_tips child every image call does nothing.
 */
package com.lemon.faceu.business.snapshot

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.anim.Interpolators
import com.lemon.faceu.uimodule.view.BorderView
import com.lm.components.imagecache.ImageCache
import com.lm.components.utils.DimenUtils

class SnapshotTipsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private var tipsImage: BorderView? = null
    private var callback: (() -> Unit)? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        tipsImage = findViewById(R.id.iv_snapshot_tips)
    }

    fun loadImage(path: String, isDarkTheme: Boolean) {
        setupImageDecorator(isDarkTheme)
        ImageCache.loadString(context, path, object : ImageCache.ImageLoadListener {
            override fun onLoaded(url: String, bmp: Bitmap) {
                if (!bmp.isRecycled) {
                    // Stores a copy made with Bitmap.copy rather than the loaded bitmap; the
                    // isRecycled check comes first because copying a recycled bitmap fails.
                    tipsImage?.setImageBitmap(bmp.copy(Bitmap.Config.ARGB_8888, false))
                }
            }

            // A failed load leaves the view without an image, but the animation still runs.
            override fun onFailed() {
            }
        })
    }

    private fun setupImageDecorator(isDarkTheme: Boolean) {
        tipsImage?.setBorderWidth(DimenUtils.dpToPx(0.8f))
        // Dark theme gets a black border and light theme a white one, around a 0.8 dp border
        // converted to pixels.
        val color = if (isDarkTheme) {
            ContextCompat.getColor(context, R.color.common_black)
        } else {
            ContextCompat.getColor(context, R.color.white)
        }
        tipsImage?.setBorderColor(color)
    }

    fun show() {
        clearAnimation()

        //alpha通道渐变以及scale动画
        val alphaAnim = ValueAnimator.ofFloat(0f, 100f).apply {
            duration = 280L
            addUpdateListener {
                val value = it.animatedValue as Float
                alpha = value / 100
                scaleX = 1.2f * (value / 100)
                scaleY = 1.2f * (value / 100)
            }
            interpolator = Interpolators.easeInOut()
        }

        //scale动画
        val scaleAnim = ValueAnimator.ofFloat(0f, 100f).apply {
            duration = 200L
            addUpdateListener {
                val value = it.animatedValue as Float
                // Scale continues from the 1.2 the first animation ended on, down to about 0.8
                // (1.2 − 0.40000004 at value 100).
                scaleX = 1.2f - 0.40000004f * (value / 100)
                scaleY = 1.2f - 0.40000004f * (value / 100)
            }
            interpolator = Interpolators.easeInOut()
            // The delay counts from when this animator is started, which is after the first one
            // ends, so it begins about 640 ms after show and finishes near 840 ms.
            startDelay = 360L
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    removeFromParent()
                    callback?.invoke()
                }
            })
        }

        alphaAnim.addListener(ReplayOnEndListener(scaleAnim))
        alphaAnim.start()
    }

    fun setCallback(block: () -> Unit) {
        callback = block
    }

    private fun removeFromParent() {
        (parent as ViewGroup).removeView(this)
    }

    // Starts the given animator once the observed one has finished
    private class ReplayOnEndListener(val animator: ValueAnimator) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            animator.start()
        }
    }

}
