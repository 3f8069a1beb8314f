/*
 * A TextView that drops to half opacity while pressed and returns to full opacity when released,
 * by setting alpha from its setPressed override.
 */
package com.ss.android.eyeu.crosspromotion

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/**
 * 通用的实现点击效果
 */
class TouchTextView : TextView {
    val touchWithSelector = true
    val alphaVaule = -50f
    val BG_PRESSED = floatArrayOf(1f, 0f, 0f, 0f, alphaVaule, //R
            0f, 1f, 0f, 0f, alphaVaule, //G
            0f, 0f, 1f, 0f, alphaVaule, //B
            0f, 0f, 0f, 1f, 0f)    //A
    val BG_NORMAL = floatArrayOf(1f, 0f, 0f, 0f, 0f, //R
            0f, 1f, 0f, 0f, 0f, //G
            0f, 0f, 1f, 0f, 0f, //B
            0f, 0f, 0f, 1f, 0f) //A

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    }

    /**
     * The alpha changes before super.setPressed runs, so the view is already dimmed or restored
     * when the base class updates its pressed state.
     */
    override fun setPressed(pressed: Boolean) {
        updateAlpha(pressed)
        super.setPressed(pressed)
    }

    fun updateAlpha(pressed: Boolean) {
        // touchWithSelector is a val fixed to true, so this branch is always taken.
        if (touchWithSelector) {
            if (pressed) {
                alpha = 0.5f
            } else {
                alpha = 1.0f
            }
        }
    }

}
