package com.lemon.ltui.view.tab

import android.view.View

interface TabAdapterListener {

  val count: Int
  val position: Int
  val itemId: Long

  // optional callbacks, no-op by default
  fun onEnter() {}
  fun onExit() {}

  fun attachTo(tabHost: TabFilter) {}
  fun detachFrom(tabHost: TabFilter) {}

  /**
   * From here on only onReset and onRefresh have default bodies; implementers provide the rest.
   */
  fun onBindView(position: Int, view: View)
  fun onUnbindView(position: Int, view: View)

  fun onViewAttached(position: Int, view: View)
  fun onViewDetached(position: Int, view: View)

  fun onReset() {}
  fun onSelected()
  fun onUnselected()
  fun onRefresh() {}

}
