/*
 * Shows a picture that the user can pan, pinch-zoom and double-tap zoom, drawn either from the
 * view's own drawable or, when there is none, through a TiledBitmapDrawer built from a region
 * decoder. The first onDraw fits the source into the view to set initRect, dstRect, limitRect and
 * the starting scale, and each later frame draws into dstRect. Gestures from TouchGestureHandler
 * go to scrollBy, scaleBy and restoreScale, which change offset and scale and then rebuild
 * dstRect. Zoom is split into a committed baseScale and a live scale factor, which are merged when
 * a pinch ends or an animated zoom finishes.
 */
package com.lemon.faceu.gallery.scrollscale

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent

import com.facebook.drawee.view.SimpleDraweeView

@SuppressLint("AppCompatCustomView")
open class ScrollScaleView : SimpleDraweeView {


    /**
     * Set by the first onDraw that runs at a non-zero size, and cleared by release so that the
     * next draw measures and fits again.
     */
    var hasInit = false
        private set

    /**
     * True while animateScale runs, and canOperate rejects every gesture until the animation ends.
     */
    private var animating = false
    /**
     * Set by applyScaleAt when dstRect no longer covers limitRect; restoreScale then animates back
     * to initScale.
     */
    private var outOfLimit = false

    private var bigBitmapPath: String? = null
    private var bigBitmapDecoder: BitmapRegionDecoder? = null
    private var regionView: TiledBitmapDrawer? = null

    /**
     * When true, touches go to the base view's handling and the gesture handler never sees them.
     */
    var externalEvent = false

    private val paint = Paint()
    val srcRect = Rect()    //图片原始矩形
    val initRect = Rect()   //按比例铺满屏幕矩形,图片默认显示尺寸
    val limitRect = Rect()  //设置限制区域矩形, 默认和initRect一致
    var initScale = 1f  //以initRect为基准
    /**
     * Chooses how panning and zoom are clamped: against the view bounds and innerRect when true,
     * or against limitRect when false; double-tap zoom works only when true.
     */
    var limitSameScale = true

    var allowInsideLimit = true

    val dstRect = Rect() //实际效果矩形
    /**
     * Committed zoom of the source; the drawn size is srcRect scaled by baseScale * scale.
     */
    var baseScale = 1f
    /**
     * Factor applied on top of baseScale during a pinch or animation, and reset to 1 after it is
     * merged into baseScale.
     */
    private var scale = 1f

    /**
     * Committed shift of dstRect from the centred position, in view pixels.
     */
    private val offset = PointF()
    // 存储从缩放手势开始到滑动结束的临时变量
    private val tempOffset = PointF()

    /**
     * initRect inset on each side by 0.099999994 of its size, used as the smallest rect a zoom-out
     * may reach.
     */
    private val innerRect = Rect()

    private val touchDetector = TouchGestureHandler(this)

    /**
     * Pan and fling both go to scrollBy; the tiled drawer reloads tiles only when the finger lifts
     * or a fling ends.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        paint.strokeWidth = 4f
        paint.color = 0xFFFFFFFF.toInt()
        touchDetector.onDown = { }
        touchDetector.onScroll = { x, y -> scrollBy(x, y) }
        touchDetector.onScale = { scaleFactor, pivot -> scaleBy(scaleFactor, pivot) }
        touchDetector.onScaleEnd = { restoreScale() }
        touchDetector.onUp = { onFinish() }
        touchDetector.onFling = { x, y -> scrollBy(x, y) }
        touchDetector.onFlingEnd = { onFinish() }
        touchDetector.onDoubleTap = { pointF -> onDoubleTapZoom(pointF) }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (externalEvent)
            return super.onTouchEvent(event)
        else {
            // Any non-null event is consumed so that the handler receives the whole gesture
            // sequence.
            event?.let {
                touchDetector.onTouchEvent(it)
                return true
            }
        }
        return false
    }

    /**
     * Only stored here; the decoder is used by the first onDraw when the view has no drawable.
     */
    fun setBigBitmap(bigBitmapPath: String, bigBitmapDecoder: BitmapRegionDecoder) {
        this.bigBitmapPath = bigBitmapPath
        this.bigBitmapDecoder = bigBitmapDecoder
    }

    /**
     * Clears the tiled state and the images so that the next onDraw takes the base path until a
     * new source is set.
     */
    fun release() {
        hasInit = false

        regionView?.release()
        bigBitmapPath = null
        bigBitmapDecoder = null
        regionView = null

        setImageResource(0)
        setBackgroundResource(0)
    }

    fun scrollBy(x: Float, y: Float) {
        // Ignored while there is nothing to show or an animated zoom is running.
        if (!canOperate()) return

        moveOffset(x, y)
        invalidate()
    }

    fun scaleBy(scale: Float, pivot: PointF) {
        if (!canOperate()) return

        // Caps baseScale * scale at 4; e.g. baseScale 2 with factor 2.5 gives 5, so the factor
        // becomes 4 / 2 = 2.
        val remainScale =  if ((baseScale * scale) >= 4f) 4f / baseScale else scale
        applyScaleAt(remainScale, pivot)
        invalidate()
    }

    fun restoreScale() {
        if (!canOperate()) return

        if (outOfLimit) {
            // A zoom left past limitRect springs back to initScale, centred on the view, over 100
            // ms, and the animation's end commits the state.
            animateScale(initScale, 100, PointF(width / 2f, height / 2f))
            return
        }
        // Commits the pinch: the factor merges into baseScale and the offset worked out during
        // scaling becomes the stored offset.
        baseScale *= scale
        scale = 1f
        offset.set(tempOffset)
    }

    fun onDoubleTapZoom(pivot: PointF) {
        if (!limitSameScale) return

        val realScale = baseScale * scale

        // temp equals realScale, so the steps are 1 to under 1.66 goes to 2, 1.66 to under 2.66
        // goes to 4, and anything else returns to 1; e.g. realScale 2 zooms to 4.
        val temp = realScale / 4f * 4
        val remainScale = if (temp >= 1 && temp < 1.66f) 2f
        else if (temp >= 1.66 && temp < 2.66f) 4f
        else 1f  //恢复到 1比1 状态

        animateScale(remainScale, 500, pivot)
    }

    /**
     * remainScale is the target total zoom, so the animator runs scale from its current value to
     * remainScale / baseScale.
     */
    private fun animateScale(
        remainScale: Float,
        duration: Long,
        pivot: PointF
    ) {
        if (!canOperate()) return

        ValueAnimator.ofFloat(scale, remainScale / baseScale).apply {
            this.duration = duration
            addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                applyScaleAt(value, pivot)
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {

                }

                // Commits the animated zoom the same way restoreScale commits a pinch, and unlocks
                // gestures.
                override fun onAnimationEnd(animation: Animator?) {
                    animating = false
                    baseScale *= scale
                    scale = 1f
                    offset.set(tempOffset)
                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationRepeat(animation: Animator?) {

                }

            })
            start()
            // Set after start(), but start() returns before the first animated frame, so gestures
            // are locked for the whole animation.
            animating = true
        }
    }

    fun onFinish() {
        // Asks the tiled drawer to load tiles for the current viewport, once motion has stopped.
        regionView?.loadVisibleTiles()
    }

    private fun canOperate(): Boolean {
        return when {
            drawable == null && regionView == null -> {
                false
            }
            animating -> {
                false
            }
            else -> true
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        // With neither a drawable nor a big bitmap path set, the base view draws as usual.
        if (drawable == null && bigBitmapPath == null) {
            super.onDraw(canvas)
            return
        }

        if (!hasInit) {
            setBackgroundColor(resources.getColor(android.R.color.black))
            if (drawable != null) {
                // With a drawable, the source size is taken as the view size; the tiled path uses
                // the decoded image size.
                srcRect.set(0, 0, width, height)
            } else {
                regionView = TiledBitmapDrawer(this, bigBitmapPath!!, Point(width, height), bigBitmapDecoder!!)
                srcRect.set(0, 0, regionView!!.imageSize.x, regionView!!.imageSize.y)
            }

            fitToView()
            innerRect.set(
                    initRect.left + (initRect.width() * 0.099999994f).toInt(),
                    initRect.top + (initRect.height() * 0.099999994f).toInt(),
                    initRect.right - (initRect.width() * 0.099999994f).toInt(),
                    initRect.bottom - (initRect.height() * 0.099999994f).toInt())

            // A zero-size first layout leaves hasInit false, so the fit runs again on a later
            // draw.
            if (width != 0 && height != 0)
                hasInit = true
        }

        if (drawable != null) {
            canvas.save()
            canvas.translate(dstRect.left.toFloat(), dstRect.top.toFloat())
            // The drawable is drawn from dstRect's top-left corner at the combined zoom.
            canvas.scale(baseScale * scale, baseScale * scale)
            drawable.draw(canvas)
            canvas.restore()
        } else {
            regionView!!.apply {
                setViewport(dstRect)
                draw(canvas)
            }
        }
    }

    /**
     * Fits srcRect inside the view keeping its aspect ratio and centres it, never enlarging a
     * source that already fits; e.g. source 2160x1920 in 1080x1920 gives ratio 2 > 1, so g = 0.5,
     * size 1080x960, y = 480.
     */
    open fun fitToView() {
        val widthOverflow = srcRect.width() > width
        val heightOverflow = srcRect.height() > height
        val g: Float
        val w: Int
        val h: Int
        var x = 0
        var y = 0
        if (widthOverflow || heightOverflow) {
            if (srcRect.width() / width.toFloat() > srcRect.height() / height.toFloat()) {
                g = width / srcRect.width().toFloat()
                w = width
                h = (srcRect.height() * g).toInt()
                y = (height - h) / 2
            } else {
                g = height / srcRect.height().toFloat()
                h = height
                w = (srcRect.width() * g).toInt()
                x = (width - w) / 2
            }
        } else {
            g = 1f
            w = srcRect.width()
            h = srcRect.height()
            x = (width - w) / 2
            y = (height - h) / 2
        }

        initRect.set(x, y, x + w, y + h)
        // Resets dstRect and limitRect to the fitted rect and sets both scales to the fit factor,
        // discarding any earlier zoom or pan.
        dstRect.set(initRect)
        limitRect.set(initRect)

        baseScale = g
        initScale = g
    }

    private fun moveOffset(x: Float, y: Float) {
        val realScale =  baseScale * scale
        val w = srcRect.width() * realScale
        val h = srcRect.height() * realScale
        val left = width / 2 - w / 2
        val top = height / 2 - h / 2

        // Moving the finger by x shifts the image by -x, since offset is subtracted.
        offset.x -= x
        offset.y -= y

        if (limitSameScale) {
            // An image no narrower than the view is held centred by undoing the move; otherwise
            // its edges may not come inside the view. E.g. view 1000 and image 1500 give left
            // -250, so offset.x stays in [-250, 250].
            if (dstRect.width() <= width) {
                offset.x += x
            } else {
                if (left + offset.x > 0) {
                    offset.x = -left
                }

                if (left + w + offset.x < width) {
                    offset.x = width - left - w
                }
            }

            if (dstRect.height() <= height) {
                offset.y += y
            } else {
                if (top + offset.y > 0) {
                    offset.y = -top
                }

                if (top + h + offset.y < height) {
                    offset.y = height - top - h
                }
            }

        } else {
            // Without the same-scale rule, the image edges are held outside limitRect's edges on
            // both axes.
            if (left + offset.x > limitRect.left) {
                offset.x = limitRect.left - left
            }

            if (left + w + offset.x < limitRect.right) {
                offset.x = limitRect.right - left - w
            }

            if (top + offset.y > limitRect.top) {
                offset.y = limitRect.top - top
            }

            if (top + h + offset.y < limitRect.bottom) {
                offset.y = limitRect.bottom - top - h
            }
        }

        val newLeft = left + offset.x
        val newTop = top + offset.y

        dstRect.set(newLeft.toInt(),
                newTop.toInt(),
                newLeft.toInt() + w.toInt(),
                newTop.toInt() + h.toInt())
    }

    /**
     * Works out a candidate offset in tempOffset from the stored offset, which stays unchanged
     * until restoreScale or an animation end commits it.
     */
    private fun applyScaleAt(remainScale: Float, pivot: PointF) {
        scale = remainScale
        val realScale = baseScale * scale
        val w = srcRect.width() * realScale
        val h = srcRect.height() * realScale
        val left = width / 2 - w / 2
        val top = height / 2 - h / 2
        tempOffset.set(offset)
        if (limitSameScale) {
            // The factor at which the image would exactly match the view width or height at the
            // current baseScale.
            val widthMinScale = width / srcRect.width().toFloat() / baseScale
            val heightMinScale = height / srcRect.height().toFloat() / baseScale
            if (dstRect.width() > width) {
                when {
                    widthMinScale == 1f -> tempOffset.x = 0f
                    // Zooming out moves the offset toward 0 in proportion, reaching 0 when scale
                    // reaches the min factor.
                    scale < 1 -> tempOffset.x = (scale - widthMinScale) * offset.x / (1 - widthMinScale)
                    else -> {
                        val tempMinScale = if (baseScale * srcRect.width() > width) 1f else width / baseScale / srcRect.width()
                        // Zooming in moves the offset away from the pinch pivot by the amount
                        // scale goes past the factor at which the image first fills the view.
                        tempOffset.x = offset.x + (offset.x - pivot.x) * (scale - tempMinScale)
                    }
                }
            } else {
                // An image no wider than the view is centred and its stored offset is cleared.
                tempOffset.x = 0f
                offset.x = 0f
            }

            if (dstRect.height() > height) {
                when {
                    heightMinScale == 1f -> tempOffset.y = 0f
                    scale < 1 -> tempOffset.y = (scale - heightMinScale) * offset.y / (1 - heightMinScale)
                    else -> {
                        val tempMinScale = if (baseScale * srcRect.height() > height) 1f else height / baseScale / srcRect.height()
                        tempOffset.y = offset.y + (offset.y - pivot.y) * (scale - tempMinScale)
                    }
                }
            } else {
                tempOffset.y = 0f
                offset.y = 0f
            }
        } else {
            val widthMinScale = limitRect.width() / srcRect.width().toFloat() / baseScale
            val heightMinScale = limitRect.height() / srcRect.height().toFloat() / baseScale
            // Uses limitRect in place of the view; widthLimit and heightLimit are the sizes the
            // image has when its larger min factor fits it to limitRect.
            val minScale = Math.max(widthMinScale, heightMinScale)
            val ratio = srcRect.height() / srcRect.width().toFloat()
            val widthLimit = if (widthMinScale > heightMinScale) (limitRect.height() / ratio).toInt() else limitRect.width()
            if (dstRect.width() > widthLimit) {
                when {
                    minScale == 1f -> tempOffset.x = 0f
                    scale < 1 -> tempOffset.x = (scale - minScale) * offset.x / (1 - minScale)
                    else -> {
                        val tempMaxScale = if (baseScale * srcRect.width() > widthLimit) 1f else widthLimit / baseScale / srcRect.width()
                        tempOffset.x = offset.x + (offset.x - pivot.x) * (scale - tempMaxScale)
                    }
                }
            } else {
                tempOffset.x = 0f
                offset.x = 0f
            }

            val heightLimit = if (widthMinScale > heightMinScale) limitRect.height() else (limitRect.width() * ratio).toInt()
            if (dstRect.height() > heightLimit) {
                when {
                    minScale == 1f -> tempOffset.y = 0f
                    scale < 1 -> tempOffset.y = (scale - minScale) * offset.y / (1 - minScale)
                    else -> {
                        val tempMaxScale = if (baseScale * srcRect.height() > heightLimit) 1f else heightLimit / baseScale / srcRect.height()
                        tempOffset.y = offset.y + (offset.y - pivot.y) * (scale - tempMaxScale)
                    }
                }
            } else {
                tempOffset.y = 0f
                offset.y = 0f
            }
        }

        val newLeft = left + tempOffset.x
        val newTop = top + tempOffset.y
        // dstRect is grown by one pixel on each side of the computed bounds.
        dstRect.set(newLeft.toInt() - 1,
                newTop.toInt() - 1,
                newLeft.toInt() + w.toInt() + 1,
                newTop.toInt() + h.toInt() + 1)
        //最大缩放不要超过限制矩形
        if (limitSameScale && allowInsideLimit) {
            outOfLimit = !dstRect.contains(limitRect)
            // A zoom-out that would go smaller than innerRect snaps to innerRect, with scale set
            // so the total equals 0.8 of initScale, and the offset cleared.
            if (!dstRect.contains(innerRect)) {
                dstRect.set(innerRect)
                this.scale = initScale * 0.8f / baseScale
                offset.set(0f, 0f)
            }
        } else if (!dstRect.contains(limitRect)) {
            dstRect.set(initRect)
            this.scale = initScale / baseScale
            offset.set(0f, 0f)
        }
    }

    companion object

}
