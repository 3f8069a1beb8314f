/*
 * Presents one effect group as a tab in a tab strip and feeds the group's effects into a recycler
 * page. attachTo loads the group's effects as grid items and counts new ones. onRecyclerBound and
 * onResumed turn those items into the displayed list, and on the default tab a hot-sticker bar
 * item is put first when available. The strip icon switches between normal and selected images as
 * selection changes, a red dot shows while new effects are counted, and selecting the tab marks
 * new effects once and may report the click.
 */
package com.lemon.faceu.effect.panel.tab

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.events.EffectPageSelectedEvent
import com.lemon.faceu.common.events.HideSettingContentEvent
import com.lemon.faceu.common.events.HideSettingRatioEvent
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.common.utlis.AccessibilityUtil
import com.lemon.faceu.effect.hotsticker.HotStickerState
import com.lemon.faceu.effect.panel.callback.EffectContextInjector
import com.lemon.faceu.effect.panel.core.isRecommendGroup
import com.lemon.faceu.effect.panel.core.joinItems
import com.lemon.faceu.effect.panel.item.EffectBarItem
import com.lemon.faceu.effect.panel.item.EffectGridItem
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.faceu.effect.report.StickerStats
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.faceu.uimodule.image.FuImageView
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltui.view.tab.TabFilter
import com.lemon.ltui.visibility.setVisible
import com.lm.components.imagecache.ImageCache
import com.lm.components.thread.event.EventBus
import org.jetbrains.anko.doAsync

class EffectGroupTab(
        index: Int,
        private val container: ViewGroup,
        effectContextInjector: EffectContextInjector,
        private val prefix: String,
        private val effectGroupInfo: EffectGroupInfo)
    : BaseEffectTab(container.context, effectContextInjector, index) {

    override val groupName: String = effectGroupInfo.groupName
    override val effectIds: List<Long> = effectGroupInfo.items
    private val groupId = effectGroupInfo.groupId
    /**
     * Set from outside; the tab adds or removes the hot-sticker item only when this equals
     * defaultTabType.
     */
    override var tabPosition = 0

    /**
     * Both icon URLs are built by plain concatenation of prefix and the group's relative paths.
     */
    private val iconUrl: String = prefix + effectGroupInfo.iconUrl
    private val selIconUrl: String = prefix + effectGroupInfo.selIconUrl

    /**
     * Guards the icon prefetch so it runs once per tab instance, on the first item-view attach.
     */
    private var imagesPrefetched = false

    override val count = R.layout.effect_bar_item
    override val position: Int = R.layout.layout_default_effect_page_item

    /**
     * The tab's identity toward the tab adapter is the group id.
     */
    override val itemId: Long
        get() = groupId

    /**
     * Grid items are built in attachTo, and the list is cleared first so attaching again does not
     * duplicate them.
     */
    private val tabItems = ArrayList<EffectGridItem>()

    override fun onTabSelected() {
        selectedView?.apply {
            // Looked-up views are cached in view tags so later selection changes skip
            // findViewById; the cast here is not optional, so a layout without ivEffectBarIcon
            // throws.
            val ivIcon = getTag(R.id.ivEffectBarIcon) as? FuImageView
                    ?: (findViewById<View>(R.id.ivEffectBarIcon) as FuImageView).also {
                        setTag(R.id.ivEffectBarIcon, it)
                    }
            // The selected icon loads with a fade of 0 so the switch is immediate; other icon
            // loads use the 300 ms default.
            loadIcon(ivIcon, selIconUrl, false)
        }
        selectedView?.apply {
            val ivRedPoint = getTag(R.id.ivBarRedPoint) as? ImageView
                    ?: (findViewById<View>(R.id.ivBarRedPoint) as? ImageView).also {
                        setTag(R.id.ivBarRedPoint, it)
                    }
            // Selecting the tab hides its red dot whatever the new-effect count is.
            ivRedPoint?.setVisible(false)
        }

        // The recommend group reports an empty focus name; every other group reports its joined
        // items.
        val focusedName = if (effectGroupInfo.isRecommendGroup) {
            ""
        } else {
            effectGroupInfo.joinItems()
        }

        markNewEffects()
        // Each flag is a one-shot skip: if it is set, this selection clears it and sends no
        // report, and the click is reported only when both flags are clear.
        if (AppSettings.getInstance().isStatisticsEnabled) {
            AppSettings.getInstance().isStatisticsEnabled = false
        } else {
            if (AppSettings.getInstance().isAppReady) {
                AppSettings.getInstance().isAppReady = false
            } else {
                StickerStats.reportClickStickerBag(newEffectCount > 0, //是否存在New贴纸标签
                        effectGroupInfo.groupName,
                        effectView.indexOfTab(this),
                        effectGroupInfo.traceId,
                        focusedName)
            }
        }
    }

    override fun onDeselected() {
        selectedView?.apply {
            val ivIcon = getTag(R.id.ivEffectBarIcon) as? FuImageView
                    ?: (findViewById<View>(R.id.ivEffectBarIcon) as FuImageView).also {
                        setTag(R.id.ivEffectBarIcon, it)
                    }
            // Deselection restores the normal icon with the default fade.
            loadIcon(ivIcon, iconUrl)
        }
    }

    override fun onItemViewAttached(position: Int, itemView: View) {
        val ivRedPoint = itemView.getTag(R.id.ivBarRedPoint) as? ImageView
                ?: (itemView.findViewById<View>(R.id.ivBarRedPoint) as? ImageView).also {
                    itemView.setTag(R.id.ivBarRedPoint, it)
                }
        // The red dot follows newEffectCount as counted in attachTo or recounted in
        // onEffectInfoUpdated.
        ivRedPoint?.setVisible(newEffectCount > 0)

        if (!imagesPrefetched) {
            imagesPrefetched = true
            // The normal and selected icons are both prefetched here, ahead of any selection
            // change.
            ImageCache.prefetch(AppSettings.getInstance().context, iconUrl)
            ImageCache.prefetch(AppSettings.getInstance().context, selIconUrl)
        }
        val ivTabIcon = itemView.getTag(R.id.ivEffectBarIcon) as? FuImageView
                ?: (itemView.findViewById<View>(R.id.ivEffectBarIcon) as FuImageView).also {
                    itemView.setTag(R.id.ivEffectBarIcon, it)
                }

        loadIcon(ivTabIcon, iconUrl)
        // The group id serves as the icon's accessibility description.
        AccessibilityUtil.setContentDescription(ivTabIcon, groupId.toString())
    }

    override fun onRecyclerBound(position: Int, recyclerView: RecyclerView) {
        // The list is rebuilt first, then the currently applied effect is selected against the
        // fresh items.
        refreshEffectItems()
        selectEffect(effectApplyHelper.currentEffectId)
    }

    override fun onResumed() {
        EventBus.getInstance().post(HideSettingContentEvent())
        EventBus.getInstance().post(HideSettingRatioEvent())
        eventBus.post(EffectPageSelectedEvent(true))
        // On resume, only the default tab with hot stickers enabled rebuilds, so the hot-sticker
        // item is added or dropped to match the current state.
        if (needsPlaceholderItem()) {
            refreshEffectItems()
        }
    }

    private fun refreshEffectItems() {
        // The listener may narrow the items; with no listener all grid items are shown.
        val list = effectListener?.filterItemsForTab(this, tabItems) ?: tabItems
        super.setItems(buildDisplayList(list))
    }

    override fun onItemViewDetached(position: Int, itemView: View) {
        val ivTabIcon = itemView.getTag(R.id.ivEffectBarIcon) as? FuImageView
                ?: (itemView.findViewById<View>(R.id.ivEffectBarIcon) as FuImageView).also {
                    itemView.setTag(R.id.ivEffectBarIcon, it)
                }
        // Errors while resetting the image are logged and swallowed, so detaching does not throw
        // from here.
        try {
            ivTabIcon.setImageURI("")
        } catch (e: Exception) {
            Logger2.e("effectBag", e.message)
        }
    }

    /**
     * New-effect count read by the red dot and the click report; set in attachTo and
     * onEffectInfoUpdated, and zeroed by markNewEffects.
     */
    private var newEffectCount = 0
    private var newEffectsMarked = false

    private fun markNewEffects() {
        // Runs at most once per tab instance because of newEffectsMarked.
        if (newEffectsMarked) return
        newEffectsMarked = true
        newEffectCount = 0

        val newEffects = ArrayList<EffectInfo>()
        // Each effect with isNew == 1 gets this group's id appended to its groupList, which is
        // created if null; two such effects make a two-element batch.
        for (effectInfo in effectGroupInfo.getEffectInfos().asSequence().filter { it.isNew == 1 }) {
            (effectInfo.groupList ?: ArrayList()).apply {
                add(effectGroupInfo.groupId)
                effectInfo.groupList = this
            }
            newEffects.add(effectInfo)
        }
        // The batch is stored off the calling thread, while the in-memory groupList changes
        // already apply.
        doAsync {
            effectInfoManager.effectStructStorage.updateEffects(newEffects)
        }
    }

    override fun attachTo(tabHost: TabFilter) {
        super.attachTo(tabHost)
        // Recounted on every attach, so a re-attached tab shows the manager's current figure.
        newEffectCount = effectInfoManager.countNewEffectsNotInGroup(groupId)
        // Nulls are dropped before the listener filter and again after it, because the result is
        // mapped straight into grid items.
        val result = effectInfoManager.getEffectInfosByGroup(groupId).filterNotNull().let {
            effectListener?.filterEffectInfos(it) ?: it
        }
        tabItems.clear()
        result.asSequence().filterNotNull().map {
            EffectGridItem(effectContextInjector, this, container, prefix, it)
        }.toCollection(tabItems)
    }

    override fun containsEffect(effectId: Long): Boolean {
        return effectInfoManager.isInGroup(groupId, effectId)
    }

    override fun onEffectInfoUpdated(effectId: Long, updatedEffectInfo: EffectInfo, flags: Long) {
        // Only updates carrying this flag bit trigger a recount, and only while new effects are
        // still counted; at zero markNewEffects is called, which does nothing if this tab already
        // marked.
        if ((flags and 0x10000L) > 0 && newEffectCount != 0) {
            if (effectInfoManager.isInGroup(groupId, effectId)) {
                newEffectCount = effectInfoManager.countNewEffectsNotInGroup(groupId)
                if (newEffectCount <= 0) {
                    markNewEffects()
                }
            }
        }
    }

    private fun buildDisplayList(list: List<EffectItem>): List<EffectItem> {
        // Non-default tabs show the list as given.
        if (tabPosition != defaultTabType) return list
        // Works on a copy, so the caller's list is left unchanged.
        return ArrayList<EffectItem>().also {
            it.addAll(list)
            // Five items with the hot sticker available and scene 1 give six, with the bar item at
            // index 0; otherwise a leading EffectBarItem from the input is removed.
            if (HotStickerState.isAvailable() && effectView.scene == 1) {
                val hotStickerItem = EffectBarItem(this, container, HotStickerState.hotSticker)
                effectContextInjector.inject(hotStickerItem)
                it.add(0, hotStickerItem)
            } else {
                if (it.getOrNull(0) is EffectBarItem) {
                    it.removeAt(0)
                }
            }
        }
    }

    private fun needsPlaceholderItem(): Boolean {
        return tabPosition == defaultTabType && HotStickerState.enabled
    }

    private fun loadIcon(fuImageView: FuImageView, url: String, animated: Boolean = true) {
        fuImageView.apply {
            hierarchy.setPlaceholderImage(placeHolderResId)
            hierarchy.fadeDuration = if (animated) 300 else 0
            setImageURI(url)
        }
    }

    private val placeHolderResId: Int = R.drawable.ic_effect_placeholder
    private val width: Int = 27.roundToPixelInt()
    private val height: Int = width
}
