/*
 * Declares checks that decide whether a tab item or an item id passes.
 */
package com.lemon.ltui.view.tab

interface TabFilter {

  fun acceptsId(id: Long): Boolean

  fun accepts(tabItem: TabAdapterListener) : Boolean

}
