/*
 * Gives a view an oval outline spanning its full width and height; both home activities set it on
 * their shutter buttons.
 */
package com.lemon.faceu.business.mainpage

import android.graphics.Outline
import android.support.annotation.RequiresApi
import android.view.View
import android.view.ViewOutlineProvider

@RequiresApi
class OvalOutlineProvider : ViewOutlineProvider() {
    override fun getOutline(view: View?, outline: Outline?) {
        if (view == null || outline == null) {
            return
        }
        outline.setOval(0, 0, view.width, view.height)
    }
}
