/*
 * Turns raw touch events on a view into scroll, pinch, double-tap, fling and down/up callbacks,
 * which the owner supplies through the lateinit function properties. onTouchEvent feeds a
 * GestureDetector on every event and a ScaleGestureDetector only while more than one pointer is
 * down, after first storing the pointers' centroid for the scale listener. A fling is simulated on
 * the main looper as a linear slowdown, reporting per-frame deltas until it ends or a new touch
 * stops it. The touching, handled and scaling flags carry state between events.
 */
package com.lemon.faceu.gallery.scrollscale

import android.annotation.SuppressLint
import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import kotlin.math.sqrt

@SuppressLint("AppCompatCustomView")
open class TouchGestureHandler(val view: View) {
    /**
     * Whether the current gesture has scrolled or begun a pinch; returned for single-pointer
     * events and cleared when the fingers lift.
     */
    private var handled: Boolean = false
    fun setHandled(handled: Boolean) {
        this.handled = handled
    }

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Mean position of all pointers in the latest multi-pointer event.
     */
    private val centroid: PointF = PointF()

    /**
     * Focus of the current pinch or double tap, measured from the view centre.
     */
    private val focusPoint: PointF = PointF()

    /**
     * True between onScaleBegin and onScaleEnd; scrolls are ignored meanwhile.
     */
    private var scaling: Boolean = false

    private var gestureDetector = GestureDetector(view.context, GestureListener())

    private val scaleDetector = ScaleGestureDetector(view.context, ScaleListener())

    private var flingRunnable: Runnable? = null

    private var touching = false

    /**
     * The first event after the fingers lifted counts as a new touch: it stops any running fling
     * and calls onDown.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touching) {
            touching = true
            stopFling()
            onDown()
        }
        val fingerUpHandle = {
            if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
                touching = false
                handled = false
                onUp()
            }
        }

        val pointers = event.pointerCount
        if (pointers > 1) {
            var totalX = 0F
            var totalY = 0F
            for (i in 0 until pointers) {
                totalX += event.getX(i)
                totalY += event.getY(i)
            }
            // centroid must be set before the scale detector runs, because onScaleBegin reads it
            // to fix the pinch focus.
            centroid.set(totalX / pointers, totalY / pointers)
            scaleDetector.onTouchEvent(event)
            gestureDetector.onTouchEvent(event)
            fingerUpHandle.invoke()
            return true
        } else {
            gestureDetector.onTouchEvent(event)
        }
        // On up or cancel the flags reset before returning, so the last event of a single-pointer
        // gesture returns false.
        fingerUpHandle.invoke()
        return handled
    }

    fun isFlinging(): Boolean {
        return flingRunnable != null
    }

    /**
     * Only one fling runs at a time. Its duration in milliseconds is speed / 40, and velocity
     * falls linearly to zero over it, so distance so far is mean velocity times elapsed time,
     * divided by 1000 because velocity is per second. Example: velX 2000 and timeLen 50 give 37.5
     * px at 25 ms and 50 px at the end. Each frame, about every 16 ms, reports only the change
     * since the last one. Velocities are negated to match the sign of GestureDetector scroll
     * distances.
     */
    private fun startFling(velocityX: Float, velocityY: Float) {
        if (flingRunnable == null) {
            val velX = -velocityX
            val velY = -velocityY
            val timeSpan = SystemClock.elapsedRealtime()
            val speed = sqrt((velocityX * velocityX).toDouble() + (velocityY * velocityY).toDouble()).toLong()
            //速度越快时间越长
            var timeLen = speed / 40
            val lastPoint: PointF = PointF()
            val r = object : Runnable {
                override fun run() {
                    //当前时间
                    var curTime = SystemClock.elapsedRealtime()
                    //执行了多久
                    var spentTime = curTime - timeSpan
                    var loop = true
                    if (spentTime >= timeLen) {
                        //已经运行完毕
                        spentTime = timeLen
                        loop = false
                    }
                    //减速度
                    val acceleration = velX / timeLen
                    //截止此刻的速度
                    val curV = velX - acceleration * spentTime
                    //根据时间，速度算出来当前走了多远
                    val totalDeltaX = (velX + curV) * spentTime / 2.0F / 1000.0F
                    val totalAccelerationY = velY / timeLen
                    val curVY = velY - totalAccelerationY * spentTime
                    val totalDeltaY = (velY + curVY) * spentTime / 2.0F / 1000.0F
                    val deltaX = totalDeltaX - lastPoint.x
                    val deltaY = totalDeltaY - lastPoint.y
                    lastPoint.set(totalDeltaX, totalDeltaY)
                    this@TouchGestureHandler.onFling(deltaX, deltaY)
                    if (loop) {
                        handler.postDelayed(this, 16)
                    } else {
                        flingRunnable = null
                        this@TouchGestureHandler.onFlingEnd()
                    }
                }
            }
            flingRunnable = r
            handler.post(r)
        }
    }

    /**
     * Cancels the pending frame without calling onFlingEnd.
     */
    private fun stopFling() {
        if (flingRunnable != null) {
            handler.removeCallbacks(flingRunnable)
            flingRunnable = null
        }
    }

    /**
     * All callback properties must be set before the first touch, since they are invoked without
     * checks.
     */
    lateinit var onScroll: (Float, Float) -> Unit

    lateinit var onScale: (Float, PointF) -> Unit

    lateinit var onScaleEnd: () -> Unit

    lateinit var onDown: () -> Unit

    lateinit var onUp: () -> Unit

    lateinit var onFling: (deltaX: Float, deltaY: Float) -> Unit

    lateinit var onFlingEnd: () -> Unit

    lateinit var onDoubleTap: (PointF) -> Unit

    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent?,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            if (scaling) {
                return true
            }
            onScroll.invoke(distanceX, distanceY)
            setHandled(true)
            return true
        }

        override fun onFling(
            e1: MotionEvent?,
            e2: MotionEvent?,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            startFling(velocityX, velocityY)
            return true
        }

        /**
         * If the event is null, the previous focusPoint is passed again.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            // The tapped location is passed, measured from the view centre.
            if (e != null) {
                focusPoint.set(e.x - view.width / 2, e.y - view.height / 2)
            }
            onDoubleTap.invoke(focusPoint)
            return true
        }
    }

    inner class ScaleListener : ScaleGestureDetector.OnScaleGestureListener {
        /**
         * The focus is fixed once here from the centroid and kept for the whole pinch.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            scaling = true
            focusPoint.set(
                centroid.x - view.width / 2,
                centroid.y - view.height / 2
            )
            setHandled(true)
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            scaling = false
            onScaleEnd.invoke()
        }

        /**
         * Returning false makes the detector keep accumulating, so scaleFactor is relative to the
         * span when the pinch began, not to the previous event.
         */
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            this@TouchGestureHandler.onScale.invoke(detector.scaleFactor, focusPoint)
            return false
        }

    }
}
