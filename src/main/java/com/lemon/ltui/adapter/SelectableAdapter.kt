/*
 * Keeps a list of AdapterItems for a RecyclerView, tracks one selected item id, and links each
 * bound holder and its item in both directions. Binding first breaks any earlier link on either
 * side, then calls bind, and calls onAttach if the item is selected; unbinding reverses this. A
 * change of selection finds the bound holders by adapter position, calls onDetach on the old item
 * and calls onAttach on the new one. updateItems swaps the list on the UI thread and sends range
 * notifications. While isAutoScroll is set, the selected item is scrolled into view through a
 * LinearLayoutManager.
 */
package com.lemon.ltui.adapter

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lemon.ltcommon.extension.copyToList
import com.lemon.ltcommon.util.UiThreadUtil
import com.lemon.ltui.UiContext

/**
 * As ItemCallback, an item's attach selects it and its detach deselects it; canRemove is true only
 * for the selected item.
 */
class SelectableAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemCallback {
    private var recyclerView: RecyclerView? = null
    private val items = mutableListOf<AdapterItem>()
    private val boundHolders = mutableSetOf<ViewHolder>()
    /**
     * -1L means nothing is selected, so isSelectedId never matches it.
     */
    private var selectedId: Long = -1L

    init {
        this.setHasStableIds(true)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindHolderWithPayloads(holder as ViewHolder, position, payloads)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as ViewHolder, position)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        unbindHolder(holder as ViewHolder)
    }

    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return isHolderRecyclable(holder as ViewHolder)
    }

    fun bindHolder(holder: ViewHolder, position: Int) {
        bindHolderWithPayloads(holder, position, mutableListOf())
    }

    fun bindHolderWithPayloads(holder: ViewHolder, position: Int, requestPayloads: List<Any>) {
        // Only a Bundle in the first slot is used; a full bind from bindHolder passes an empty
        // list, so bind receives null.
        val payloads = requestPayloads.getOrNull(0) as? Bundle
        val item = items[position]
        // The item may still be linked to another holder, and this holder may still hold an
        // earlier item; both links are broken so each maps to at most one partner.
        val oldHolder = item.getAdapterHolder()
        if (oldHolder != null) {
            unbindHolder(oldHolder)
        }
        val boundItem = holder.boundItem
        if (boundItem != null) {
            unbindHolder(holder)
        }
        boundHolders += holder
        holder.boundItem = item
        item.setAdapterHolder(holder)
        val view = holder.itemView
        item.bind(this, position, view, payloads)
        // Pairs with the onDetach in unbindHolder, so a selected item's attach and detach follow
        // its binding.
        if (isSelectedId(item.itemId)) {
            item.onAttach()
        }
    }

    fun unbindHolder(holder: ViewHolder) {
        boundHolders -= holder
        // Read while the link still exists; it can be -1 when the holder no longer has a position,
        // and that value is passed on to onItemAppear.
        val position = holder.getAdapterPosition()
        val item = holder.boundItem
        if (item != null) {
            val view = holder.itemView
            if (isSelectedId(item.itemId)) {
                item.onDetach()
            }
            item.onItemAppear(position, view)
            holder.boundItem = null
            item.setAdapterHolder(null)
        }
    }

    fun deselectItem(itemId: Long) {
        if (selectedId != itemId) return

        selectedId = -1L
        // If the item has no bound holder on screen, no onDetach is sent; clearing selectedId
        // alone is enough.
        val oldHolder = boundHolders.firstOrNull { it.isHolderItemId(itemId) }
        oldHolder?.boundItem?.onDetach()
    }

    override fun onAdapterDetached(item: AdapterItem) {
        deselectItem(item.itemId)
    }

    fun selectItem(itemId: Long) {
        // Reselecting the current id skips the callbacks but still scrolls when isAutoScroll is
        // set.
        if (selectedId != itemId) {
            val oldItemId = selectedId
            selectedId = itemId

            val oldHolder = boundHolders.firstOrNull { it.isHolderItemId(oldItemId) }
            val newHolder = boundHolders.firstOrNull { it.isHolderItemId(itemId) }
            oldHolder?.boundItem?.onDetach()
            newHolder?.boundItem?.onAttach()
        }
        if (isAutoScroll) {
            ensureItemVisible(selectedId)
        }
    }

    /**
     * Calls onAttach without changing selectedId; does nothing when laser is false or no holder
     * shows the item.
     */
    fun highlightItem(itemId: Long, laser: Boolean) {
        if (laser) {
            val newHolder = boundHolders.firstOrNull { it.isHolderItemId(itemId) }
            newHolder?.boundItem?.onAttach()
        }
    }

    override fun onAdapterAttached(item: AdapterItem) {
        selectItem(item.itemId)
    }

    fun isSelectedId(itemId: Long): Boolean {
        return selectedId != -1L && selectedId == itemId
    }

    override fun canRemove(item: AdapterItem): Boolean {
        return isSelectedId(item.itemId)
    }

    private fun ensureItemVisible(itemId: Long) {
        if (itemId == -1L) return
        val recyclerView = recyclerView ?: return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        // Looks the item up by id in items, not among the bound holders, so it also works for
        // off-screen items.
        val indexedValue = items.withIndex().firstOrNull { it.value.itemId == itemId } ?: return
        val first = layoutManager.findFirstCompletelyVisibleItemPosition()
        val last = layoutManager.findLastCompletelyVisibleItemPosition()
        // Scrolls only when the item is not fully visible; for example, with positions 3 to 7
        // fully shown and the item at 9, this calls scrollToPosition(9).
        if (indexedValue.index < first || indexedValue.index > last) {
            layoutManager.scrollToPosition(indexedValue.index)
        }
    }

    fun revealItem(itemId: Long) {
        ensureItemVisible(itemId)
    }

    fun updateItems(newItems: List<AdapterItem>) {
        UiThreadUtil.runOnUi {
            // The list is replaced even while detached; only the notifications need an attached
            // view.
            val old = items.copyToList()
            items.clear()
            items += newItems

            recyclerView ?: return@runOnUi
            val oldSize = old.size
            val newSize = newItems.size
            // With old 5 and new 3, rows 0 to 2 change and 2 rows are removed from 3. With old 3
            // and new 5, rows 0 to 2 change and 2 are inserted at 3. Equal sizes reach the else
            // branch with count 0.
            val innerSize = minOf(oldSize, newSize)
            if (innerSize > 0) {
                notifyItemRangeChanged(0, innerSize)
            }
            if (newSize > oldSize) {
                notifyItemRangeInserted(oldSize, newSize - oldSize)
            } else {
                notifyItemRangeRemoved(newSize, oldSize - newSize)
            }
            if (isAutoScroll) {
                ensureItemVisible(selectedId)
            }
        }
    }

    private val inflater by lazy { LayoutInflater.from(UiContext.application) }

    fun createHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // viewType is used as the layout resource id; getItemViewType supplies item.itemCount for
        // it.
        val itemView = inflater.inflate(viewType, parent, false)
        val holder = ViewHolder(itemView)
        holder.itemView.setOnClickListener {
            // The item is read at click time, so a reused holder forwards to whatever it currently
            // shows, and an unbound holder ignores clicks.
            val item = holder.boundItem ?: return@setOnClickListener
            val position = holder.getAdapterPosition()
            item.onItemClick(position, it)
        }
        holder.itemView.setOnLongClickListener {
            val item = holder.boundItem ?: return@setOnLongClickListener true
            val position = holder.getAdapterPosition()
            item.onItemDisappear(position, it)
            // Returning true consumes the long press, so no plain click follows it.
            true
        }
        return holder
    }

    fun isHolderRecyclable(holder: ViewHolder): Boolean {
        val position = holder.getAdapterPosition()
        // A holder with no adapter position reports false; otherwise the item's onItemLongClick
        // result decides.
        if (position < 0) return false
        return items[position].onItemLongClick(position, holder.itemView)
    }

    /**
     * Matches by the holder's current position in items rather than by boundItem; holders with no
     * position never match.
     */
    private infix fun ViewHolder.isHolderItemId(itemId: Long): Boolean {
        val position = this.getAdapterPosition()
        if (position < 0) return false
        val item = items.getOrNull(this.getAdapterPosition()) ?: return false
        return item.itemId == itemId
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        // Out-of-range positions report -1L, the same value used for no selection.
        return items.getOrNull(position)?.itemId ?: -1L
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].itemCount
    }

    fun getItemAt(position: Int): AdapterItem? {
        return items.getOrNull(position)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Stored before ensureItemVisible runs, because that method returns early without a view.
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
        // Applies a setAnimationEnabled(false) call made before attachment.
        if (!animationEnabled) {
            recyclerView.itemAnimator = null
        }
        if (isAutoScroll) {
            ensureItemVisible(selectedId)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Once cleared, updateItems skips its notifications and scrolling stops.
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    // True when the position lies within the currently visible range of the list.
    override fun isEnabled(position: Int): Boolean {
        val recyclerView = recyclerView ?: return false
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        return first <= position && last >= position
    }

    /**
     * Read by selectItem, updateItems and onAttachedToRecyclerView.
     */
    var isAutoScroll: Boolean = true

    private var animationEnabled = true

    /**
     * Disabled, the attached list runs no item animations (no flash on item changes).
     */
    fun setAnimationEnabled(enabled: Boolean) {
        animationEnabled = enabled
        val recyclerView = recyclerView ?: return
        // Re-enabling installs a new DefaultItemAnimator. While detached, only the flag is kept.
        recyclerView.itemAnimator = if (enabled) DefaultItemAnimator() else null
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Set by bindHolderWithPayloads and cleared by unbindHolder; the click listeners read it.
         */
        var boundItem: AdapterItem? = null
    }
}
