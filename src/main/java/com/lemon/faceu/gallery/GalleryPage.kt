package com.lemon.faceu.gallery

import android.view.ViewGroup
import kotlin.reflect.KClass

interface GalleryPage {
    /**
     * Pages are addressed by their class, and every method here accepts a null class.
     */
    fun showFragment(cls: KClass<out GalleryPage>?)

    fun showFragmentWithLayout(cls: KClass<out GalleryPage>?, lp: ViewGroup.LayoutParams?
                               , callback: () -> Unit)

    fun showFragmentWithCallback(cls: KClass<out GalleryPage>?, callback: () -> Unit)

    fun hideFragment(cls: KClass<out GalleryPage>?)

    fun setResumed(onResume: Boolean)

    fun reload()
}
