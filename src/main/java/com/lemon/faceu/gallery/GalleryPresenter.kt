/*
 * What GalleryActivity drives: it supplies the root view, loads, tracks resume state and may
 * consume key presses.
 */
package com.lemon.faceu.gallery

import android.widget.FrameLayout

interface GalleryPresenter {
    fun getView(): FrameLayout
    fun load()
    fun setResumed(onResume: Boolean)
    fun handleKeyDown(keyCode: Int): Boolean
}
