/*
 * Shared state for cachedProperty delegates: a unique marker object standing for a cached null,
 * and the cache keyed by owner and then by property.
 */
package com.lemon.ltcommon.delegate

import com.lemon.ltcommon.collection.ObjectCacheMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

val noneValue = Any()
val cacheMap = ObjectCacheMap<Any, ConcurrentHashMap<KProperty<*>, Any>>()

fun <T : Any, R> cachedProperty(valueFactory: (T) -> R): CachedPropertyDelegate<T, R> =
    CachedPropertyDelegate(valueFactory)
