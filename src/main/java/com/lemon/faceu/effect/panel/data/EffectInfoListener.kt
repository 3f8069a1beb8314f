package com.lemon.faceu.effect.panel.data

import com.lemon.faceu.common.effectstg.EffectInfo

/**
 * Told by EffectInfoManager when a stored effect changes; flags is the storage change mask.
 */
interface EffectInfoListener {
    fun onEffectInfoUpdated(effectId: Long, updatedEffectInfo: EffectInfo, flags: Long)
}
