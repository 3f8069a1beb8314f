/*
 * One hot-sticker entry; isAvailable is true only when enabled and the report name, icon URL and
 * deep link are all non-empty.
 */
package com.lemon.faceu.effect.hotsticker

data class EffectInfo2(
        val enable: Boolean,
        val reportName: String,
        val iconUrl: String,
        val deepLink: String
) {
    fun isAvailable(): Boolean {
        return iconUrl.isNotEmpty() && deepLink.isNotEmpty() && reportName.isNotEmpty() && enable
    }

    override fun toString(): String {
        return "HotStickerEntity(enable=$enable, reportName='$reportName', iconUrl='$iconUrl', deepLink='$deepLink')"
    }
}
