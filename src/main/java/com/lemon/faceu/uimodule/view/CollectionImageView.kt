/*
 * Image view that pops in: animateIn restarts from hidden, springs the scale of both axes from 0
 * to 1 and fades alpha from 0 to 1 at the same time, while setShown only switches between VISIBLE
 * and GONE.
 */
package com.lemon.faceu.uimodule.view

import android.animation.ObjectAnimator
import android.support.animation.FloatPropertyCompat
import android.support.animation.SpringAnimation
import android.support.animation.SpringForce
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

class CollectionImageView @JvmOverloads constructor(context: Context, set: AttributeSet? = null, defAttrStyle: Int = 0)
    : ImageView(context, set, defAttrStyle) {

    private var springAnimation: SpringAnimation? = null
    private var fadeAnimator: ObjectAnimator? = null

    fun animateIn() {
        // Cancelling the previous fade and spring first keeps a repeated call from competing with
        // an animation that is still running.
        clearAnimation()
        fadeAnimator?.cancel()
        springAnimation?.cancel()

        visibility = View.VISIBLE
        scaleX = 0f
        scaleY = 0f
        alpha = 0f

        val scaleProperty = ScaleProperty("scale")
        val springForce = SpringForce(1.0f)
        // A damping ratio of 0.4 is below 1, so the scale overshoots past 1.0 and bounces before
        // it settles.
        springForce.setDampingRatio(0.4f)
        springForce.setStiffness(400f)
        springAnimation = SpringAnimation(this, scaleProperty)
        springAnimation?.setSpring(springForce)
        // The spring counts as settled once its changes fall under 0.002 scale units.
        springAnimation?.setMinimumVisibleChange(0.002f)
        springAnimation?.setStartValue(0f)
        springAnimation?.setStartVelocity(1.0f)

        fadeAnimator = ObjectAnimator.ofFloat(this, "alpha", 0f, 1.0f).apply {
            duration = 300L
            start()
        }

        springAnimation?.start()
    }

    fun setShown(shown: Boolean) {
        if (shown) visibility = View.VISIBLE else visibility = View.GONE
    }

    /**
     * Reads only scaleX but writes the same value to both axes, so the view always scales
     * uniformly.
     */
    private class ScaleProperty(name: String) : FloatPropertyCompat<View>(name) {
        override fun getValue(obj: View?): Float {
            return getScale(obj)
        }

        override fun setValue(obj: View?, value: Float) {
            setScale(obj, value)
        }

        fun getScale(view: View?) = view?.scaleX ?: 0f

        fun setScale(view: View?, value: Float) {
            view?.scaleX = value
            view?.scaleY = value
        }
    }
}
