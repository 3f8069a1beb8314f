/*
 * Turns ScrollScaleView into a circular cropper whose circle has a diameter of 80% of the view
 * width and is centred in the view. fitToView scales the image so its shorter side fills that
 * diameter and limits movement to the circle's bounding square. onDraw shades everything outside
 * the circle. createCroppedBitmap renders the view, clipped to the circle, into a square bitmap of
 * that diameter.
 */
package com.lemon.faceu.gallery.scrollscale

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet

class ScrollScaleCropView(context: Context, attr: AttributeSet?) : ScrollScaleView(context, attr) {

    private var paint: Paint? = null

    init {
        limitSameScale = false
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Made on first draw because it needs height. A stroke of half the height, drawn at radius
        // r plus half the stroke, has its inner edge on the crop circle and covers the area
        // outside it.
        val paint = paint ?: let {
            val p = Paint()
            p.isAntiAlias = true
            p.style = Paint.Style.STROKE
            p.color = 0x7f000000
            p.strokeWidth = height.toFloat() / 2
            this.paint = p
            p
        }

        canvas.drawCircle(
            width / 2f, height / 2f,
            width * 0.8f / 2 + paint.strokeWidth / 2,
            paint
        )
    }

    override fun fitToView() {
        val ratio = srcRect.height().toFloat() / srcRect.width()
        val dstWidth: Int
        val dstHeight: Int

        // The shorter side gets 0.8 of the width; e.g. width 1000 with a 600x900 source gives
        // ratio 1.5, dstWidth 800 and dstHeight 1200.
        if (ratio > 1) {
            dstWidth = (width * 0.8f).toInt()
            dstHeight = (dstWidth * ratio).toInt()
        } else {
            dstHeight = (width * 0.8f).toInt()
            dstWidth = (dstHeight / ratio).toInt()
        }
        val left = (width - dstWidth) / 2
        val top = (height - dstHeight) / 2
        initRect.set(left, top, left + dstWidth, top + dstHeight)
        dstRect.set(initRect)
        val dstMax = (width * 0.8f).toInt()
        val leftMax = (width - dstMax) / 2
        val topMax = (height - dstMax) / 2
        limitRect.set(leftMax, topMax, leftMax + dstMax, topMax + dstMax)
        baseScale = dstRect.width().toFloat() / srcRect.width()//计算原图与显示图的缩放比例
        initScale = baseScale
    }

    fun createCroppedBitmap(): Bitmap {
        val length = (width * 0.8f).toInt()
        val bitmap = Bitmap.createBitmap(
            length,
            length, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        val path = Path()
        val r = length / 2f
        path.addCircle(r, r, r, Path.Direction.CW)
        canvas.clipPath(path)
        // Moves the circle's square to the origin. draw still calls this class's onDraw, but that
        // ring lies outside the clip, so only the image remains.
        canvas.translate(-(width - length) / 2f, -(height - length) / 2f)
        super.draw(canvas)
        return bitmap
    }

    companion object
}
