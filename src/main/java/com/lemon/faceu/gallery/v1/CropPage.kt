/*
 * Shows the currently browsed media item in a scroll-and-scale crop view and saves the cropped
 * region as a new image. show builds the crop layout on its first call, then only re-attaches that
 * layout on later calls, and binds the item from the shared BrowseState each time. dismiss
 * releases the crop view and detaches the layout. The confirm button crops and saves the image,
 * wraps it as a MediaItem and passes it to singleSelect, routing with null only when that callback
 * reports true.
 */
package com.lemon.faceu.gallery.v1

import android.graphics.BitmapRegionDecoder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.facebook.common.util.UriUtil
import com.facebook.drawee.drawable.ScalingUtils
import com.lemon.faceu.gallery.BrowseState
import com.lemon.faceu.gallery.GalleryPage
import com.lemon.faceu.gallery.GalleryText
import com.lemon.faceu.gallery.GalleryUtils
import com.lemon.faceu.gallery.MediaItem
import com.lemon.faceu.gallery.R
import com.lemon.faceu.gallery.scrollscale.ScrollScaleCropView
import java.io.File
import kotlin.reflect.KClass

class CropPage(private val parent: ViewGroup, private val uiShareData: BrowseState,
               private val router: (KClass<out GalleryPage>?) -> Unit,
               private val singleSelect: (MediaItem, View, (Boolean) -> Unit) -> Unit) : GalleryPage {
    /**
     * Inflated on the first show and kept, so later shows only re-add it to parent.
     */
    private var cropLayout: FrameLayout? = null
    private var cropView: ScrollScaleCropView? = null

    override fun onVisibilityChanged(visible: Boolean) {
    }

    override fun show(pre: KClass<out GalleryPage>?, enterAnim: ViewGroup.LayoutParams?, animFinish: () -> Unit) {
        if (cropLayout == null) {
            // Inflated with attachToRoot false, so the addView below is what attaches it.
            cropLayout = LayoutInflater.from(parent.context).inflate(R.layout.crop_layout, parent, false) as FrameLayout
            val decoration = cropLayout!!
            parent.addView(decoration)
            val cropConfirmView = decoration.findViewById<TextView>(R.id.tv_crop_confirm_view)
            cropConfirmView.setText(GalleryText.finishText)
            cropConfirmView.setOnClickListener {
                val croppedBitmap = cropView!!.createCroppedBitmap()
                // The saved file's length and the bitmap's dimensions fill the new item; the other
                // numeric arguments are zero.
                val path = GalleryUtils.saveBitmap(croppedBitmap, 0, true)
                val size = File(path).length()
                val mediaItem = MediaItem(0, path, 0, size, croppedBitmap.width, croppedBitmap.height)
                // Routing happens only when the callback reports true; on false the crop page
                // stays open.
                singleSelect(mediaItem, cropView!!) { result ->
                    if (result) {
                        router(null)
                    }
                }
            }
            val ivBack = decoration.findViewById<ImageView>(R.id.iv_back_view)
            ivBack.setOnClickListener {
                router(GalleryGridController::class)
            }
            bindImage()
        } else {
            // Reuses the layout whose listeners are already set, so they are not added a second
            // time.
            parent.addView(cropLayout)
            bindImage()
        }
        animFinish()
    }

    override fun dismiss(next: KClass<out GalleryPage>?, animFinish: () -> Unit) {
        // Released before the layout is detached; the next show binds the image again.
        cropView?.release()
        parent.removeView(cropLayout)
        animFinish()
    }

    override fun onEnter(pre: KClass<out GalleryPage>?) {
    }

    override fun onExit(next: KClass<out GalleryPage>?) {
    }

    override fun reload() {
    }

    private fun bindImage() {
        val cropItem = uiShareData.currentItem
        val scrollScaleCropView = cropLayout!!
        cropView = scrollScaleCropView.findViewById(R.id.sv_crop_view)
        var isSetData = false
        val bigImageView = cropView!!
        if (cropItem.width != 0 && cropItem.height != 0) {
            // Integer division truncates: 4000x1000 gives 4, so that image counts as elongated,
            // while 3999x1000 gives 3 and counts as normal.
            val widthHeightRatio = cropItem.width / cropItem.height
            val heightWidthRatio = cropItem.height / cropItem.width
            // A 1000x1000 parent allows fewer than 9,000,000 pixels before the image counts as
            // large.
            val isNormalImage = (widthHeightRatio <= 3
                    && heightWidthRatio <= 3
                    && cropItem.width * cropItem.height < 9 * parent.width * parent.height)
            // Very elongated or very large images are decoded region by region
            if (cropItem.type == 0 && !isNormalImage) {
                // Any exception from the region decoder leaves isSetData false, so the plain
                // loading path below is used instead.
                isSetData = try {
                    bigImageView.setBigBitmap(cropItem.path!!, BitmapRegionDecoder.newInstance(cropItem.path, false))
                    true
                } catch (e: Exception) {
                    false
                }
            }
            if (!isSetData) {
                val hierarchy = bigImageView.hierarchy
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                bigImageView.setImageURI(UriUtil.getUriForFile(File(cropItem.path)).toString())
            }
        } else {
            // With a zero dimension the ratios cannot be computed, so the file is loaded directly
            // and the scale type is left unchanged.
            bigImageView.setImageURI(UriUtil.getUriForFile(File(cropItem.path)).toString())
        }
    }

}
