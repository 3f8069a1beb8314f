/*
 * Contract for an adapter item: bind fills a view using an ItemCallback, while lifecycle and click
 * hooks default to doing nothing and long clicks to unhandled.
 */
package com.lemon.ltui.adapter

import android.os.Bundle
import android.view.View

interface AdapterItem {

	fun bind(callback: ItemCallback, position: Int, view: View, payloads: Bundle?)

	val itemId: Long

	val itemCount: Int

	fun onAttach() {

	}

	fun onItemAppear(position: Int, view: View) {

	}

	fun onItemDisappear(position: Int, view: View) {

	}

	fun onItemClick(position: Int, view: View) {

	}

	fun onItemLongClick(position: Int, view: View): Boolean {
		return false
	}

	fun onDetach() {

	}
}
