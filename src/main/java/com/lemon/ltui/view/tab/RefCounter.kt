/*
 * Reference-counts adapters by item id in a caller-owned LongSparseArray. The first acquire of an
 * id attaches the adapter to this filter, and the release that brings it back to zero detaches it.
 */
package com.lemon.ltui.view.tab

import android.util.LongSparseArray

internal inline fun TabFilter.acquire(array: LongSparseArray<Int>, adapter: TabAdapterListener) {
    increment(array, adapter)
}

internal inline fun TabFilter.release(array: LongSparseArray<Int>, adapter: TabAdapterListener) {
    decrement(array, adapter)
}

private inline fun TabFilter.increment(arrays: LongSparseArray<Int>, adapter: TabAdapterListener) {
    // A missing id reads as 0, so the first acquire stores 1 and attaches; a second acquire stores
    // 2 and does nothing more.
    val refCount = arrays[adapter.itemId, 0]
    arrays.put(adapter.itemId, refCount + 1)
    if (refCount == 0) {
        adapter.attachTo(this)
    }
}

private inline fun TabFilter.decrement(arrays: LongSparseArray<Int>, adapter: TabAdapterListener) {
    // A stored count of 1 means this is the last holder, so the adapter is detached once the count
    // drops to 0.
    val refCount = arrays[adapter.itemId, 0]
    arrays.put(adapter.itemId,refCount - 1)
    if (refCount == 1) {
        adapter.detachFrom(this)
    }
}
