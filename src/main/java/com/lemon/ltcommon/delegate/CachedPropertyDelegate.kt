/*
 * Property delegate that stores its values per owner object and property in the shared cacheMap,
 * not in fields. A read returns the stored value or computes it with valueFactory. A null result
 * is stored as the noneValue marker, so null is cached too and not recomputed. Explicit writes
 * overwrite the entry, while factory results are added only when no entry exists.
 */
package com.lemon.ltcommon.delegate

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedPropertyDelegate<T : Any, R> internal constructor(private val valueFactory: (T) -> R) :
    ReadWriteProperty<T, R> {

    override fun getValue(thisRef: T, property: KProperty<*>): R {
        var value = cacheMap.get(thisRef)?.get(property)
        if (null == value) {
            value = valueFactory.invoke(thisRef) ?: noneValue
            // Because this stores only if absent, a value stored first by another thread is kept,
            // but this call still returns its own computed value.
            setValue(thisRef, property, value, true)
        }

        // The identity check against the marker turns a cached null back into null.
        return if (value !== noneValue) {
            value as R
        } else {
            null as R
        }
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        setValue(thisRef, property, value ?: noneValue, false)
    }

    private fun setValue(thisRef: T, property: KProperty<*>, value: Any, ifAbsent: Boolean) {
        val propertyCacheMap = cacheMap.get(thisRef) ?: ConcurrentHashMap()
        // Uses the map returned by putIfAbsent when it is non-null, otherwise the newly created
        // one, and writes into that map.
        val cachedMap = cacheMap.putIfAbsent(thisRef, propertyCacheMap) ?: propertyCacheMap
        if (ifAbsent) {
            cachedMap.putIfAbsent(property, value)
        } else {
            cachedMap.put(property, value)
        }
    }
}
