/*
 * Item decoration that forces each child of the effect recycler to a fixed width and pads it with
 * a shared margin plus the item's own rect.
 */
package com.lemon.faceu.effect.panel.tab

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.ltui.adapter.SelectableAdapter

internal class TabItemDecoration(
        private val simpleRecyclerAdapter: SelectableAdapter,
        private val itemWidth: Int,
        private val margin: Rect
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val index = parent.getChildAdapterPosition(view)

        // Items that are still pending an update keep their own width
        val item = simpleRecyclerAdapter.getItemAt(index) as? EffectItem
        if (item == null || !item.isPendingUpdate) {
            view.layoutParams.width = itemWidth
        }

        // Each side adds the margin and the item's rect: margin.top 4 and itemRect.top 2 give 6,
        // and a missing item or rect adds 0.
        outRect.top = margin.top + (item?.itemRect?.top ?: 0)
        outRect.bottom = margin.bottom + (item?.itemRect?.bottom ?: 0)
        outRect.left = margin.left + (item?.itemRect?.left ?: 0)
        outRect.right = margin.right + (item?.itemRect?.right ?: 0)
    }
}
