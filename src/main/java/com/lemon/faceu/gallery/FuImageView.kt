/*
 * A Fresco SimpleDraweeView subclass whose constructors all run the init hook, which does nothing
 * here.
 */
package com.lemon.faceu.gallery

import android.content.Context
import android.util.AttributeSet

class FuImageView @JvmOverloads constructor(ctx: Context,
                                             attrs: AttributeSet? = null,
                                             defStyle: Int = 0):
        com.facebook.drawee.view.SimpleDraweeView(ctx, attrs, defStyle) {
    /**
     * This runs after the superclass constructor, so the init hook sees a fully built drawee view.
     */
    init {
        init()
    }

    fun init() {}
}
