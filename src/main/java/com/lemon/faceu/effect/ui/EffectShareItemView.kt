/*
 * Base for the share dialog items; it binds the cover, action button, progress bar and description
 * found by id in the parent. Subclasses supply sizes, margins, background color, click handling
 * and cleanup. applyLayout must be called after construction to apply those values and route the
 * button click to onActionClicked. Subclasses switch between button and spinner with showLoading
 * and showContent, and release forwards to onDestroy.
 */
package com.lemon.faceu.effect.ui

import android.content.Context
import android.support.annotation.ColorInt
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.uimodule.image.FuImageView

/**
 * description: 特效分享条目的基础布局
 */
abstract class EffectShareItemView(parent: ViewGroup) {

    protected val context: Context
    /** 特效分享条目封面 */
    protected val imageView: FuImageView
    /** 特效分享条目按钮 */
    private val actionView: TextView
    /** 加载进度条*/
    private val progressBar: ProgressBar
    /** 特效分享条目文案 */
    private val descriptionView: TextView

    /**
     * All four views are looked up once by id, so the parent must already hold the share item
     * layout.
     */
    init {
        context = parent.context
        imageView = parent.findViewById(R.id.effect_share_iv)
        actionView = parent.findViewById(R.id.effect_share_tv)
        progressBar = parent.findViewById(R.id.pb_effect_share_download)
        descriptionView = parent.findViewById(R.id.effect_share_desc_tv)
    }

    fun applyLayout() {
        // The spinner starts hidden, so the button shows until a subclass calls showLoading.
        progressBar.visibility = View.GONE
        // The cover is square, with its height copied from the width getItemSize gives; both casts
        // need parents that use margin layout params.
        imageView.layoutParams = (imageView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            width = getItemSize()
            height = width
            topMargin = getTopMargin()
        }
        imageView.setBackgroundColor(getBackgroundColor())
        descriptionView.layoutParams = (descriptionView.layoutParams as ViewGroup.MarginLayoutParams).apply {
            topMargin= getDescriptionTopMargin()
            bottomMargin = getDescriptionBottomMargin()
        }
        actionView.setOnClickListener {
            onActionClicked()
        }
    }

    /** 加载封面图 */
    fun loadImage(url: String) {
        // If the URL fails to load, the cover shows a fixed placeholder drawable.
        imageView.hierarchy.setFailureImage(R.drawable.load_image_failed)
        imageView.setImageURI(url)
    }

    /** 设置描述文案 */
    fun setDescription(text: String) {
        descriptionView.text = text
    }

    /** 设置点击按钮文案 */
    fun setActionText(text: String) {
        actionView.text = text
    }

    protected fun showContent() {
        actionView.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    protected fun showLoading() {
        actionView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
    }

    fun release() {
        onDestroy()
    }

    protected abstract fun onDestroy()

    /** 特效分享条目上边距 */
    protected abstract fun getTopMargin(): Int

    /** 特效分享条目大小 */
    protected abstract fun getItemSize(): Int

    /** 特效分享条目背景色 */
    @ColorInt
    protected abstract fun getBackgroundColor(): Int

    /** 特效分享条目文案上边距 */
    protected abstract fun getDescriptionTopMargin(): Int

    /** 特效分享条目文案下边距 */
    protected abstract fun getDescriptionBottomMargin(): Int

    /** 特效分享条目按钮点击逻辑 */
    protected abstract fun onActionClicked()
}
