/*
 * Holds a StrengthController and half the maximum scaled strength, 50 while the maximum is 100.
 */
package com.lemon.faceu.editor.panel.edit

class StrengthAdjustHelper(mImageEditingAdapter: StrengthController) {
    private val strengthController: StrengthController = mImageEditingAdapter
    private val halfRange: Int = StrengthController.getMaxStrength() / 2
}
