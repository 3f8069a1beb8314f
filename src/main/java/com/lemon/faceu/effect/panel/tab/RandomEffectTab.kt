/*
 * Shows the random tab. It holds up to 19 effects plus a refresh item, and keeps the chosen ids in
 * system storage under key 20227 so the same pick comes back later. loadEffects first restores
 * that saved pick, and only when nothing usable is restored does it draw a new random one, falling
 * back through three effect sources. A RefreshStickerEvent blanks the stored ids and makes every
 * tab in EffectTabRegistry redraw and re-save its pick. attachTo and detachFrom keep the registry
 * and the eventBus registration in step.
 */
package com.lemon.faceu.effect.panel.tab

import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.events.HideSettingContentEvent
import com.lemon.faceu.common.events.HideSettingRatioEvent
import com.lemon.faceu.common.events.RefreshStickerEvent
import com.lemon.faceu.effect.panel.callback.EffectActionListener
import com.lemon.faceu.effect.panel.callback.EffectContextInjector
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.item.EffectGridItem
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.faceu.effect.panel.item.EffectRefreshItem
import com.lemon.faceu.effect.report.StickerStats
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltui.view.tab.TabFilter
import com.lemon.ltui.visibility.hide
import com.lm.components.thread.event.EventBus
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync

class RandomEffectTab(index: Int, private val container: ViewGroup, effectContextInjector: EffectContextInjector)
    : BaseEffectTab(container.context, effectContextInjector, index), EffectActionListener {

    override var tabPosition: Int = 0
    private var iconView: ImageView? = null
    override val count: Int by lazyOf(R.layout.effect_bar_item)
    override val position: Int by lazyOf(R.layout.layout_default_effect_page_item)
    /**
     * Upper bound on the number of effects drawn. The refresh item is not counted.
     */
    private val maxCount = 19
    private val tabId = EffectPanelConfig.operationEffectId
    /**
     * The current pick in display order. It is only filled when empty and only cleared by
     * doOnEffectItemRefresh, so resuming keeps the same effects.
     */
    private val effectInfos = mutableListOf<EffectInfo>()
    override val groupName: String = "random"

    override val effectIds: MutableList<Long> = mutableListOf<Long>()

    /**
     * Created once and placed first in every list built by buildItems.
     */
    private val randomItem = EffectRefreshItem().also {
        effectContextInjector.inject(it)
    }

    override val itemId: Long
        get() = tabId

    override fun onTabSelected() {
        doAsync {
            StickerStats.reportClickStickerBag(false, groupName, EffectTabRegistry.tabThreshold, "", "")
        }
    }

    override fun onResumed() {
        loadEffects()
        EventBus.getInstance().post(HideSettingContentEvent())
        EventBus.getInstance().post(HideSettingRatioEvent())
    }

    override fun onItemViewAttached(pageId: Int, view: View) {
        (view.findViewById<View>(R.id.ivBarRedPoint) as? ImageView)?.hide()
        // The icon is cached in the bar item's tag so it is looked up only once
        val ivEffectBarIcon = R.id.ivEffectBarIcon
        var icon = view.getTag(ivEffectBarIcon) as? ImageView
        if (icon == null) {
            icon = view.findViewById<View>(ivEffectBarIcon) as ImageView
            view.setTag(ivEffectBarIcon, icon)
        }
        // The random-tab background is set on each attach and removed again in onItemViewDetached.
        icon.setBackgroundResource(R.drawable.bg_random_effect)
        iconView = icon
    }

    override fun onItemViewDetached(pageId: Int, view: View) {
        // Drops the view reference so the tab does not keep a detached view.
        iconView?.background = null
        iconView = null
    }

    override fun onRecyclerBound(pageId: Int, view: RecyclerView) {
        selectEffect(effectApplyHelper.currentEffectId)
    }

    private fun loadEffects() {
        // Restores from storage only when nothing is in memory yet.
        if (effectInfos.size <= 0) {
            val ids = loadSavedIds()
            if (ids.size > 0) {
                val ret = effectInfoManager.getEffectInfos(ids)
                effectInfos.addAll(ret)
                refreshEffectIds()
                // Some saved ids had no info, so the shorter list is saved back. For example, 19
                // saved ids with 17 infos store 17 ids.
                if (effectInfos.size != ids.size) {
                    saveEffectIds()
                }
            }
        }
        // Nothing was restored, so a fresh pick of up to maxCount is drawn.
        if (effectInfos.size <= 0) {
            val hotFree = effectInfoManager.nonSpecialEffects
            effectInfos.addAll(pickEffects(hotFree, maxCount))
            // Tops up from unused special effects. For example, 12 non-special effects leave 7 to
            // fill from here, and any remainder comes from used effects below.
            if (effectInfos.size < maxCount) {
                val hasGap = effectInfoManager.unusedSpecialEffects
                effectInfos.addAll(pickEffects(hasGap, maxCount - effectInfos.size))
            }
            if (effectInfos.size < maxCount) {
                val collection = effectInfoManager.usedEffectsByUseTime
                effectInfos.addAll(pickEffects(collection, maxCount - effectInfos.size))
            }
            refreshEffectIds()
            saveEffectIds()
        }
        // The listener may replace the list, but only if it returns one.
        var items = buildItems(effectInfos)
        effectListener?.filterItemsForTab(this, items)?.let {
            items = it
        }
        super.setItems(items)
    }

    private fun buildItems(effectInfos: List<EffectInfo>): List<EffectItem> {
        val effectItems = effectInfos.map {
            EffectGridItem(effectContextInjector, this, container, effectInfoManager.prefix, it)
        }
        return mutableListOf<EffectItem>().apply {
            add(randomItem)
            addAll(effectItems)
        }
    }

    private fun pickEffects(source: List<EffectInfo>, pickCount: Int): List<EffectInfo> {
        return mutableListOf<EffectInfo>().apply {
            // Shuffled distinct indices, so one source never yields the same entry twice. If the
            // source is shorter than pickCount, all of it is returned in random order.
            val indexRange = source.indices.shuffled().take(pickCount)
            indexRange.forEach {
                add(source[it])
            }
        }
    }

    override fun attachTo(tabHost: TabFilter) {
        super.attachTo(tabHost)
        eventBus.register(this)
        // The registry lets a refresh event reach every attached random tab, including its private
        // effectInfos.
        EffectTabRegistry.registeredTabs.add(this)
    }

    override fun detachFrom(tabHost: TabFilter) {
        super.detachFrom(tabHost)
        eventBus.unregister(this)
        EffectTabRegistry.registeredTabs.remove(this)
    }

    @Subscribe
    fun doOnEffectItemRefresh(data: RefreshStickerEvent) {
        // Blanking the stored ids makes loadSavedIds return nothing, so each reload below draws
        // and saves a new pick.
        KVSysConfigStorage.getInstance()
                .setString(20227, "")
        EffectTabRegistry.registeredTabs.forEach {
            it.effectInfos.clear()
            it.loadEffects()
        }
    }

    private fun refreshEffectIds() {
        effectIds.clear()
        effectIds.addAll(effectInfos.map { it.effectId })
    }

    override fun containsEffect(effectId: Long): Boolean {
        // Checks the in-memory infos directly, not effectIds.
        return effectInfos.any { it.effectId == effectId }
    }

    private fun saveEffectIds() {
        val idStrings = StringBuilder().apply {
            effectInfos.forEach {
                append("${it.effectId},")
            }
            // Drops the trailing comma. For example, ids 3 and 7 become "3,7", and an empty pick
            // stores an empty string.
            if (length > 0) {
                deleteCharAt(length - 1)
            }
        }.toString()
        KVSysConfigStorage.getInstance().setString(20227, idStrings)
        Logger2.e("RandomEffectBag", "svae ids to local = $idStrings")
    }

    private fun loadSavedIds(): List<Long> {
        return mutableListOf<Long>().apply {
            val strIdList = KVSysConfigStorage.getInstance().getString(20227, "")
            if (!TextUtils.isEmpty(strIdList)) {
                val stringIds = strIdList.split(",")
                stringIds.forEach { idString ->
                    idString.toLongOrNull()?.let {
                        add(it)
                    }
                }
            }
        }
    }
}
