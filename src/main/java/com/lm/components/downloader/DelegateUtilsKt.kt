package com.lm.components.downloader

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

// Per-object storage of delegated property values, keyed by the owning object.
internal val cache = DelegateCache<Any, ConcurrentHashMap<KProperty<*>, Any>>()
// Stands in for null values, which the maps cannot hold.
internal val noneValue = Any()
/**
 * All delegates share the global cache and noneValue, keyed by owner and then property.
 */
internal fun <T : Any, R> createDelegate(valueFactory: (T) -> R) = ObjectPropertyDelegate(valueFactory)
