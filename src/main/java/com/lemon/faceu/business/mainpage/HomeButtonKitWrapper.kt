package com.lemon.faceu.business.mainpage

import android.app.Activity
import android.view.ViewGroup

// Forwards only alpha and background changes to the wrapped kit; attaching and visibility are ignored.
internal class HomeButtonKitWrapper(private val kit: HomeLayoutDelegate) : HomeLayoutDelegate {
    /**
     * Always 0, whatever mode the wrapped kit holds.
     */
    override fun getCurrentMode(): Int {
        return 0
    }

    override fun attachTo(activity: Activity?, icon: ViewGroup, dismissPanels: () -> Unit) {
    }

    override fun setRatio(ratio: Float) {
        kit.setRatio(ratio)
    }

    override fun setVisible(show: Boolean) {
        kit.setVisible(show)
    }

    override fun setMode(mode: Int) {
    }
}
