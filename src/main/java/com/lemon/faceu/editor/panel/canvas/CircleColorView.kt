/*
 * Draws a filled swatch circle centered in the view, adding a thin ring in the divider color when
 * the fill is opaque white so that a white swatch keeps a visible edge.
 */
package com.lemon.faceu.editor.panel.canvas

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.lemon.faceu.editor.R

class CircleColorView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(ctx, attrs, defStyleAttr) {
    private var paint: Paint? = null
    private var ringPaint: Paint? = null

    init {
        init()
    }

    fun init() {
        paint = Paint()
        paint?.isAntiAlias = true
        // -1 is 0xFFFFFFFF, the same value as Color.WHITE, so the ring is drawn until setColor
        // picks another color.
        paint?.color = -1
        paint?.style = Paint.Style.FILL

        ringPaint = Paint()
        ringPaint?.isAntiAlias = true
        ringPaint?.color = ContextCompat.getColor(getContext(), R.color.divider_color)
        ringPaint?.style = Paint.Style.STROKE
        ringPaint?.strokeWidth = 1f
    }

    fun setColor(color: Int) {
        paint?.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (width <= 0 || height <= 0) {
            return
        }

        val tmpPaint = paint
        val ringPaint = ringPaint
        if (null != tmpPaint) {
            // The radius is half the width, so in a view taller than wide the circle touches only
            // the sides, while a wider one clips it at top and bottom.
            canvas?.drawCircle(width / 2f, height / 2f, width / 2f, tmpPaint)
            if (tmpPaint.color == Color.WHITE && null != ringPaint) {
                canvas?.drawCircle(width / 2f, height / 2f, width / 2f, ringPaint)
            }
        }
        super.onDraw(canvas)
    }
}
