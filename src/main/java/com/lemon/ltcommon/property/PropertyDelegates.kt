package com.lemon.ltcommon.property

import com.lemon.ltcommon.delegate.cachedProperty
import kotlin.reflect.KProperty

/**
 * A read-write extension property stored for each receiver; valueFactory gives the first value.
 */
fun <T : Any> delegate(valueFactory: (T) -> Any?) = PropertyDelegate(valueFactory)

fun <T> lazyDelegate(block: () -> T): Lazy<T> = lazy(block)

class PropertyDelegate<T : Any> internal constructor(valueFactory: (T) -> Any?) {
    private val store = cachedProperty(valueFactory)

    @Suppress("UNCHECKED_CAST")
    operator fun <R> getValue(thisRef: T, property: KProperty<*>): R = store.getValue(thisRef, property) as R

    operator fun <R> setValue(thisRef: T, property: KProperty<*>, value: R) = store.setValue(thisRef, property, value)
}
