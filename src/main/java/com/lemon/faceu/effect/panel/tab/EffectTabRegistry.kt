/*
 * Shared position at which the random tab is inserted, plus a registered-tab list.
 */
package com.lemon.faceu.effect.panel.tab

object EffectTabRegistry {
    // tab数量 > threshold时在该位置添加随机tab
    @JvmStatic
    val tabThreshold = 3
    @JvmStatic
    val registeredTabs = mutableListOf<RandomEffectTab>()
}
