/*
 * Holds the shared per-owner property storage and the sentinel that FieldDelegate uses to
 * represent null values.
 */
@file:JvmName("FieldDelegateKt")

package com.lemon.media.base.property

import com.lemon.media.base.collection.ConcurrentWeakHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KProperty

internal val fields = ConcurrentWeakHashMap<Any?, ConcurrentHashMap<KProperty<*>, Any>>()

private val noneValue = Any()

fun getNoneValue() = noneValue

/**
 * Example: val Foo.tag by field<Foo, String> { "x" }.
 */
fun <T, R> field(valueFactory: T.() -> R) = FieldDelegate(valueFactory)
