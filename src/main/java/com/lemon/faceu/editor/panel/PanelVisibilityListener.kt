/*
 * Receives notice when a panel's visibility or enabled state changes.
 */
package com.lemon.faceu.editor.panel

interface PanelVisibilityListener {

    fun onVisibilityChanged(visible: Boolean)

    fun onEnableChanged(enabled: Boolean)
}
