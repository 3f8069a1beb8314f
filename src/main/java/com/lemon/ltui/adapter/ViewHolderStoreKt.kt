/*
 * Keeps a per-item link from each AdapterItem to the ViewHolder that SelectableAdapter currently
 * binds it to, starting from null.
 */
package com.lemon.ltui.adapter

import com.lemon.ltcommon.property.delegate

private val delegateStore = delegate { _: AdapterItem -> null }

private var AdapterItem._adapterHolder: SelectableAdapter.ViewHolder? by delegateStore

fun AdapterItem.setAdapterHolder(holder: SelectableAdapter.ViewHolder?) {
    _adapterHolder = holder
}

fun AdapterItem.getAdapterHolder(): SelectableAdapter.ViewHolder? = _adapterHolder
