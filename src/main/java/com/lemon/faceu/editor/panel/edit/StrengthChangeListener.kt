/*
 * Callback reporting a new integer strength for the given panel id.
 */
package com.lemon.faceu.editor.panel.edit

interface StrengthChangeListener {
    fun onStrengthChanged(panelId: Int, newStrength: Int)
}
