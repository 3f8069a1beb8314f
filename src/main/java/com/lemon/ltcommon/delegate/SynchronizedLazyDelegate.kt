/*
 * Read-only delegate that computes its value with block on first read. Double-checked locking on a
 * volatile field lets later reads skip the lock. thisRef is ignored, so one instance gives the
 * same value to every owner.
 */
package com.lemon.ltcommon.delegate

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class SynchronizedLazyDelegate<T>(private val block: () -> T) :
    ReadOnlyProperty<Any?, T> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val v1 = value
        return if (v1 != null) {
            v1
        } else {
            synchronized(this) {
                val v2 = value
                if (v2 != null) {
                    v2
                } else {
                    // A null result is stored as null, so the next read runs block again, and this
                    // read throws at the non-null assertion.
                    val newValue = block()
                    value = newValue
                    newValue!!
                }
            }
        }
    }

    @Volatile private var value: T? = null
}
