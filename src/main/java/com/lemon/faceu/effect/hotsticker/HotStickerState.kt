/*
 * Loads the stored hot sticker once, on first access; later saves are not reflected.
 */
package com.lemon.faceu.effect.hotsticker

object HotStickerState {
    val hotSticker: EffectInfo2? = getHotStickerBySp() //本地存储的
    val enabled: Boolean = true

    fun isAvailable(): Boolean {
        return hotSticker?.isAvailable() ?: false
    }
}
