/*
 * Share item whose action button only runs the block given to setOnClickAction, so a click does
 * nothing until one is set. It has no loading state, its 87dp cover sits on a transparent
 * background, and onDestroy has nothing to release.
 */
package com.lemon.faceu.effect.ui

import android.view.ViewGroup
import com.lm.components.utils.DimenUtils

/**
 * description: 点击按钮执行回调的条目
 */
class ClickableActionView(parent: ViewGroup) : EffectShareItemView(parent) {
    private var clickAction: (() -> Unit)? = null
    override fun getTopMargin(): Int {
        return DimenUtils.dpToPx(30f)
    }

    override fun getItemSize(): Int {
        return DimenUtils.dpToPx(87f)
    }

    override fun getBackgroundColor(): Int {
        return context.resources.getColor(android.R.color.transparent)
    }

    override fun getDescriptionTopMargin(): Int {
        return DimenUtils.dpToPx(26f)
    }

    override fun getDescriptionBottomMargin(): Int {
        return DimenUtils.dpToPx(28f)
    }

    override fun onDestroy() {

    }

    override fun onActionClicked() {
        clickAction?.invoke()
    }

    fun setOnClickAction(block: () -> Unit) {
        clickAction = block
    }

}
