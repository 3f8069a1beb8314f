/*
 * Combines a gallery button, a thumbnail preview group and a text label, inflated from one layout,
 * into a single custom view. Every constructor chains to initView, which inflates the layout,
 * caches the children by id and routes touches on the label to the preview group or the button.
 * setFullScreen switches drawables, border colour, text colour and text shadow together between
 * light and dark variants, so the children stay consistent. setClickable is forwarded to the
 * button and the preview group.
 */
package com.lemon.faceu.core.camera.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.view.BorderView
import com.lemon.faceu.uimodule.view.EffectsButton

class GalleryBtnView : RelativeLayout {

    var mLayoutOpenGallery: View? = null

    var mBtnOpenGallery: EffectsButton? = null

    var btnOpenGalleryPreview: BorderView? = null

    var vgOpenGalleryPreview: ViewGroup? = null

    var mBtnTv: TextView? = null


    private var fullScreen = false

    constructor(context: Context?) : this(context, null) {

    }

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr){
        // Both shorter constructors chain here, so initView runs exactly once whichever
        // constructor builds the view.
        initView(context)
    }

    private fun initView(context: Context?) {
        // With this view as the root, the children are attached here, so the findViewById calls
        // below search the inflated children.
        LayoutInflater.from(context).inflate(R.layout.layout_gallery_btn_view, this)
        mLayoutOpenGallery = findViewById(R.id.rl_open_gallery)
        mBtnOpenGallery = findViewById(R.id.btn_open_gallery)
        btnOpenGalleryPreview = findViewById(R.id.btn_open_gallery_preview)
        vgOpenGalleryPreview = findViewById(R.id.layout_open_gallery_preview)
        mBtnTv = findViewById(R.id.tv_btn_context)
        mBtnTv?.setText(R.string.str_album)
        // Touches on the label go to the visible preview first, then to the gallery button
        mBtnTv?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                if (vgOpenGalleryPreview?.visibility == View.VISIBLE && vgOpenGalleryPreview?.onTouchEvent(event) == true) {
                    return true
                }
                // Reached when the preview is hidden or did not consume the event; the event then
                // goes to the gallery button, and is reported unhandled if that button is null.
                return mBtnOpenGallery?.onTouchEvent(event) ?: false
            }
        })

    }

    fun hide(){
        // INVISIBLE keeps this view's space in the layout, unlike the GONE used for the label in
        // setBtnTextVisible.
        visibility = View.INVISIBLE
    }

    fun show(){
        visibility = View.VISIBLE
    }


    override fun setClickable(clickable: Boolean) {
        mBtnOpenGallery?.setClickable(clickable)
        vgOpenGalleryPreview?.setClickable(clickable)
    }

    fun setFullScreen(fullScreen: Boolean){
        this.fullScreen = fullScreen
        mBtnOpenGallery?.setBackgroundResource(if (fullScreen) R.drawable.camera_ic_photo_w else R.drawable.camera_ic_photo_b)
        vgOpenGalleryPreview?.setBackgroundResource(if (fullScreen) R.drawable.bg_picture_preview else R.drawable.bg_picture_preview_black)
        btnOpenGalleryPreview?.setBorderColor(if (fullScreen) ContextCompat.getColor(context, R.color.white) else ContextCompat.getColor(context, R.color.common_black))
        setBtnTextColor(fullScreen)
    }


    private fun setBtnTextColor(isFullScreen: Boolean) {
        val textColor = if (isFullScreen) ContextCompat.getColor(context, R.color.white)
        else ContextCompat.getColor(context, R.color.common_black)
        mBtnTv?.setTextColor(textColor)
        setBtnTextShader(isFullScreen)
    }

    private fun setBtnTextShader(isFullScreen: Boolean) {
        val shadowColor = if (isFullScreen) ContextCompat.getColor(context, R.color.black_twenty_percent)
        else ContextCompat.getColor(context, R.color.transparent)
        // getDimension returns pixels, and the zero offsets centre the shadow under the text, so
        // it reads as a glow.
        val radius = context.resources.getDimension(R.dimen.common_text_shadow_radius)
        mBtnTv?.setShadowLayer(radius, 0f, 0f, shadowColor)
    }

    /**
     * 设置缩略图和文字的宽度
     *
     */
    fun setImageTextWidth(width: Int){
        // Requires layoutParams to be non-null, for example after the view is added to a parent;
        // assigning the object back is what requests a new layout.
        val params = layoutParams
        params.width = width
        layoutParams = params
    }

    fun setBtnTextVisible(show: Boolean) {
        mBtnTv?.visibility = if (show) View.VISIBLE else View.GONE
    }


}
