/*
 * Share item that downloads the image at a set URL into the temp directory as a JPEG and passes
 * the local path to a callback. It passes an empty string instead when there is no URL or the load
 * or save fails. The cache file is named from the URL, so a file left by an earlier click is
 * returned without loading again.
 */
package com.lemon.faceu.effect.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.ViewGroup
import com.lemon.faceu.common.util.BitmapUtils
import com.lemon.faceu.contants.Constants
import com.lm.components.imagecache.ImageCache
import com.lm.components.utils.DimenUtils
import com.lm.components.utils.FileNameUtils
import com.lm.components.utils.StringUtils2
import java.io.File

/**
 * description: 显示图片封面，点击下载资源至本地，并存储图片地址
 */
class ImageShareView(parent: ViewGroup) : EffectShareItemView(parent) {
    /** 图片地址*/
    private var imageUrl: String? = null
    /** 点击逻辑回调 */
    private var callback: ((String) -> Unit)? = null

    /**
     * Creates the temp directory if needed before returning a path inside it, appending .jpg to
     * the name taken from the URL.
     */
    private fun buildCachePath(url: String): String {
        val cacheDir = Constants.tempDir
        StringUtils2.makeDirs(cacheDir)
        val fileName = FileNameUtils.getFileName(url)
        return "$cacheDir/$fileName.jpg"
    }

    override fun getTopMargin(): Int {
        return DimenUtils.dpToPx(30f)
    }

    override fun getItemSize(): Int {
        return DimenUtils.dpToPx(87f)
    }

    override fun getBackgroundColor(): Int {
        return Color.parseColor("#F2F2F2")
    }

    override fun getDescriptionTopMargin(): Int {
        return DimenUtils.dpToPx(12f)
    }

    override fun getDescriptionBottomMargin(): Int {
        return DimenUtils.dpToPx(30f)
    }

    override fun onDestroy() {

    }

    override fun onActionClicked() {
        if (TextUtils.isEmpty(imageUrl)) {
            callback?.invoke("")
            return
        }

        val path = buildCachePath(imageUrl!!)
        if (File(path).exists()) {
            callback?.invoke(path)
            return
        }

        // The spinner stays until the load listener calls back, and both outcomes restore the
        // button.
        showLoading()
        imageUrl?.let { url ->
            ImageCache.loadString(context, url, object : ImageCache.ImageLoadListener {
                override fun onFailed() {
                    callback?.invoke("")
                    showContent()
                }

                override fun onLoaded(url: String, bitmap: Bitmap) {
                    // The loaded bitmap is written as JPEG to the cache path, and a failed write
                    // reports an empty path.
                    val success = BitmapUtils.saveToFile(bitmap, File(path), Bitmap.CompressFormat.JPEG)
                    callback?.invoke(if (success) path else "")
                    showContent()
                }
            })
        }
    }

    fun setImageUrl(url: String?) {
        imageUrl = url
    }

    fun setCallback(block: (String) -> Unit) {
        callback = block
    }
}
