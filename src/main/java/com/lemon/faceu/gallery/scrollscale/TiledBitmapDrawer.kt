/*
 * Draws a large image file into a view at any zoom. At the fit-to-view zoom it shows one
 * low-resolution preview of the whole image, and when zoomed in it swaps in sharper per-tile
 * region decodes. The constructor reads the image bounds, lays out a grid of tiles in image pixels
 * and starts decoding the preview. setViewport records where the whole image sits in the view and
 * frees tiles that left the screen; loadVisibleTiles decodes on-screen tiles at the sample size
 * for the current zoom. draw paints each visible tile from its own bitmap or, lacking one, from
 * the matching crop of the preview, and decode results are handed back on the main looper, where
 * the tile arrays are written and the view is invalidated.
 */
package com.lemon.faceu.gallery.scrollscale

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.view.View
import com.lemon.faceu.gallery.GalleryUtils
import kotlin.math.max

class TiledBitmapDrawer(
    private val view: View,
    path: String,
    private val displaySize: Point,
    private val decoder: BitmapRegionDecoder
) {
    private val handler = Handler(Looper.getMainLooper())
    private val paint = Paint()

    /**
     * Image width and height in pixels, read from the file bounds without decoding any pixels.
     */
    val imageSize = Point()
    /**
     * Tile columns and rows: the integer image-to-display ratio on each axis, at least 1, so an
     * image of 4000x3000 on a 1000x1000 display gets 4x3 tiles.
     */
    private val tileGrid = Point()
    /**
     * Image size divided by display size on each axis; the larger of the two decides which side
     * fills the display at fit zoom.
     */
    private val imageRatio = PointF()
    /**
     * Zoom relative to the fit-to-view size; 1 means the whole image just fits.
     */
    private var scale = 1F
    /**
     * View position of the image's top-left corner.
     */
    private val offset = Point()
    /**
     * Image pixels per view pixel at fit zoom.
     */
    private val fitScale: Float
    /**
     * Tile bounds in image pixels, row-major with index y * columns + x; tileBitmaps,
     * tileSampleSizes and tileTasks use the same index.
     */
    private val tileRects: Array<RectF?>
    private var previewBitmap: Bitmap? = null
    /**
     * Sample size for the current zoom, set by computeSampleSize.
     */
    private var sampleSize = 0
    /**
     * Sample size at fit zoom; the preview is decoded with it, and in tileSampleSizes it marks a
     * tile that holds no bitmap of its own.
     */
    private val blankSampleSize: Int
    private val tileBitmaps: Array<Bitmap?>
    private val tileSampleSizes: IntArray
    private val tileTasks: Array<Runnable?>

    init {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, this)
        }
        imageSize.set(options.outWidth, options.outHeight)
        imageRatio.set(
            imageSize.x.toFloat() / displaySize.x,
            imageSize.y.toFloat() / displaySize.y
        )

        // Fit the axis whose ratio is larger and centre along the other. Example: 4000x3000 on a
        // 1000x1000 display gives ratios 4 and 3, so fitScale is 4, the image shows 750 px high
        // and offset.y is (1000 - 750) / 2 = 125.
        if (imageRatio.x > imageRatio.y) {
            fitScale = imageRatio.x
            offset.x = 0
            offset.y = ((displaySize.y - imageSize.y / imageRatio.x).toInt()) / 2
        } else {
            fitScale = imageRatio.y
            offset.y = 0
            offset.x = ((displaySize.x - imageSize.x / imageRatio.y).toInt()) / 2
        }

        tileGrid.set(
            max(imageRatio.x.toInt(), 1),
            max(imageRatio.y.toInt(), 1)
        )

        // Tiles split the image evenly, so the 4000x3000 example gives twelve 1000x1000 tiles;
        // fractional edges stay in the float RectF.
        tileRects = arrayOfNulls(tileGrid.x * tileGrid.y)
        val tileW = imageSize.x.toFloat() / tileGrid.x
        val tileH = imageSize.y.toFloat() / tileGrid.y
        for (y in 0 until tileGrid.y) {
            val top = y * tileH
            for (x in 0 until tileGrid.x) {
                val left = x * tileW
                tileRects[y * tileGrid.x + x] = RectF(left, top, left + tileW, top + tileH)
            }
        }

        // scale is still 1 here, so this yields the fit sample size (4 in the example), which
        // becomes the blank marker every tile starts with.
        computeSampleSize()
        blankSampleSize = sampleSize
        tileBitmaps = arrayOfNulls(tileGrid.x * tileGrid.y)
        tileSampleSizes = IntArray(tileGrid.x * tileGrid.y).also {
            it.fill(blankSampleSize)
        }
        tileTasks = arrayOfNulls(tileGrid.x * tileGrid.y)
        // The whole image is decoded once at the blank sample size to serve as the preview; the
        // result arrives later on the main looper.
        loadTile(RectF(0F, 0F, imageSize.x.toFloat(), imageSize.y.toFloat())) {
            previewBitmap = it
            view.invalidate()
        }
    }

    /**
     * Decodes every on-screen tile whose stored sample size differs from the current one;
     * off-screen tiles and tiles already at the current sample size are skipped.
     */
    fun loadVisibleTiles() {
        computeSampleSize()
        for (i in tileRects.indices) {
            val tileRect = tileRects[i]!!
            val tileRectInView = toViewRect(tileRect)
            val sampleSize = tileSampleSizes[i]
            if (sampleSize == this.sampleSize || !tileRectInView.intersects(
                    0F,
                    0F,
                    displaySize.x.toFloat(),
                    displaySize.y.toFloat()
                )
            ) {
                continue
            }
            // Back at fit zoom the preview is drawn instead of tiles, so stale tile bitmaps are
            // dropped rather than decoded again.
            if (this.sampleSize == blankSampleSize) {
                tileBitmaps[i] = null
                tileSampleSizes[i] = blankSampleSize
                continue
            }
            // Captured so the callback records the sample size the decode started with, even if
            // the zoom changes before it finishes.
            val curSampleSize = this.sampleSize
            // A newer request for the same tile replaces a pending one, so only the latest decode
            // for each tile stays queued.
            tileTasks[i]?.also {
                removeTask(it)
            }
            tileTasks[i] = loadTile(tileRect) { bitmap ->
                tileBitmaps[i] = bitmap
                tileSampleSizes[i] = curSampleSize
                view.invalidate()
            }
        }
        view.invalidate()
    }

    /**
     * Passes every task slot to removeTask, empty ones as null.
     */
    fun release() {
        tileTasks.forEach {
            removeTask(it)
        }
    }

    /**
     * Frees the bitmap of each tile that has one and is off-screen, resetting it to the blank
     * marker so loadVisibleTiles decodes it again once it is back in view.
     */
    private fun recycleInvisibleTiles() {
        computeSampleSize();
        for (i in tileRects.indices) {
            val tileRect = tileRects[i]!!
            val tileRectInView = toViewRect(tileRect)
            val sampleSize = tileSampleSizes[i]
            if (sampleSize == blankSampleSize || tileRectInView.intersects(
                    0F,
                    0F,
                    displaySize.x.toFloat(),
                    displaySize.y.toFloat()
                )
            ) {
                continue
            }
            tileBitmaps[i] = null
            tileSampleSizes[i] = blankSampleSize
        }
    }

    /**
     * Reads sampleSize when called, so the decode uses the current zoom's sample size, and the
     * region is truncated to whole pixels. The runnable goes to executeTask and its result reaches
     * done through the main-looper handler; it is returned so callers can cancel it with
     * removeTask.
     */
    private fun loadTile(tileRect: RectF, done: (Bitmap) -> Unit): Runnable {
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }
        val rect = Rect(
            tileRect.left.toInt(),
            tileRect.top.toInt(),
            (tileRect.left + tileRect.width()).toInt(),
            (tileRect.top + tileRect.height()).toInt()
        )
        val r = Runnable {
            val bitmap = decoder.decodeRegion(rect, options)
            handler.post {
                done(bitmap)
            }
        }
        executeTask(r)
        return r
    }

    /**
     * With fitScale / scale = 4, tmp goes 4, 2, 1, 0, which gives 4. Any ratio below 2, including
     * zoomed-in ratios below 1, gives 1.
     */
    private fun computeSampleSize() {
        // sScale is image pixels per view pixel at the current zoom. Example: fitScale 4 at scale
        // 2 gives 2, so sample size 2; a ratio of 3.9 truncates to 3 and also gives 2.
        val sScale = fitScale / scale
        var tmp = sScale.toInt()
        // largest power of two (at least 1) not above the scale ratio
        var sampleSize = 1
        while (true) {
            tmp /= 2
            if (tmp < 1) {
                break
            }
            sampleSize *= 2
        }
        this.sampleSize = sampleSize
    }

    /**
     * dstRect is where the whole image sits in view coordinates. The zoom is measured on the axis
     * that fills the display at fit: with fitScale taken from the width, a 2000 px wide dstRect on
     * a 1000 px display gives scale 2.
     */
    fun setViewport(dstRect: Rect) {
        val s = if (imageRatio.x > imageRatio.y) {
            dstRect.width().toFloat() / displaySize.x
        } else {
            dstRect.height().toFloat() / displaySize.y
        }
        applyViewport(dstRect.left, dstRect.top, s)
    }

    /**
     * Only frees off-screen tiles; new tiles are decoded only when loadVisibleTiles runs.
     */
    private fun applyViewport(x: Int, y: Int, s: Float) {
        offset.set(x, y)
        scale = s
        recycleInvisibleTiles()
    }

    private fun toViewRect(tileRect: RectF): RectF {
        return mapRect(offset, scale, tileRect)
    }

    /**
     * scale / fitScale converts image pixels to view pixels. Example: fitScale 4 at scale 1 maps a
     * 1000 px tile at image x 1000 to 250 view px starting at offset.x + 250.
     */
    private fun mapRect(offset: Point, scale: Float, tileRect: RectF): RectF {
        val s = scale / fitScale
        val left = offset.x + tileRect.left * s
        val top = offset.y + tileRect.top * s
        val width = tileRect.width() * s
        val height = tileRect.height() * s
        return RectF(left, top, left + width, top + height)
    }

    fun draw(canvas: Canvas) {
        // At fit zoom only the preview is drawn, stretched over the whole image's view rectangle.
        if (sampleSize == blankSampleSize) {
            previewBitmap?.let {
                val viewRect = toViewRect(RectF(0F, 0F, imageSize.x.toFloat(), imageSize.y.toFloat()))
                val dstRect = Rect(
                    viewRect.left.toInt() - 1,
                    viewRect.top.toInt() - 1,
                    viewRect.right.toInt() + 1,
                    viewRect.bottom.toInt() + 1
                )
                canvas.drawBitmap(it, Rect(0, 0, it.width, it.height), dstRect, paint)
            }
            return
        }
        for (i in tileRects.indices) {
            val tileRect = tileRects[i]!!
            val tileRectInView = toViewRect(tileRect)
            // Growing each destination by a pixel on every side overlaps neighbours, covering gaps
            // left by truncating the float edges to ints.
            val dstRect = Rect(
                tileRectInView.left.toInt() - 1,
                tileRectInView.top.toInt() - 1,
                tileRectInView.right.toInt() + 1,
                tileRectInView.bottom.toInt() + 1
            )
            // Tiles fully off the display are skipped.
            if (!dstRect.intersects(0, 0, displaySize.x, displaySize.y)) {
                continue
            }
            val bitmap = tileBitmaps[i]
            val previewBitmap = previewBitmap
            if (bitmap != null) {
                canvas.drawBitmap(
                    bitmap,
                    Rect(0, 0, bitmap.width, bitmap.height),
                    dstRect,
                    paint
                )
            } else if (previewBitmap != null) {
                // A 4000px-wide image decoded with sample size 4 gives a 1000px preview and a scale
                // of 0.25.
                val previewScale = previewBitmap.width.toFloat() / imageSize.x
                // With that 0.25 scale, the tile spanning image x 1000 to 2000 is cropped from
                // preview x 250 to 500 and stretched over the tile's destination.
                val scaledRect = RectF(
                    tileRect.left * previewScale,
                    tileRect.top * previewScale,
                    tileRect.right * previewScale,
                    tileRect.bottom * previewScale
                )
                canvas.drawBitmap(
                    previewBitmap,
                    Rect(
                        scaledRect.left.toInt(),
                        scaledRect.top.toInt(),
                        scaledRect.right.toInt(),
                        scaledRect.bottom.toInt()
                    ),
                    dstRect,
                    paint
                )
            }
        }
    }

    companion object {
        /**
         * All instances share GalleryUtils for running and removing decode tasks.
         */
        private var executeTask: (Runnable) -> Unit = GalleryUtils::execute
        /**
         * removeTask takes a nullable Runnable so release can pass empty task slots straight
         * through.
         */
        private var removeTask: (Runnable?) -> Unit = GalleryUtils::removeTask
    }
}
