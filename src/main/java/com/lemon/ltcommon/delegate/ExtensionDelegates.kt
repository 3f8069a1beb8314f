package com.lemon.ltcommon.delegate

import kotlin.reflect.KProperty

object ExtensionDelegates {

    /**
     * A read-only extension property whose value is made once for each receiver and then kept.
     */
    fun extensionProperty(valueFactory: Any.() -> Any?) = ExtensionProperty(valueFactory)

    class ExtensionProperty internal constructor(valueFactory: Any.() -> Any?) {
        private val store = CachedPropertyDelegate<Any, Any?> { it.valueFactory() }

        @Suppress("UNCHECKED_CAST")
        operator fun <T : Any, R> getValue(thisRef: T, property: KProperty<*>): R =
            store.getValue(thisRef, property) as R
    }
}
