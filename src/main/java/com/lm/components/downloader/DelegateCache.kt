package com.lm.components.downloader

import java.util.WeakHashMap

/**
 * Per-owner storage for delegated extension properties. Owners are held weakly, so the values of
 * a finished Call go with it.
 */
internal class DelegateCache<K : Any, V : Any> {

    private val map = WeakHashMap<K, V>()

    @Synchronized
    fun get(key: K): V? = map[key]

    /** Stores value unless the key has one; returns the earlier value, or null. */
    @Synchronized
    fun putIfAbsent(key: K, value: V): V? {
        val old = map[key]
        if (old == null) {
            map[key] = value
        }
        return old
    }
}
