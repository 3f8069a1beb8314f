/*
 * Converts between the fractional strengths that ImageEditing stores per panel id and integers
 * scaled by MAX_STRENGTH, which starts at 100.
 */
package com.lemon.faceu.editor.panel.edit

import com.lemon.libgraphic.business.ImageEditing

class StrengthController(private val imageEditing: ImageEditing) {

    /**
     * Scaling truncates toward zero: a stored 0.257 gives 25.7 and then 25.
     */
    fun getScaledDefaultStrength(panelId: Int): Int {
        return (MAX_STRENGTH * this.imageEditing.getDefaultStrength(panelId)).toInt()
    }

    fun getScaledStrength(panelId: Int): Int {
        return (MAX_STRENGTH * this.imageEditing.getStrength(panelId)).toInt()
    }

    fun setScaledStrength(panelId: Int, newScaled: Int) {
        this.imageEditing.setStrength(panelId, newScaled.toFloat() / MAX_STRENGTH)
    }

    /**
     * True only when the panel's default strength is exactly 0.5f, which scales to 50.
     */
    fun isDefaultStrength(panelId: Int): Boolean {
        return this.imageEditing.getDefaultStrength(panelId) == 0.5f
    }

    companion object {
        private var MAX_STRENGTH = 100

        fun getMaxStrength(): Int {
            return MAX_STRENGTH
        }
    }
}
