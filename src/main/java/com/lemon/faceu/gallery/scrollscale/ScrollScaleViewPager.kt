package com.lemon.faceu.gallery.scrollscale

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.facebook.common.util.UriUtil
import java.io.File

/**
 * Pager of zoomable images: the page count, each page's view and the zoomable view in it come
 * from the suppliers the preview page sets before initAdapter.
 */
class ScrollScaleViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    class ItemHolder(val path: String?, val width: Int, val height: Int, val isImage: Boolean, val itemView: View)

    private var sizeSupplier: () -> Int = { 0 }
    private var itemHolderSupplier: ((ViewGroup, Int) -> ItemHolder)? = null
    private var scrollScaleViewFinder: (View) -> ScrollScaleView = { it as ScrollScaleView }

    /** The zoomable view of the page on screen. */
    lateinit var currentView: ScrollScaleView
        private set

    fun setSizeSupplier(supplier: () -> Int) {
        sizeSupplier = supplier
    }

    fun setItemHolderSupplier(supplier: (ViewGroup, Int) -> ItemHolder) {
        itemHolderSupplier = supplier
    }

    fun setScrollScaleViewFinder(finder: (View) -> ScrollScaleView) {
        scrollScaleViewFinder = finder
    }

    fun getScrollScaleViewFinder(): (View) -> ScrollScaleView = scrollScaleViewFinder

    fun initAdapter() {
        adapter = object : PagerAdapter() {
            override fun getCount(): Int = sizeSupplier()

            override fun isViewFromObject(view: View, obj: Any): Boolean = (obj as ItemHolder).itemView === view

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val holder = itemHolderSupplier!!(container, position)
                container.addView(holder.itemView)
                holder.path?.let { scrollScaleViewFinder(holder.itemView).setImageURI(UriUtil.getUriForFile(File(it)), null) }
                return holder
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                val holder = obj as ItemHolder
                scrollScaleViewFinder(holder.itemView).release()
                container.removeView(holder.itemView)
            }

            override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
                currentView = scrollScaleViewFinder((obj as ItemHolder).itemView)
            }

            // Pages are rebuilt on notifyDataSetChanged, so a removed item leaves the pager.
            override fun getItemPosition(obj: Any): Int = POSITION_NONE
        }
    }
}
