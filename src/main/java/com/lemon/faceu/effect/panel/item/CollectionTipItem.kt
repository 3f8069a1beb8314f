/*
 * A panel item with no behavior of its own, using the collection tip layout and the tip effect id.
 */
package com.lemon.faceu.effect.panel.item

import com.lemon.faceu.effect.panel.data.EffectPanelConfig

class CollectionTipItem : EffectItem() {

    override val itemId: Long = EffectPanelConfig.tipEffectId

    override val itemCount: Int
        get() = viewType

    private val viewType = EffectPanelConfig.collectionTipLayout
}
