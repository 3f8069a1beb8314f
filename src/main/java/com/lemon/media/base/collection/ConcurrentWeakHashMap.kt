package com.lemon.media.base.collection

import java.util.Collections
import java.util.WeakHashMap

/**
 * 弱引用key的线程安全map: key 被回收后其值一并移除.
 */
class ConcurrentWeakHashMap<K, V> {
    private val map = Collections.synchronizedMap(WeakHashMap<K, V>())

    operator fun get(key: K): V? = map[key]

    fun putIfAbsent(key: K, value: V): V? = synchronized(map) {
        map[key] ?: run {
            map[key] = value
            null
        }
    }
}
