/*
 * Lifecycle contract for a gallery screen, where each transition gets an optional page KClass,
 * show and dismiss signal completion by callback, and visibility changes default to a no-op.
 */
package com.lemon.faceu.gallery

import android.view.ViewGroup
import kotlin.reflect.KClass

interface GalleryPage {
    fun onEnter(cls: KClass<out GalleryPage>?)

    fun show(cls: KClass<out GalleryPage>?, lp: ViewGroup.LayoutParams?
                               , callback: () -> Unit)

    fun dismiss(cls: KClass<out GalleryPage>?, callback: () -> Unit)

    fun onExit(cls: KClass<out GalleryPage>?)

    fun onVisibilityChanged(onResume: Boolean) {}

    fun reload()
}
