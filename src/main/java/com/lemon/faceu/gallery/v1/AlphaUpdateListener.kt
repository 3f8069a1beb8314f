/*
 * Copies the float from a ValueAnimator built with ofFloat onto the view's alpha. When
 * scalingEffect is set, it also maps that value to a scale from 0.8 to 1.0, so a value of 0.5
 * gives 0.9.
 */
package com.lemon.faceu.gallery.v1

import android.animation.ValueAnimator
import android.view.View

class AlphaUpdateListener(private val view: View,private val scalingEffect:Boolean) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        val value = animation.getAnimatedValue() as Float
        view.alpha = value
        if(scalingEffect) {
            view.scaleX = (1-0.2f)+0.2f * value
            view.scaleY = (1-0.2f)+0.2f * value
        }
    }
}
