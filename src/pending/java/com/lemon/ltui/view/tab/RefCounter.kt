package com.lemon.ltui.view.tab

import android.util.LongSparseArray

internal inline fun <T> TabFilter.acquire(array: LongSparseArray<Int>, adapter: TabAdapterListener<T>) {
    increment(array, adapter)
}

internal inline fun <T> TabFilter.release(array: LongSparseArray<Int>, adapter: TabAdapterListener<T>) {
    decrement(array, adapter)
}

private inline fun <T> TabFilter.increment(arrays: LongSparseArray<Int>, adapter: TabAdapterListener<T>) {
    val refCount = arrays[adapter.arg(), 0]
    arrays.put(adapter.arg(), refCount + 1)
    // Attach only on the first reference for this arg, so repeated acquires share one attachment.
    if (refCount == 0) {
        adapter.attachTo(this)
    }
}

private inline fun <T> TabFilter.decrement(arrays: LongSparseArray<Int>, adapter: TabAdapterListener<T>) {
    val refCount = arrays[adapter.arg(), 0]
    arrays.put(adapter.arg(),refCount - 1)
    // Detach only when the last reference goes, as the count drops from 1 to 0.
    if (refCount == 1) {
        adapter.detachFrom(this)
    }
}
