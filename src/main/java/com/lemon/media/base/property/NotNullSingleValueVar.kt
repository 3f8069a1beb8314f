/*
 * Delegate that accepts exactly one assignment. A second set throws, and so does a get before the
 * first set.
 */
package com.lemon.media.base.property

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class NotNullSingleValueVar<T> : ReadWriteProperty<Any?, T> {
    private var value: T? = null
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // A stored null counts as unset, so assigning null leaves it open to later assignment.
        if (this.value == null) {
            this.value = value
        } else {
            throw IllegalStateException("${property.name} is already initialized!")
        }

    }

    override fun getValue(thisRef: Any?, property: KProperty<*>) = value
            ?: throw IllegalStateException("${property.name} is not initialized!")
}
