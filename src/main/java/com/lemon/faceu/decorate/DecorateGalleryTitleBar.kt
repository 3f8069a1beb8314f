/*
 * Inflates the gallery title bar layout into this RelativeLayout and wires its back image, save
 * button and share button. The constructor looks up the three child views once. Each setter after
 * that uses a safe call, so it does nothing if its view id is missing from the inflated layout.
 */
package com.lemon.faceu.decorate

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout

import com.lemon.faceu.libdecorate.R

class DecorateGalleryTitleBar @JvmOverloads constructor(ctx : Context, attrs : AttributeSet? = null, defStyle : Int = 0) :
    RelativeLayout(ctx, attrs, defStyle) {

    private var backView: ImageView? = null
    private var saveButton: Button? = null
    private var shareButton: Button? = null
    /**
     * Runs during construction, so the child fields are already set before any setter can be
     * called.
     */
    init {
        init()
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_decorate_gallery_title_bar, this)
        backView = findViewById(R.id.iv_decorate_gallery_back)
        saveButton = findViewById(R.id.btn_decorate_gallery_save)
        shareButton = findViewById(R.id.btn_decorate_gallery_share)
    }

    fun setBackClkLsn(lsn: View.OnClickListener) {
        backView?.setOnClickListener(lsn)
    }

    fun setSaveClkLsn(lsn: View.OnClickListener) {
        saveButton?.setOnClickListener(lsn)
    }

    fun setSaveButtonText(buttonText: String) {
        saveButton?.text = buttonText
    }

    fun setShareClkLsn(lsn: View.OnClickListener) {
        // Attaching a share listener is also what makes the share button visible.
        shareButton?.visibility = View.VISIBLE
        shareButton?.setOnClickListener(lsn)
    }
}
