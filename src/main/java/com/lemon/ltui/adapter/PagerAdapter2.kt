package com.lemon.ltui.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A ViewPager adapter whose pages are given by callbacks; each page's view type is the layout it
 * inflates.
 */
class PagerAdapter2 : PagerAdapter() {

    interface Callback {
        fun onPagerSelected()
        fun onPagerDeselected()
        fun getPagerViewType(): Int
        fun onPagerBind(position: Int, view: View)
        fun onPagerRecycle(position: Int, view: View)
    }

    private class Page(val item: Callback, val view: View)

    private val items = mutableListOf<Callback>()

    private var primaryItem: Callback? = null

    fun setItems(newItems: List<Callback>) {
        items.clear()
        items += newItems
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val item = items[position]
        val view = LayoutInflater.from(container.context).inflate(item.getPagerViewType(), container, false)
        container.addView(view)
        item.onPagerBind(position, view)
        return Page(item, view)
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val page = obj as Page
        page.item.onPagerRecycle(position, page.view)
        container.removeView(page.view)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as Page).view === view

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val item = (obj as Page).item
        if (primaryItem !== item) {
            primaryItem?.onPagerDeselected()
            primaryItem = item
            item.onPagerSelected()
        }
    }

    /**
     * Pages whose callback is no longer among the items are destroyed on the next update.
     */
    override fun getItemPosition(obj: Any): Int {
        val index = items.indexOf((obj as Page).item)
        return if (index < 0) POSITION_NONE else index
    }
}
