/*
 * Adapter-side hooks an item can call: attach, detach, removal and enabled checks.
 */
package com.lemon.ltui.adapter

interface ItemCallback {

	fun onAdapterAttached(item: AdapterItem)

	fun onAdapterDetached(item: AdapterItem)

	fun canRemove(item: AdapterItem): Boolean

	fun isEnabled(position: Int): Boolean
}
