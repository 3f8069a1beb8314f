/*
 * Measures the soft keyboard height with a zero-width, full-height popup whose window resizes for
 * the input method. Each change is reported to an observer together with the screen orientation.
 * Callers set the observer, call start once the activity's content view is attached, and call
 * close to drop the observer and dismiss the popup.
 */
package com.lm.components.utils

import android.app.Activity
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow

class SoftKeyboardPopup(activity: Activity) : PopupWindow(activity) {
    private val activity: Activity

    private var observer: ((offset: Int, keyBoardOrientation: Int) -> Unit)? = null
    private val popupContainer: View
    private val contentView: View

    init {
        this.activity = activity
        contentView = activity.findViewById<View>(android.R.id.content)!!
        popupContainer = FrameLayout(activity)
        popupContainer.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setContentView(popupContainer)
        // Adjust-resize, together with needing the input method, makes the popup window shrink
        // when the keyboard opens, and the layout listener detects that shrinking.
        softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        inputMethodMode = INPUT_METHOD_NEEDED
        width = 0
        height = ViewGroup.LayoutParams.MATCH_PARENT
        popupContainer.viewTreeObserver.addOnGlobalLayoutListener { measureKeyboard() }
    }

    private fun getOrientation(): Int {
        return activity.resources.configuration.orientation
    }

    fun start() {
        // Showing requires the content view's window token, so a call before the view is attached
        // does nothing; isShowing prevents a second show.
        if (!isShowing && contentView.windowToken != null) {
            setBackgroundDrawable(ColorDrawable(0))
            showAtLocation(contentView, Gravity.NO_GRAVITY, 0, 0)
        }
    }

    fun close() {
        this.observer = null
        dismiss()
    }

    fun setObserver(observer: (offset: Int, keyBoardOrientation: Int) -> Unit) {
        this.observer = observer
    }

    // The keyboard covers the part of the screen below the visible display frame
    private fun measureKeyboard() {
        val screenSize = Point()
        activity.windowManager.defaultDisplay.getSize(screenSize)
        val rect = Rect()
        popupContainer.getWindowVisibleDisplayFrame(rect)
        // Example: a screen height of 2000 with a visible frame bottom of 1200 reports 800. The
        // offset is reported on every global layout, whether it changed or not.
        notifyObserver(screenSize.y - rect.bottom, getOrientation())
    }

    private fun notifyObserver(offset: Int, keyBoardOrientation: Int) {
        observer?.invoke(offset, keyBoardOrientation)
    }
}
