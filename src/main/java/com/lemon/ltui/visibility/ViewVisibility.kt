package com.lemon.ltui.visibility

import android.support.annotation.LayoutRes
import android.view.View
import android.view.ViewGroup
import com.lemon.faceu.ktui.R
import com.lemon.ltcommon.extension.inflateView
import com.lemon.ltui.UiContext

private val id = R.id.weak_view_id

val View.isVisible
	get() = visibility == View.VISIBLE

/**
 * False means GONE, so the view also gives up its layout space.
 */
fun View.setVisible(visible: Boolean) {
	visibility = if (visible) View.VISIBLE else View.GONE
}

fun View.hide() {
	visibility = View.GONE
}

fun View.show() {
	visibility = View.VISIBLE
}

fun View.makeInvisible() {
	visibility = View.INVISIBLE
}

/**
 * Inflation uses UiContext.application, not this group's own context.
 */
fun ViewGroup.inflate(@LayoutRes layoutId: Int, attachToRoot: Boolean): View =
		UiContext.application.inflateView(layoutId, this, attachToRoot)

private const val moveDuration = 200L

/**
 * Fades the view in when it is not shown yet.
 */
fun View.moveShow() {
	if (isVisible) return
	animate().cancel()
	alpha = 0f
	show()
	animate().alpha(1f).setDuration(moveDuration).start()
}

/**
 * Fades the view out, then hides it.
 */
fun View.moveHide() {
	if (!isVisible) return
	animate().cancel()
	animate().alpha(0f).setDuration(moveDuration).withEndAction {
		hide()
		alpha = 1f
	}.start()
}

/*
 * The same helpers in call form, as some callers write them: show(view), hide(view) ...
 */
@JvmName("isViewVisible")
fun isVisible(view: View) = view.isVisible

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()

@JvmName("makeViewInvisible")
fun makeInvisible(view: View) = view.makeInvisible()
