/*
 * Forwards ViewPager page events to optional lambdas configured in a builder block. Each selection
 * reports both the previous and the new page.
 */
package com.lemon.ltui.adapter

import android.support.v4.view.ViewPager

class PageChangeListener(block: PageChangeListener.() -> Unit) : ViewPager.OnPageChangeListener {

	/**
	 * Because this starts at -1, the first selection reports a from value of -1.
	 */
	private var currentPosition = -1

	private var onPageScrollStateChangedBlock: ((state: Int) -> Unit)? = null

	private var onPageScrolledBlock: ((position: Int, positionOffset: Float, positionOffsetPixels: Int) -> Unit)? = null

	private var onPageSelectedBlock: ((from: Int, current: Int) -> Unit)? = null

	init {
		// The builder runs in the constructor, so listeners set in it are in place before any
		// event arrives.
		apply(block)
	}

	override fun onPageScrollStateChanged(state: Int) {
		onPageScrollStateChangedBlock?.invoke(state)
	}

	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
		onPageScrolledBlock?.invoke(position, positionOffset, positionOffsetPixels)
	}

	override fun onPageSelected(position: Int) {
		// The old position is passed before it is replaced: selecting 0 and then 2 gives (-1, 0)
		// and then (0, 2).
		onPageSelectedBlock?.invoke(currentPosition, position)
		currentPosition = position
	}

	fun setOnPageSelectedListener(doOnPageSelectedBlock: (from: Int, current: Int) -> Unit) {
		onPageSelectedBlock = doOnPageSelectedBlock
	}

}
