/*
 * Filtering contract for effect lists: one method narrows panel items for a given tab, the other
 * narrows raw effect infos.
 */
package com.lemon.faceu.effect.panel.callback

import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.ltui.view.tab.TabAdapterListener

interface EffectListFilter {

    fun filterItemsForTab(tab: TabAdapterListener, items: List<EffectItem>): List<EffectItem>

    fun filterEffectInfos(effectInfos: List<EffectInfo>) :List<EffectInfo>
}
