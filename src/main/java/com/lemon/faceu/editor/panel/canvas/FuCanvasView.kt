/*
 * Freehand drawing view: touch strokes are recorded as StrokePath entries in savePath. Once
 * finished, each stroke is painted onto an off-screen bitmap that onDraw copies to the screen, and
 * the stroke in progress is drawn live on top. Each stroke takes the current colour, width and
 * light flag at ACTION_DOWN. Undo removes the last entry and repaints the whole bitmap from the
 * remaining list, so savePath and the bitmap must stay in step. ActionCallback reports stroke
 * start, stroke finish and whether the history became empty.
 */
package com.lemon.faceu.editor.panel.canvas

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.lemon.ltcommon.extension.dp

class FuCanvasView@JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(ctx, attrs, defStyle) {

    private var touchEnabled: Boolean = false
    private var actionCallback: ActionCallback? = null
    private var downX: Float = 0.0F
    private var downY: Float = 0.0F
    private var upX: Float = 0.0F
    private var upY: Float = 0.0F
    private var drawCanvas: Canvas? = null
    private var defaultColor: Int = Color.parseColor("#772AF4")
    private var pointerId = 0
    private var lastX = 0f
    private var lastY = 0f
    private var light: Boolean = false
    /**
     * Created lazily at the view's size on first access; onDraw only reaches it once width and
     * height are positive, and its size never changes after that.
     */
    val bitmap: Bitmap? by lazy {
        val b = Bitmap.createBitmap(this@FuCanvasView.width, this@FuCanvasView.height, Bitmap.Config.ARGB_8888)
        b
    }
    private var path = Path()
    private var paint = Paint()
    var savePath = ArrayList<StrokePath>()
    private var currentPath = StrokePath()
    private var paintSize = defaultStrokeSize
    private var paintColor = Color.WHITE

    fun setActionCallback(callback: ActionCallback) {
        this.actionCallback = callback
    }

    fun setPaintColor(color: Int) {
        paintColor = color
    }

    fun setPaintSize(size: Float) {
        paintSize = size
        light = false
    }

    fun setLight(light: Boolean) {
        this.light = light
        paintSize = defaultStrokeSize
        // Switches to a software layer so that the BlurMaskFilter used by light strokes renders on
        // screen.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
    }

    fun setTouchAble(able: Boolean) {
        touchEnabled = able
    }

    fun undo() {
        if (savePath.isEmpty()) {
            return
        }
        savePath.removeAt(savePath.lastIndex)
        // Clears the bitmap and replays every remaining stroke, because committed strokes are
        // merged into pixels and cannot be removed one by one.
        drawCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        if (savePath.size > 0) {
            for (path in savePath) {
                drawStroke(path, drawCanvas)
            }
        }
        invalidate()
        actionCallback?.onHistoryChanged(savePath.isEmpty())
    }

    fun clear() {
        savePath.clear()
        drawCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        invalidate()
        actionCallback?.onHistoryChanged(true)
    }

    public override fun onDraw(canvas: Canvas) {
        if (width <= 0 || height <= 0) {
            return
        }
        canvas.drawColor(Color.TRANSPARENT)
        bitmap?.let {
            canvas.drawBitmap(it, 0f, 0f, null)
        }
        // The stroke in progress is not on the bitmap yet, so it is drawn directly each frame
        // until commitLastStroke marks it finished.
        if (!currentPath.isFinish()) {
            drawStroke(currentPath, canvas)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) {
            return false
        }
        var x = event.getX(0)
        var y = event.getY(0)
        // Only the first pointer is tracked; ACTION_MOVE is ignored when its id differs from the
        // one captured at ACTION_DOWN.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pointerId = event.getPointerId(0)
                startStroke()
                moveTo(x, y)
                invalidate()
                // Stops parent containers from taking over the gesture, for example as a scroll,
                // while drawing.
                parent.requestDisallowInterceptTouchEvent(true)
                actionCallback?.onStrokeStart()
            }
            MotionEvent.ACTION_MOVE -> {
                if (event.getPointerId(0) == pointerId) {
                    quadTo(x, y)
                    invalidate()
                }
            }
            MotionEvent.ACTION_UP -> {
                finishStroke()
            }
            MotionEvent.ACTION_CANCEL -> {
                finishStroke()
            }
        }
        return true
    }

    private fun finishStroke() {
        endStroke()
        commitLastStroke()
        actionCallback?.onStrokeFinished()
    }

    fun complete() {
        // Commits a stroke still in progress so that it reaches the bitmap; with nothing saved
        // there is nothing to commit.
        if (!savePath.isEmpty() && !currentPath.isFinish()) {
            finishStroke()
        }
    }

    private fun startStroke() {
        currentPath = StrokePath()
        path = Path()
        currentPath.path = path
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = paintColor
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = paintSize
        currentPath.paint = paint
        currentPath.color = paintColor
        // Setting blurred runs its setter, which copies paint into blurPaint and turns the main
        // paint white, so it must come after paint and color are assigned.
        currentPath.blurred = light
        savePath.add(currentPath)
    }

    private fun moveTo(x: Float, y: Float) {
        path.moveTo(x, y)
        lastX = x
        lastY = y
        downX = x
        downY = y
        currentPath.startX = x
        currentPath.startY = y
    }

    private fun quadTo(x: Float, y: Float) {
        val dx = Math.abs(x - lastX)
        val dy = Math.abs(lastY - y)
        // Points closer than touchSlop (1dp) on both axes are skipped. Each accepted point becomes
        // the control point of a quadratic curve that ends at the midpoint to the next point,
        // which smooths the line: from (0,0) to (10,0), the curve is controlled by (0,0) and ends
        // at (5,0).
        if (dx >= touchSlop || dy >= touchSlop) {
            path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2)
            lastX = x
            lastY = y
        }
    }

    private fun endStroke() {
        upX = this.lastX
        upY = this.lastY
        // Compares against lastX/lastY, the last accepted point, so jitter below touchSlop still
        // counts as a tap.
        if (Math.abs(downX - upX) < touchSlop && Math.abs(downY - upY) < touchSlop) {
            // a tap without movement is drawn as a dot
            currentPath.type = 0
            paint.style = Paint.Style.FILL
            currentPath.blurPaint?.style = Paint.Style.FILL
        } else {
            currentPath.type = 1
            paint.style = Paint.Style.STROKE
            path.lineTo(lastX, lastY)
        }
    }

    private fun drawStroke(stroke: StrokePath, canvas: Canvas?) {
        when (stroke.type) {
            // dot
            0 -> {
                // A dot is a circle whose radius is half the stroke width at the down point, so
                // its diameter matches a line of the same size.
                canvas?.drawCircle(stroke.startX, stroke.startY, stroke.paint.strokeWidth / 2, stroke.paint)
                if (stroke.blurred) {
                    stroke.blurPaint?.let {
                        canvas?.drawCircle(stroke.startX, stroke.startY, it.strokeWidth / 2, it)
                    }
                }
            }
            // line
            1 -> {
                canvas?.drawPath(stroke.path, stroke.paint)
                if (stroke.blurred) {
                    stroke.blurPaint?.let {
                        canvas?.drawPath(stroke.path, it)
                    }

                }
            }
        }
    }

    private fun commitLastStroke() {
        if (savePath.isEmpty()) {
            return
        }
        if (drawCanvas == null) {
            bitmap?.let {
                drawCanvas = Canvas(it)
            }
        }
        drawStroke(savePath.last(), drawCanvas)
        // savePath.last() is currentPath, since startStroke appends it; marking it finished stops
        // onDraw from drawing it a second time over the bitmap.
        currentPath.finished = true
        invalidate()
    }

    fun hasStrokes(): Boolean = savePath.size > 0

    interface ActionCallback {
        fun onStrokeStart()
        fun onStrokeFinished()
        fun onHistoryChanged(isEmpty: Boolean)
    }

    inner class StrokePath {
        var finished: Boolean = false
        var startX = 0f
        var startY = 0f
        var path = Path()
        var paint = Paint()
        var color: Int = Color.TRANSPARENT
        var blurPaint: Paint? = null
        var type: Int = 1
            set(value) {
                field = value
            }

        var blurred: Boolean = false
            set(value) {
                field = value
                if (field) {
                    // The glow copy keeps the white core's style but uses paintStrokeWidth and an
                    // OUTER blur of blurRadius, so only the halo outside the stroke is coloured;
                    // black falls back to defaultColor.
                    blurPaint = Paint(paint)
                    blurPaint?.strokeWidth = paintStrokeWidth
                    if (color == Color.BLACK) {
                        blurPaint?.color = defaultColor
                    } else {
                        blurPaint?.color = color
                    }
                    blurPaint?.maskFilter = BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.OUTER)
                    paint.color = Color.WHITE
                    paint.strokeWidth = paintStrokeWidth
                }
            }

        fun isFinish(): Boolean {
            return finished
        }
    }

    companion object {

        private val touchSlop = 1.dp.toInt()

        val defaultStrokeSize: Float = 8f.dp.toFloat()
        val smallStrokeSize: Float = 4f.dp.toFloat()
        val bigStrokeSize: Float = 16f.dp.toFloat()
        val paintStrokeWidth: Float = 10f.dp.toFloat()
        val blurRadius: Float = 10f.dp.toFloat()

    }
}
