package com.lemon.ltcommon.collection

import java.util.WeakHashMap

/**
 * Values kept per object. Keys are held weakly, so an entry goes with its object.
 */
class ObjectCacheMap<K : Any, V : Any> {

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
