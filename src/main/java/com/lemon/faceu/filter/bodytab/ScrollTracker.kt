/*
 * Keeps a running total of a RecyclerView's scroll offsets, adding each onScrolled delta into
 * scrollX and scrollY, which only this class can write.
 */
package com.lemon.faceu.filter.bodytab

import android.support.v7.widget.RecyclerView

class ScrollTracker(recyclerView: RecyclerView) {
    var scrollX: Int = 0
        private set
    var scrollY: Int = 0
        private set
    private val mRecyclerView: RecyclerView = recyclerView

    init {
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrollX += dx
                scrollY += dy
            }
        })
    }
}
