package com.lemon.ltcommon.delegate

import kotlin.properties.ReadOnlyProperty

/**
 * Synchronized Lazy Delegate
 */
fun <T> synchronizedLazy(block: () -> T): ReadOnlyProperty<Any?, T> =
    SynchronizedLazyDelegate(block)
