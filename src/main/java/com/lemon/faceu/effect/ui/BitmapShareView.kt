/*
 * Share item that previews a captured bitmap and, from its action button, saves it as a file and
 * passes the path to a callback. showBitmap must run first; it keeps the original bitmap and
 * orientation and shows a preview sized 240dp wide. The first click builds a Completable that adds
 * the selected local watermark, rotates by the inverse of the capture orientation and saves on the
 * io scheduler, then calls back on the main thread. Later clicks reuse the stored path, and
 * onDestroy disposes a pending save.
 */
package com.lemon.faceu.effect.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.view.ViewGroup
import com.lemon.faceu.common.settings.FuCore
import com.lemon.faceu.common.util.BitmapUtils
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.common.utlis.WaterMarkManager
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.libeffect.R
import com.lm.components.utils.DimenUtils
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * description: 展示 bitmap，点击将 bitmap 保存至本地
 */
class BitmapShareView(parent: ViewGroup) : EffectShareItemView(parent) {
    /** bitmap 源图 */
    private var bitmap: Bitmap? = null
    /** bitmap 保持后的存储地址 */
    @Volatile
    private var savedPath: String? = null
    /** 拍照时手机方向 */
    private var orientation: Int = 1
    /** 点击事件回调 */
    private var callback: ((String) -> Unit)? = null
    /** 保存 bitmap 耗时任务 */
    private var saveDisposable: Disposable? = null

    override fun getTopMargin(): Int {
        return DimenUtils.dpToPx(45f)
    }

    override fun getItemSize(): Int {
        return DimenUtils.dpToPx(245f)
    }

    override fun getBackgroundColor(): Int {
        return context.resources.getColor(R.color.app_gray)
    }

    override fun getDescriptionTopMargin(): Int {
        return DimenUtils.dpToPx(26f)
    }

    override fun getDescriptionBottomMargin(): Int {
        return DimenUtils.dpToPx(30f)
    }

    override fun onDestroy() {
        saveDisposable?.dispose()
    }

    override fun onActionClicked() {
        // The path is kept after a save, so every later click skips the work and hands back the
        // same file.
        if (TextUtils.isEmpty(savedPath)) {
            showLoading()
            // A save still running from an earlier click is cancelled before a new one starts.
            saveDisposable?.dispose()
            // With no bitmap set, createSaveObservable returns null, no save starts and the
            // content is shown again.
            saveDisposable = createSaveObservable(bitmap, orientation)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.doOnComplete {
                        // savedPath is written on the io thread before onComplete and is volatile,
                        // so this main-thread read sees it.
                        callback?.invoke(savedPath!!)
                        showContent()
                    }
                    ?.subscribe({}, { showContent() })
            if (saveDisposable == null) showContent()
        } else {
            callback?.invoke(savedPath!!)
            showContent()
        }
    }

    private fun createSaveObservable(source: Bitmap?, phoneDirection: Int): Completable? {
        return source?.let {
            Completable.create { emitter ->
                var watermark: Bitmap? = null
                // Only a watermark that is a local resource gets decoded; any other selected
                // watermark leaves the image unmarked.
                if (WaterMarkManager.isWatermarkOn()) {
                    val entity = WaterMarkManager.getSelectedWatermark()
                    if (entity.isLocalRes) {
                        val appContext = FuCore.getCore().context
                        watermark = BitmapFactory.decodeResource(appContext.resources, entity.markRes)
                    }
                }

                //加水印
                val mark = watermark
                val targetBitmap =
                        if (mark != null) BitmapUtils.addWatermark(it, mark, phoneDirection) else it

                //方向纠正
                val rotateBitmap = BitmapUtils.rotateBitmap(ViewUtils.getInverseRotation(phoneDirection), targetBitmap)
                savedPath = saveBitmap(rotateBitmap)

                emitter.onComplete()
            }
        }
    }

    private fun saveBitmap(bitmap: Bitmap): String {
        // The file goes in the temp directory, named by the current time in milliseconds, with no
        // extension.
        val path = "${Constants.tempDir}${File.separator}${System.currentTimeMillis()}"
        BitmapUtils.savePng(bitmap, path)
        return path
    }

    /**
     * Only the preview is cropped; a later click saves the full original bitmap.
     */
    fun showBitmap(bitmap: Bitmap, orientation: Int) {
        val newBitmap = cropToRatio(bitmap)
        resizeView(newBitmap.width, newBitmap.height)
        imageView.setImageBitmap(newBitmap)
        this.orientation = orientation
        this.bitmap = bitmap
    }

    private fun cropToRatio(source: Bitmap): Bitmap {
        val w = source.width
        val h = source.height
        // A bitmap within one pixel of square is shown uncropped.
        if (Math.abs(w - h) <= 1) {
            return source
        }

        // The target height is four thirds of the width, so a 720x1280 frame gives ratioH 960 and
        // is cropped to 720x960.
        val ratioH = (w * 4f / 3f).toInt()
        if (Math.abs(ratioH - h) < 1) {
            return source
        }

        return BitmapUtils.cropBitmap(source, false, w, ratioH)
    }

    private fun resizeView(w: Int, h: Int) {
        val layoutParams = imageView.layoutParams
        layoutParams.width = DimenUtils.dpToPx(240f)
        // Height keeps the bitmap's aspect ratio against the fixed width, so a 720x960 bitmap gets
        // a height of four thirds of the width.
        layoutParams.height = (layoutParams.width * h / w.toFloat()).toInt()
        imageView.layoutParams = layoutParams
    }

    fun setCallback(block: (String) -> Unit) {
        callback = block
    }
}
