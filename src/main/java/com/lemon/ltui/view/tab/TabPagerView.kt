/*
 * A RecyclerView that accepts only a PagerLayoutManager and locks its scrolling when a drag is not
 * mainly along the pager's orientation. Down events record where the active pointer started. Move
 * events then set the manager's scrollLocked flag, which its canScroll checks read.
 */
package com.lemon.ltui.view.tab

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.LinearLayout
import kotlin.math.abs

class TabPagerView(context: Context, attrs: AttributeSet?)
  : RecyclerView(context, attrs) {

  override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
    when (e.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        // Adding 0.5 before truncating rounds non-negative coordinates to the nearest pixel.
        downX = (e.x + 0.5).toInt()
        downY = (e.y + 0.5).toInt()
        activePointerId = e.getPointerId(0)
      }
      MotionEvent.ACTION_POINTER_DOWN -> {
        val index = e.actionIndex
        downX = (e.getX(index) + 0.5).toInt()
        downY = (e.getY(index) + 0.5).toInt()
        activePointerId = e.getPointerId(index)
      }
      MotionEvent.ACTION_MOVE -> {
        val index = e.findPointerIndex(activePointerId)
        // If the tracked pointer is gone, this falls back to the first pointer.
        val moveX = (e.getX(if (index == -1) 0 else index) + 0.5).toInt()
        val moveY = (e.getY(if (index == -1) 0 else index) + 0.5).toInt()
        val l = layoutManager as? PagerLayoutManager
        if (l != null) {
          // Example, horizontal with slop 8: dx 20 and dy 5 give 15, which is not below 8, so
          // scrolling is allowed; dx 10 and dy 5 give 5, which locks it.
          val dx = abs(moveX - downX)
          val dy = abs(moveY - downY)
          // lock scrolling while the drag is not mainly along the pager's orientation
          l.scrollLocked =
            (if (l.layoutOrientation == LinearLayout.HORIZONTAL)
              dx - dy
            else dy - dx) < touchSlop
        }
      }
    }
    return super.onInterceptTouchEvent(e)
  }

  override fun setLayoutManager(layout: LayoutManager?)
    = when (layout) {
      // Null is allowed so the manager can be removed; other types are rejected because the touch
      // logic needs scrollLocked.
      null, is PagerLayoutManager -> super.setLayoutManager(layout)
      else -> throw IllegalArgumentException(
        "layout manager must extend PagerLayoutManager!!"
      )
    }

  private var activePointerId = 0
  private var downX = 0
  private var downY = 0
  private var touchSlop = ViewConfiguration.get(context).scaledTouchSlop

  class PagerLayoutManager @JvmOverloads constructor(
    context: Context, val layoutOrientation: Int = LinearLayout.HORIZONTAL,
    reverseLayout: Boolean = false

  ) : LinearLayoutManager(context, layoutOrientation, reverseLayout) {

    /**
     * Written by TabPagerView on move events; while it is true, both scroll directions report
     * false.
     */
    var scrollLocked = false

    override fun canScrollHorizontally() = !scrollLocked && super.canScrollHorizontally()
    override fun canScrollVertically() = !scrollLocked && super.canScrollVertically()

  }

}
