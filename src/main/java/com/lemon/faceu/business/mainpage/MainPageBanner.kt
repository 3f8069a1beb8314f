/*
 * Holds one home-page banner's image source, deeplink, text and optional start and end times in
 * seconds. Callers use isInTimeWindow to check whether it is active, loadImage to fetch its
 * picture, and differsFrom to tell whether a new banner needs a fresh image.
 */
package com.lemon.faceu.business.mainpage

import android.content.Context
import android.support.annotation.DrawableRes
import android.support.annotation.RawRes
import com.lm.components.imagecache.ImageCache

/**
 * 首页 Banner Model 类
 */
class MainPageBanner(private val imageUrl: String, val deeplink: String,
                     val text: String?, val projectName: String?,
                     // 开始时间(秒级时间戳)
                     private val startTime: String?, private val endTime: String?,
                     @DrawableRes @RawRes val imageId: Int = 0) {

    /**
     * 获取当前的时间戳是否在 Banner 的有效范围
     */
    fun isInTimeWindow(timeStampInMills: Long): Boolean {
        val currentSecTimeStamp = timeStampInMills / 1000
        val startSecTimeStamp = startTime?.toLong() ?: 0
        val endSecTimeStamp = endTime?.toLong() ?: 0
        // A null or "0" end means no upper bound, and the end second itself is excluded. For
        // example, with start "100" and end "200", 150000 ms passes, but 200000 ms fails because
        // 200 > 199.
        return if (endSecTimeStamp == 0L) {
            startSecTimeStamp <= currentSecTimeStamp
        } else {
            startSecTimeStamp <= currentSecTimeStamp && endSecTimeStamp - 1 >= currentSecTimeStamp
        }
    }

    fun loadImage(context: Context, callBack: ImageCache.ImageLoadListener, report: () -> Unit) {
        // An empty URL falls back to the local imageId, and report is then not invoked.
        if (imageUrl.isEmpty()) {
            ImageCache.loadResource(context, imageId, callBack)
        } else {
            ImageCache.loadString(context, imageUrl, callBack)
            report.invoke()
        }
    }

    /**
     * Only the image source is compared, so deeplink or text changes do not count, and null always
     * differs.
     */
    fun differsFrom(other: MainPageBanner?): Boolean =
            when (other) {
                null -> true
                else -> imageUrl != other.imageUrl || imageId != other.imageId
            }

}
