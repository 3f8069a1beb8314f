/*
 * Extends Fresco's SimpleDraweeView so that every constructor overload runs init(), whose body is
 * empty.
 */
package com.lemon.faceu.uimodule.image

import android.content.Context
import android.util.AttributeSet
import com.facebook.drawee.view.SimpleDraweeView

class FuImageView @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : SimpleDraweeView(ctx, attrs, defStyle) {

    init {
        init()
    }

    fun init() {
    }
}
