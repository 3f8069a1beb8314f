/*
 * Draws its drawable and a border as rounded rectangles with a fixed 5dp corner radius, using the
 * paints and rectangles inherited from BorderView, and draws nothing when no drawable is set.
 */
package com.lemon.faceu.uimodule.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import com.lm.components.utils.DimenUtils

class RoundRectImageView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        BorderView(context, attrs, defStyleAttr){

    private val radius : Float = DimenUtils.dpToPx(5f).toFloat()

    private val borderRect = RectF()

    override fun onDraw(canvas: Canvas) {
        if (drawable == null) return

        mBitmapPaint.isAntiAlias = true
        mBitmapPaint.isFilterBitmap = true

        mBorderPaint.isAntiAlias = true
        mBorderPaint.isFilterBitmap = true

        // The border rectangle is inset by mBorderWidth on every side; for example, a border rect
        // spanning 0..100 with width 2 becomes 2..98.
        borderRect.set(mBorderRect.left + mBorderWidth, mBorderRect.top + mBorderWidth, mBorderRect.right - mBorderWidth, mBorderRect.bottom - mBorderWidth)
        canvas?.drawRoundRect(mDrawableRect, radius, radius, mBitmapPaint)
        canvas?.drawRoundRect(borderRect, radius, radius, mBorderPaint)
    }
}
