/*
 * Shares one RecyclerView view pool across all effect lists, capping cached holders per layout
 * type; regular item layouts keep up to 100, the other three keep 10 each.
 */
package com.lemon.faceu.effect.panel.item

import android.support.v7.widget.RecyclerView
import com.lemon.faceu.effect.panel.data.EffectPanelConfig

/**
 * 源自同一个polocy的RecyclerView之间本可以公用一个RecycledViewPool
 */
val globalRecycledViewPool by lazy {
    RecyclerView.RecycledViewPool().apply {
        setMaxRecycledViews(EffectPanelConfig.emptyItemLayout, 10)
        setMaxRecycledViews(EffectPanelConfig.itemLayout, 100)
        setMaxRecycledViews(EffectPanelConfig.downloadItemLayout, 10)
        setMaxRecycledViews(EffectPanelConfig.deleteItemLayout, 10)
    }
}
