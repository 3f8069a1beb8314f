/*
 * Holds the latest effect recommendation. init creates a RecommendFetcher, registers this object
 * as its listener and subscribes to MainActivityCreatedEvent. Each such event can post a fetch to
 * a background thread. The fetcher answers through onRecommend or onFail, and is then detached and
 * dropped. Readers take a locked snapshot through getRecommendData, and the version rises on each
 * success so callers can spot new results.
 */
package com.lemon.faceu.effect.executor

import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.effect.panel.core.isRecommendGroup
import com.lemon.faceu.sdk.utils.Logger2
import com.lm.components.thread.ThreadHelper
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener

/**
 * 贴纸推荐信息的提供者sub core
 */
internal object RecommendSubCore: RecommendFetcher.RecommendListener {
    private var core: RecommendFetcher? = null
    private var groupInfo: EffectGroupInfo? = null
    private var version = 0
    private var updating = false
    private var showIndex: Int = -1 //-1表示没有展示
    private val mainActivityListener = object : EventListener {
        override fun onEvent(event: Event) {
            tryUpdate()
        }
    }

    private object RecommendUpdateTask : Runnable {
        override fun run() {
            // Does nothing once clearCore has set core to null.
            core?.update()
        }
    }

    fun init() {
        core = RecommendFetcher()
        core?.setListener(this)
        EventBus.getInstance().subscribe("MainActivityCreatedEvent", mainActivityListener)
    }

    private fun tryUpdate() {
        // Only the first call posts a task; later calls return while the flag is set.
        if (updating) {
            return
        }

        updating = true
        ThreadHelper.post(RecommendUpdateTask, "tryUpdate")
    }

    private fun clearCore() {
        core?.setListener(null)
        core = null
    }

    /**
     * Returns null when storage returns null or an empty list. Otherwise items become the ids of
     * the returned effects, so if storage returns only ids 1 and 3 for [1, 2, 3], items become [1,
     * 3].
     */
    private fun buildGroupInfo(groupInfo: EffectGroupInfo, storage: EffectStorageBase): EffectGroupInfo? {
        return  storage.getEffectsByIds(groupInfo.items)?.takeIf {
            it.isNotEmpty()
        }?.let {
            val newGroupInfo = EffectGroupInfo(groupInfo)

            val newItems = it.map { effectInfo ->
                effectInfo.effectId
            }
            newGroupInfo.effectInfos = it
            newGroupInfo.items = newItems
            newGroupInfo
        }
    }

    fun getRecommendData(storageV2: EffectStorageBase): RecommendData {
        val tmpVersion: Int
        val tmpInfo: EffectGroupInfo?
        val tmpIndex: Int
        // Same lock as onRecommend, so version, group and index come from one result.
        synchronized(this) {
            tmpVersion = version
            tmpInfo = groupInfo
            tmpIndex = showIndex
        }

        return RecommendData(
            tmpIndex,
            tmpVersion, tmpInfo?.let {
            buildGroupInfo(it, storageV2)
        }?.apply {
            isRecommendGroup = true
        })
    }

    fun hasVersionChanged(version: Int): Boolean {
        // Callers pass a version from an earlier RecommendData; any difference means a new result
        // arrived.
        return this.version != version
    }

    override fun onRecommend(groupInfo: EffectGroupInfo?, showIndex: Int) {
        synchronized(this) {
            this.groupInfo = groupInfo
            this.showIndex = showIndex
            ++this.version

        }
        Logger2.e("EffectRecommendSubCore","请求贴纸推荐信息成功")
        // Detaching the listener stops further callbacks from this fetcher.
        clearCore()
    }

    override fun onFail(errorCode: Int) {
        Logger2.e("EffectRecommendSubCore","请求贴纸推荐信息失败")
        clearCore()
    }
}
