/*
 * Holds fixed settings for the effect panel: a retry limit, negative ids for special panel items,
 * item layout resources, and the effect storage directory, which is resolved once on first use.
 */
package com.lemon.faceu.effect.panel.data

import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.contants.Constants
import com.lemon.faceu.libeffect.R
import com.lemon.ltcommon.extension.fileWithDirs

object EffectPanelConfig {

    private val defaultVersion = 2L


    val retryLimit = 5

    val noneEffectId = -1000L

    val deleteEffectId = -1001L

    private val reservedEffectIdA = -1002L

    private val reservedEffectIdB = -1003L

    val collectionEffectId = -1004L

    val operationEffectId = -1005L

    val emptyEffectId = -1006L

    val tipEffectId = -1007L

    val defaultEffectId = -1008L

    val deleteItemLayout = R.layout.effect_delete_item

    val downloadItemLayout = R.layout.effect_download_item

    private val textItemLayout = R.layout.effect_item_with_text

    val itemLayout = R.layout.effect_item

    val emptyItemLayout = R.layout.effect_empty_item

    private val noneItemLayout = R.layout.effect_none_item

    val collectionTipLayout = R.layout.collection_tip_item

    val operationItemLayout = R.layout.effect_operation_item

    /**
     * This is computed once, on the first getEffectDir call. With Constants.enableLogs set, it
     * uses the app-private "effect" directory from Context.getDir; otherwise it uses appRootDir
     * plus "/effect". fileWithDirs is called on the path before it is returned.
     */
    private val effectDirDelegate = lazy {
        val effectRoot = if (Constants.enableLogs) {
            val dir = AppSettings.getInstance().context.getDir("effect", 0)
            dir.absolutePath
        } else {
            Constants.appRootDir + "/effect"
        }

        effectRoot.fileWithDirs()
        effectRoot
    }

    /**
     * The id is ignored, so every id gets itemLayout.
     */
    fun getItemLayoutById(id: Long): Int {
        return itemLayout
    }

    fun getEffectDir(): String {
        return effectDirDelegate.value
    }
}
