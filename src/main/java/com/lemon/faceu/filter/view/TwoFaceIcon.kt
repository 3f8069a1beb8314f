/*
 * Shows one of two images on Fresco's SimpleDraweeView: one for the normal state and one for the
 * selected state. loadUrls resolves both strings, displays the one that matches the current
 * selection and prefetches the selected image. setSelected switches between them afterwards. While
 * the view is pressed, the drawable is dimmed unless local resources are in use.
 */
package com.lemon.faceu.filter.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.imagecache.ImageCache
import com.lm.components.imagecache.ImageUriResolver

class TwoFaceIcon(ctx: Context, attrs: AttributeSet?, defStyle: Int) : SimpleDraweeView(ctx, attrs, defStyle) {
    private val TAG = "TwoFaceIcon"
    private var useLocalRes: Boolean = false
    private var fullScreenRatio: Boolean = false
    private var localResIgnorePress: Boolean = false
    var normalUrl: Uri? = null
    var selectedUrl: Uri? = null
    /**
     * Leaves RGB unchanged and multiplies alpha by 0.5.
     */
    private val colorMatrix = ColorMatrix(floatArrayOf(
            1f, 0f, 0f, 0f, 0f,//r
            0f, 1f, 0f, 0f, 0f,//g
            0f, 0f, 1f, 0f, 0f,//b
            0f, 0f, 0f, 0.5f, 0f//a
    ))

    private val colorMatrixFilter = ColorMatrixColorFilter(colorMatrix)

    constructor(ctx: Context) : this(ctx, null)

    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)

    init {
        init()
    }

    fun loadUrls(context: Context, normalUrl: String, selectedUrl: String) {
        this.normalUrl = resolveUrl(normalUrl)
        this.selectedUrl = resolveUrl(selectedUrl)
        setImageURI(if (isSelected) this.selectedUrl else this.normalUrl)
        // Digit-only strings name resources and are not prefetched. TextUtils.isDigitsOnly is also
        // true for an empty string, so an empty selected URL is skipped as well.
        if (!TextUtils.isDigitsOnly(selectedUrl)) {
            ImageCache.prefetch(AppSettings.getInstance().context, selectedUrl)
        }
    }

    private fun resolveUrl(str: String): Uri {
        // A non-empty all-digit string such as "2131230" is read as a resource id. Anything else,
        // including an empty string, goes to parseUri. A digit string beyond Int range makes toInt
        // throw NumberFormatException.
        return if (str.isNotEmpty() && TextUtils.isDigitsOnly(str)) ImageUriResolver.getResourceUri(str.toInt()) else ImageUriResolver.parseUri(str)
    }

    fun setUseLocalRes(useLocalRes: Boolean) {
        this.useLocalRes = useLocalRes
    }

    fun setLocalResIgnorePress(ignore: Boolean) {
        localResIgnorePress = ignore
    }

    fun setFullScreenRatio(fullScreenRatio: Boolean) {
        this.fullScreenRatio = fullScreenRatio
    }

    fun setPlaceHolder(resId: Int) {
        hierarchy.setPlaceholderImage(resId)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        setImageURI(if (selected) selectedUrl else normalUrl)
    }

    override fun onDraw(canvas: Canvas) {
        try {
            // Drawing exceptions are logged and not rethrown.
            super.onDraw(canvas)
        } catch (e: Exception) {
            Logger2.w(TAG, "exception occured when onDraw:", e)
        }
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        super.dispatchSetPressed(pressed)
        drawable?.let {
            if (pressed) {
                // With local resources the filter is neither applied nor cleared, so pressing
                // leaves the drawable as it is.
                if (useLocalRes) return
                it.colorFilter = colorMatrixFilter
            } else {
                if (useLocalRes) return
                it.clearColorFilter()
            }
        }
    }

    fun init() {

    }

    fun clear() {

    }
}
