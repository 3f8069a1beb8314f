/*
 * Backs extension properties with values stored in the shared cache, first keyed by owning object
 * and then by property. A read returns the stored value. If there is none, it computes one from
 * the factory and stores it only if the slot is still empty, so a concurrent write is not
 * overwritten. Nulls are stored as noneValue.
 */
package com.lm.components.downloader

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class ObjectPropertyDelegate<in T : Any, R>(private val valueFactory: (T) -> R) :
        ReadWriteProperty<T, R> {

    private fun T.getValue() = valueFactory(this) ?: noneValue

    private fun setValue(thisRef: T, property: KProperty<*>, value: Any, ifAbsent: Boolean) {
        var cachedObject = cache.get(thisRef)
        if (cachedObject == null) {
            cachedObject = ConcurrentHashMap()
        }
        val newCachedObject = cache.putIfAbsent(thisRef, cachedObject) ?: cachedObject
        if (ifAbsent) {
            newCachedObject.putIfAbsent(property, value)
        } else {
            newCachedObject.put(property, value)
        }
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        setValue(thisRef, property, value ?: noneValue,false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): R {
        val cachedObject = cache.get(thisRef)?.get(property)
        val value = cachedObject ?: thisRef.getValue().also { setValue(thisRef, property, it, true) }
        // noneValue maps back to null, so a nullable property reads as null after a null write or
        // a null factory result.
        return if (value === noneValue) null as R else value as R
    }
}
