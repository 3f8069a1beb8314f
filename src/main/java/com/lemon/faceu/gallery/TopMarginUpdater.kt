/*
 * A Runnable posted onto the host's view that sets its top margin from the request's selected
 * count.
 */
package com.lemon.faceu.gallery

import android.view.ViewGroup
import com.lemon.faceu.gallery.v1.GalleryHost

internal class TopMarginUpdater(private val host: GalleryHost, private val request: PickerRequest) : Runnable {

    override fun run() {
        // Null or non-margin layout params leave the view untouched.
        if (host.getView().layoutParams is ViewGroup.MarginLayoutParams) {
            val lp = host.getView().layoutParams as ViewGroup.MarginLayoutParams
            // For example, a selectedCount of 50 gives a top margin of 20, and counts below 30
            // give a negative margin.
            lp.topMargin = request.selectedCount - 30
        }
    }
}
