/*
 * Layout helper contract: attach to an activity container with a loaded callback, then set
 * visibility, mode and screen ratio.
 */
package com.lemon.faceu.business.mainpage

import android.app.Activity
import android.view.ViewGroup

interface HomeLayoutDelegate {

    fun attachTo(activity: Activity?, container: ViewGroup, onLoaded: () -> Unit)

    fun setVisible(visible: Boolean)

    fun getCurrentMode(): Int

    fun setMode(mode: Int)

    fun setRatio(screenRatio: Float)
}
