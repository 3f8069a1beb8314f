/*
 * Common base for effect panel adapter items. bind stores the adapter callback and item view, and
 * onItemAppear clears them, so adapter, itemView and isSelected are meaningful only between those
 * calls. Subclasses that override either method must call super, as @CallSuper marks.
 */
package com.lemon.faceu.effect.panel.item

import android.graphics.Rect
import android.os.Bundle
import android.support.annotation.CallSuper
import android.view.View
import com.lemon.ltui.adapter.AdapterItem
import com.lemon.ltui.adapter.ItemCallback

abstract class EffectItem : AdapterItem {
    protected var adapter: ItemCallback? = null
        private set

    protected var itemView: View? = null
        private set

    var isPendingUpdate = false

    override fun onAttach() {
        super.onAttach()
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onItemClick(position: Int, view: View) {
        super.onItemClick(position, view)
    }

    override fun onItemDisappear(position: Int, view: View) {
        super.onItemDisappear(position, view)
    }

    override fun onItemLongClick(position: Int, view: View): Boolean {
        return super.onItemLongClick(position, view)
    }

    /**
     * True only while bound and when the adapter's canRemove accepts this item; false once the
     * adapter reference has been cleared.
     */
    fun isSelected(): Boolean {
        return adapter?.canRemove(this) == true
    }

    val itemRect = Rect(0, 0, 0, 0)

    var spanSize = 1

    @CallSuper
    override fun bind(
        adapter: ItemCallback,
        position: Int,
        view: View,
        bundle: Bundle?
    ) {
        this.adapter = adapter
        this.itemView = view
    }

    @CallSuper
    override fun onItemAppear(position: Int, view: View) {
        super.onItemAppear(position, view)
        this.itemView = null
        this.adapter = null
    }
}
