/*
 * Image button that cycles through four brush styles, 0 to 3, on each click. Each click shows the
 * matching icon, plays a brief shrink-and-fade animation and passes the new style to the
 * registered listener. The style is kept in mStyle, which starts at 1.
 */
package com.lemon.faceu.editor.panel.canvas

import android.content.Context
import android.support.v7.widget.AppCompatImageButton
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import com.lemon.faceu.editor.R

class PaintStyleButton @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : AppCompatImageButton(ctx, attrs, defStyle) {

    private var styleChangeListener: ((Int) -> Unit)? = null
    private var useBlackTheme: Boolean = false
    private var mStyle = 1

    init {
        init()
    }

    private fun init() {
        setStyle(mStyle)
    }

    override fun performClick(): Boolean {
        // super.performClick runs the attached OnClickListener, which only logs; the style change
        // happens here.
        super.performClick()
        // Wraps modulo 4, so style 3 goes back to 0; values outside 0..3 only come through
        // setStyle and show the fallback icon.
        setStyle((mStyle + 1) % 4)
        startClickAnimation(this)
        styleChangeListener?.invoke(mStyle)
        return true
    }

    fun setStyle(style: Int) {
        mStyle = style
        when (mStyle) {
            0 -> {
                setImageResource(R.drawable.paint_ic_small_b)
            }
            1 -> {
                setImageResource(R.drawable.paint_ic_middle_b)
            }
            2 -> {
                setImageResource(R.drawable.paint_ic_big_b)
            }
            3 -> {
                setImageResource(R.drawable.paint_ic_light_b)
            }
            else -> {
                setImageResource(R.drawable.record_ic_canvas_paint_small)
            }
        }
    }

    fun setStyleChangeListener(block: (Int) -> Unit) {
        // Registers a logging click listener, which also makes the button clickable; the style
        // callback is invoked from performClick, not from this listener.
        setOnClickListener(ClickLogger)
        styleChangeListener = block
    }

    fun setUseBlackTheme(useBlackTheme: Boolean) {
        this.useBlackTheme = useBlackTheme
    }

    private fun startClickAnimation(view: View) {
        // Scales to 85% around the view's centre and fades to 70% alpha over 100 ms; without
        // fillAfter, the view springs back when the animation ends.
        val scaleAnimation = ScaleAnimation(1.0f, 0.85f, 1.0f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        scaleAnimation.duration = 100

        val alphaAnimation = AlphaAnimation(1.0f, 0.7f)
        alphaAnimation.duration = 100

        val animationSet = AnimationSet(true)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)

        view.startAnimation(animationSet)
    }

    private object ClickLogger : OnClickListener {
        override fun onClick(view: View) {
            Log.d("PaintStyleButton", " click paint style button")
        }
    }
}
