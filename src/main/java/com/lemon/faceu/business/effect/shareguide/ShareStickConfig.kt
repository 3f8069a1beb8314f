/*
 * Keeps the share-guide sticker configs in a Room table and mirrors them in configEntity. The lazy
 * singleton loads every stored row when it is created. updateConfig merges each new remote JSON
 * string into the table, keeping the used mark per effectId, and puts the remote items into
 * memory. Three seconds later it starts downloading every picture. Database errors go to
 * ExceptionMonitor instead of propagating.
 */
package com.lemon.faceu.business.effect.shareguide

import android.arch.persistence.room.Room
import android.graphics.Bitmap
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bytedance.article.common.monitor.stack.ExceptionMonitor
import com.lemon.faceu.common.settings.AppSettings
import com.lm.components.imagecache.ImageCache
import com.lm.components.thread.ThreadHelper

class ShareStickConfig {
    private constructor() {
        // Property initializers run before this body, so configEntity already exists; the query
        // runs on whichever thread first touches instance.
        val settings = AppSettings.getInstance()
        database = Room.databaseBuilder(settings.getContext(), ShareStickerGuideConfigDatabase::class.java,
                "shareGuide.db").build()
        val configItemList = database.getDao().queryAllItems()
        val itemList = ArrayList<ConfigItemData>()
        itemList.addAll(configItemList)

        configEntity.setSticker(itemList)
    }

    private val tag = "ShareStickConfig"
    private var config: String? = null
    val configEntity: ShareStickerConfigEntity = ShareStickerConfigEntity()
    private lateinit var database: ShareStickerGuideConfigDatabase

    fun updateConfig(config: String) {
        if (TextUtils.isEmpty(config)) return
        // An empty string, or the same string as last time, is skipped, so the table is not
        // rewritten.
        if (config == this.config) {
            return
        }
        try {
            this.config = config
//            merge
            mergeStickerConfig(this.config)

            // The listener drops the result; each call only starts loading the picture into
            // ImageCache.
            ThreadHelper.postDelayed(Runnable {
                val sticker = configEntity.getSticker()
                if (sticker != null) {
                    for (item in sticker){
                        val picUrl = item.picurl ?: continue
                        ImageCache.loadString(AppSettings.getInstance().getContext(),picUrl,object : ImageCache.ImageLoadListener{
                            override fun onLoaded(url: String, bitmap: Bitmap) {
                            }

                            override fun onFailed() {
                            }

                        })
                    }
                }
            }, "download_pic", 3000)

        } catch (e: Exception) {
            ExceptionMonitor.ensureNotReachHere(e)
        }
    }

    private fun mergeStickerConfig(remoteConfig: String?) {
        if (TextUtils.isEmpty(remoteConfig)) return
        var localConfigList: MutableList<ConfigItemData>?//本地配置表
        val combinConfigList=ArrayList<ConfigItemData>()//新的配置
        try {
            val configEntity = JSON.parseObject(remoteConfig, ShareStickerConfigEntity::class.java)

            localConfigList = ArrayList()
            val remoteConfigList = ArrayList<ConfigItemData>()
            val localSticker = this.configEntity.getSticker()
            if (localSticker != null) {
                localConfigList.addAll(localSticker)
            }
            val remoteSticker = configEntity.getSticker()
            if (remoteSticker != null) {
                remoteConfigList.addAll(remoteSticker)
            }

            // An empty remote list clears the table; nothing is inserted, and the in-memory list
            // ends up empty.
            if (remoteConfigList.isEmpty()) {
                database.getDao().deleteAll()
            } else {
                // Example: stored A(1), B(2); remote A(1) unchanged, B'(2) edited, C(3). A equals
                // A and leaves the insert list. B only shares id 2 with B', so B' takes B's used
                // mark and row 2 is deleted. B' and C are then inserted.
                if (!localConfigList.isEmpty()) {
                    combinConfigList.addAll(remoteConfigList)
                    for (lItem in localConfigList) {
                        var needDelete = true
                        for (cItem in remoteConfigList) {
                            // Calls the field-by-field equals overload, the more specific match
                            // for a ConfigItemData argument.
                            if (cItem.equals(lItem)) {
//                                same
                                cItem.isAlreadUse = lItem.isAlreadUse
                                // remove(Object) uses the inherited identity equals, so exactly
                                // this instance leaves the insert list; its row already exists.
                                combinConfigList.remove(cItem)
                                needDelete = false
                                break
                            } else {
                                if (lItem.effectId == cItem.effectId) {
//                                    effectid一致，内容有变化
                                    cItem.isAlreadUse = lItem.isAlreadUse
                                }
                            }
                        }
                        if (needDelete) {
                            database.getDao().deleteByEffectId(lItem.effectId)
                        }
                    }
                } else {
                    combinConfigList.addAll(remoteConfigList)
                }
            }
//            add new Items
            if(!combinConfigList.isEmpty()){
                // Room's @Insert aborts on an existing key by default, so each changed item's old
                // row has to be deleted above first.
                database.getDao().insertItems(combinConfigList)
            }

            //刷新当前列表
            this.configEntity.getSticker()?.clear()
            // Memory gets the remote items with their copied used marks; nothing changes if
            // getSticker returns null.
            this.configEntity.getSticker()?.addAll(remoteConfigList)


        } catch (e: Exception) {
            ExceptionMonitor.ensureNotReachHere(e)
        }
    }

    /**
     * A null item counts as used.
     */
    fun isNotUsed(configItem: ConfigItemData?): Boolean {
        return if (configItem != null) {
            !configItem.isAlreadUse
        } else false
    }

    fun getConfigItem(effectId:Long):ConfigItemData?{
        try {
            // Queries on the calling thread; any exception is reported and turned into null.
            return database.getDao().queryByEffectId(effectId)
        }catch (e:Exception){
            ExceptionMonitor.ensureNotReachHere(e)
            return null
        }
    }

    fun saveConfigItem(configItem: ConfigItemData){
        try {
            // Room's @Update matches the row by effectId, so an item with no stored row changes
            // nothing.
            database.getDao().updateItem(configItem)
        }catch (e:Exception){
            ExceptionMonitor.ensureNotReachHere(e)
        }
    }

    companion object {
        val instance: ShareStickConfig by lazy { ShareStickConfig() }

    }
}
