/*
 * A footer item with no behavior, using the empty item layout and the none effect id.
 */
package com.lemon.faceu.effect.panel.item

import com.lemon.faceu.effect.panel.data.EffectPanelConfig

class EmptyFooterItem : EffectItem() {

    override val itemId: Long = EffectPanelConfig.noneEffectId

    override val itemCount: Int
        get() = viewType

    private val viewType = EffectPanelConfig.emptyItemLayout
}
