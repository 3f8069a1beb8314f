/*
 * Groups the gallery's static helpers: it sends background tasks through a runner that can be
 * swapped, saves bitmaps with optional rotation, deletes media-store rows and then rescans, caches
 * screen sizes and pauses or resumes the Fresco image pipeline. Tasks go through taskExecutor,
 * which forwards to a lazily fetched NORMAL pool from ThreadHelper until setTaskExecutor replaces
 * it. Screen width and height are stored in fields after the first query, so later calls ignore
 * the context passed in. saveBitmap writes into FileFilterHolder.pathPrefix, or into a gallery_tmp
 * folder under external storage when that prefix is empty.
 */
package com.lemon.faceu.gallery

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Point
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.WindowManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.thread.TaskType
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.concurrent.ThreadPoolExecutor

object GalleryUtils {

    /**
     * Zero means not measured yet; the cache is used only once it holds a positive value.
     */
    private var cachedScreenWidth = 0

    private var cachedScreenHeight = 0

    interface TaskRunner {
        fun removeTask(task: Runnable?)
        fun execute(task: Runnable)
    }

    /**
     * Lazy, so ThreadHelper is asked for the pool only the first time the default runner runs or
     * removes a task.
     */
    private val defaultExecutorLazy: ThreadPoolExecutor by lazy {
        ThreadHelper.getExecutor(TaskType.NORMAL)
    }
    private val defaultExecutor: ThreadPoolExecutor
        get() =
            defaultExecutorLazy

    /**
     * The default runner forwards to the pool; ThreadPoolExecutor.remove can only drop a task that
     * is still queued, not one that has already started.
     */
    private var taskExecutor: TaskRunner = object : TaskRunner {
        override fun removeTask(task: Runnable?) {
            defaultExecutor.remove(task)
        }

        override fun execute(task: Runnable) {
            defaultExecutor.execute(task)
        }
    }

    /**
     * Replaces the runner for every later execute and removeTask call, including tasks that are
     * then removed from a different runner than the one that queued them.
     */
    @JvmStatic
    fun setTaskExecutor(executor: TaskRunner) {
        taskExecutor = executor
    }

    fun execute(task: Runnable) {
        taskExecutor.execute(task)
    }

    /**
     * A null task returns early, so a runner never receives null through this method.
     */
    fun removeTask(task: Runnable?) {
        if (task == null) {
            return
        }
        taskExecutor.removeTask(task)
    }

    /**
     * The +0.5 rounds to nearest before truncation; e.g. 10 dp at density 2.75 gives 27.5 + 0.5 =
     * 28.
     */
    fun dp2px(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Throws FileNotFoundException when the folder can't be created or the file can't be opened;
     * returns the written path.
     */
    @Throws(FileNotFoundException::class)
    fun saveBitmap(bitmap: Bitmap, rotate: Int, isTmp: Boolean): String {
        val parentStr = if (FileFilterHolder.pathPrefix.isEmpty()) {
            Environment.getExternalStorageDirectory().toString() + "/gallery_tmp";
        } else {
            FileFilterHolder.pathPrefix
        }
        val parent = parentStr
        val parentFile = File(parent)
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw FileNotFoundException()
        }
        // The name is the current time in milliseconds; isTmp only appends .tmp after .jpg.
        val newFileName = "$parent/${System.currentTimeMillis()}${if (isTmp) ".jpg.tmp" else ".jpg"}"
        val imageFile = FileOutputStream(newFileName)
        try {
            // rotateBitmap recycles the caller's bitmap when rotate is non-zero, so the caller
            // must not use it afterwards.
            var saveBitmap = rotateBitmap(bitmap, rotate)!!
            saveBitmap.compress(Bitmap.CompressFormat.PNG, 100, imageFile)
        } finally {
            imageFile.close()
        }
        return newFileName

    }

    /**
     * Rotates about the centre; with the matrix, createBitmap grows the bounds to fit, e.g. 100x50
     * turned 90 degrees becomes 50x100. Zero degrees or null returns the input as is.
     */
    private fun rotateBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        if (degrees == 0 || bitmap == null) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.setRotate(degrees.toFloat(), (bitmap.width / 2).toFloat(), (bitmap.height / 2).toFloat())
        val bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        bitmap.recycle()
        return bmp
    }

    /**
     * LIKE with a trailing % matches every row whose _data starts with path, so a folder path hits
     * everything beneath it; % or _ inside path also act as wildcards. Returns true if either the
     * image or the video table lost at least one row.
     */
    fun deleteMediaByPath(context: Context, path: String): Boolean {
        val delete = context.contentResolver
            .delete(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "_data like ?",
                arrayOf("$path%")
            ) > 0
        val deleteVideo = context.contentResolver
            .delete(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                "_data like ?",
                arrayOf("$path%")
            ) > 0

        notifyMediaScanner(context, path)
        return delete || deleteVideo
    }

    /**
     * On API 19 and up the file is scanned and the listener broadcasts afterwards; older versions
     * broadcast MEDIA_MOUNTED for the parent folder instead.
     */
    private fun notifyMediaScanner(context: Context, path: String) {
        if (Build.VERSION.SDK_INT >= 19) {
            MediaScannerConnection.scanFile(context, arrayOf(path), null,
                MediaScanListener(
                    context
                )
            )
        } else {
            val f = File(path)
            val parentFile = f.parentFile!!
            val uri = Uri.fromFile(parentFile!!.absoluteFile)
            context.sendBroadcast(Intent("android.intent.action.MEDIA_MOUNTED", uri))
        }


    }

    private class MediaScanListener(private val mContext: Context) :
        MediaScannerConnection.OnScanCompletedListener {
        override fun onScanCompleted(
            s: String?,
            uri: Uri?
        ) {
            // The uri from the scan is passed on as given, null included.
            val mediaScanIntent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            mediaScanIntent.data = uri
            mContext.sendBroadcast(mediaScanIntent)
        }
    }

    /**
     * getRealSize on API 17 and up includes the system bars, while getSize leaves them out. The
     * first result is kept, so later calls report the orientation of that first measurement.
     */
    fun getScreenWidth(context: Context): Int {
        if (cachedScreenWidth > 0) {
            return cachedScreenWidth
        }
        val wm = context.getSystemService("window") as WindowManager
        val outSize = Point()
        if (Build.VERSION.SDK_INT >= 17) {
            wm.defaultDisplay.getRealSize(outSize)
        } else {
            wm.defaultDisplay.getSize(outSize)
        }
        cachedScreenWidth = outSize.x
        return outSize.x
    }

    /**
     * Same steps as getScreenWidth, but it caches the y size.
     */
    fun getScreenHeight(context: Context): Int {
        if (cachedScreenHeight > 0) {
            return cachedScreenHeight
        }
        val wm = context.getSystemService("window") as WindowManager
        val outSize = Point()
        if (Build.VERSION.SDK_INT >= 17) {
            wm.defaultDisplay.getRealSize(outSize)
        } else {
            wm.defaultDisplay.getSize(outSize)
        }
        cachedScreenHeight = outSize.y
        return outSize.y
    }

    /**
     * Any Throwable is swallowed, for example when Fresco is not initialised, which turns the call
     * into a no-op.
     */
    fun pauseImagePipeline() {
        try {
            Fresco.getImagePipeline().pause()
        } catch (e: Throwable) {

        }
    }

    fun resumeImagePipeline() {
        try {
            Fresco.getImagePipeline().resume()
        } catch (e: Throwable) {

        }
    }
}
