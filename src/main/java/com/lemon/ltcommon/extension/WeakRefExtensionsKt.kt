/*
 * Gives any object weakRef and sofRef properties backed by ExtensionDelegates.extensionProperty
 * delegates that build a WeakReference or SoftReference to the receiver.
 */
package com.lemon.ltcommon.extension

import com.lemon.ltcommon.delegate.ExtensionDelegates
import java.lang.ref.SoftReference
import java.lang.ref.WeakReference

private val weakRefDelegate = ExtensionDelegates.extensionProperty { WeakReference(this) }

private val softRefDelegate = ExtensionDelegates.extensionProperty { SoftReference(this) }

val <T: Any> T.weakRef: WeakReference<T> by weakRefDelegate

val <T: Any> T.sofRef: SoftReference<T> by softRefDelegate
