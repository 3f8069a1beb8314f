/*
 * Finds the preview_page_item_image view inside a preview page item view, for the pager to scale.
 */
package com.lemon.faceu.gallery.v1

import android.view.View
import com.lemon.faceu.gallery.R
import com.lemon.faceu.gallery.scrollscale.ScrollScaleView

object ScrollScaleFinder : ((View) -> ScrollScaleView) {

    override fun invoke(view: View): ScrollScaleView {
        return view.findViewById(R.id.preview_page_item_image)
    }
}
