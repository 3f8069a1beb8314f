/*
 * Holds one sticker's share-guide texts and picture URLs; fastjson fills the fields through the
 * JSONField names, and Room stores each object as one row keyed by effectId.
 */
package com.lemon.faceu.business.effect.shareguide

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey
import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

@Entity
@Keep
class ConfigItemData {
    //publisher area
    @JSONField(name = "publisher_subtitle")
    var publisherSubtitle: String? = null
    @JSONField(name = "publisher_btntitle")
    var publisherBtntitle: String? = null
    @JSONField(name = "publisher_picurl")
    var publisherPicurl: String? = null
    /**
     * Not compared by equals; the merge copies it from stored rows onto new remote items, so the
     * used mark survives a config update.
     */
    var isAlreadUse = false//已经使用过
    @JSONField(name = "picurl")
    var picurl: String? = null
    @PrimaryKey
    var effectId: Long = 0
    @JSONField(name = "btntitle")
    var btntitle: String? = null
    @JSONField(name = "subtitle")
    var subtitle: String? = null

    /**
     * Compares effectId and the six text fields, skipping isAlreadUse; a null field on this object
     * gives false even when the other object's field is also null.
     */
    fun equals(config: ConfigItemData): Boolean {
        if (effectId != config.effectId) return false
        if (subtitle?.equals(config.subtitle) != true) return false
        if (btntitle?.equals(config.btntitle) != true) return false
        if (picurl?.equals(config.picurl) != true) return false
        if (publisherSubtitle?.equals(config.publisherSubtitle) != true) return false
        if (publisherBtntitle?.equals(config.publisherBtntitle) != true) return false
        return publisherPicurl?.equals(config.publisherPicurl) == true
    }
}
