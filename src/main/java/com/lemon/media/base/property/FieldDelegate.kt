/*
 * Adds lazily created values to any object through property delegates, storing them in the shared
 * fields map from FieldDelegateKt, keyed by owner and then by property. Null is stored as the none
 * sentinel because ConcurrentHashMap cannot hold null.
 */
package com.lemon.media.base.property

import java.util.concurrent.ConcurrentHashMap
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FieldDelegate<T, R>(
        private val valueFactory: T.() -> R
) : ReadWriteProperty<T, R> {

    private val T.newValue: Any get() = valueFactory() ?: getNoneValue()

    private fun setValue(thisRef: T, property: KProperty<*>, value: Any, putIfAbsent: Boolean) {
        // putIfAbsent on the outer map makes racing first writers share one inner map.
        val map = fields[thisRef] ?: ConcurrentHashMap()
        val oldMap = fields.putIfAbsent(thisRef, map) ?: map
        if (putIfAbsent) {
            oldMap.putIfAbsent(property, value)
        } else {
            oldMap[property] = value
        }
    }

    override fun setValue(thisRef: T, property: KProperty<*>, value: R) {
        setValue(thisRef, property, value ?: getNoneValue(), false)
    }

    override fun getValue(thisRef: T, property: KProperty<*>): R {
        val value = fields[thisRef]?.get(property)
                ?: thisRef.newValue.let { setValue(thisRef, property, it, true); fields[thisRef]?.get(property) ?: it }
        // Turns the none sentinel back into null.
        return (if (value === getNoneValue()) null else value) as R
    }
}
