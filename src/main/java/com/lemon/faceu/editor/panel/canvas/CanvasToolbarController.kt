/*
 * Inflates the canvas toolbar from a ViewStub on the first show, binds it to the drawing view, and
 * tracks visibility in shown so a back press can close it. Visibility changes reported by the
 * layout also update shown and are forwarded to the caller's callback.
 */
package com.lemon.faceu.editor.panel.canvas

import android.view.ViewStub

class CanvasToolbarController(private var viewStub: ViewStub, private var canvasView: FuCanvasView, private val canvasCallback: ToolbarCallback) {

    private var toolbarLayout: CanvasToolbarViewLayout? = null
    private var shown: Boolean = false

    fun show() {
        if (toolbarLayout == null) {
            // A ViewStub can be inflated only once, hence the null guard; if the cast fails, the
            // layout stays null and later calls do nothing.
            toolbarLayout = viewStub.inflate() as? CanvasToolbarViewLayout
            toolbarLayout?.bind(canvasView, object : ToolbarCallback {
                override fun onVisibilityChanged(visible: Boolean) {
                    shown = visible
                    canvasCallback.onVisibilityChanged(visible)
                }
            })
        }
        toolbarLayout?.setToolbarVisible(true)
        shown = true
    }

    fun hide() {
        toolbarLayout?.setToolbarVisible(false)
        shown = false
    }

    fun canvasHasDrawing(): Boolean {
        return canvasView.hasStrokes()
    }

    fun handleBack(): Boolean {
        if (shown) {
            hide()
            return true
        }
        return false
    }

    fun isToolbarActive(): Boolean {
        return toolbarLayout?.hasContent() ?: false
    }

    fun setToolbarEnabled(enabled: Boolean) {
        toolbarLayout?.setBlackThemeEnabled(enabled)
    }

    interface ToolbarCallback {
        fun onVisibilityChanged(visible: Boolean)
    }
}
