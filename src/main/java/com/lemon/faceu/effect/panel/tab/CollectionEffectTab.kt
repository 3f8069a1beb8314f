/*
 * Shows the favorites tab of the effect panel. Its list holds collected effects first, then used
 * effects that are not collected. The list is rebuilt on resume, when an info update carries the
 * 0x10 flag, and when the bar is shown while this tab is the one the host accepts. attachTo and
 * detachFrom subscribe and unsubscribe two named bus listeners and the tab's own eventBus as a
 * pair. Collection events play a short pop animation on the icon that onItemViewAttached caches,
 * so nothing animates until a bar view has been attached.
 */
package com.lemon.faceu.effect.panel.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.events.EffectCollectionEvent
import com.lemon.faceu.common.events.EffectOrFilterBarShowEvent
import com.lemon.faceu.common.utlis.applyAccessibility
import com.lemon.faceu.effect.EffectPanelState
import com.lemon.faceu.effect.panel.callback.EffectContextInjector
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.item.EffectGridItem
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.faceu.effect.panel.item.EffectManagerEntryItem
import com.lemon.faceu.effect.panel.item.CollectionTipItem
import com.lemon.faceu.effect.report.StickerStats
import com.lemon.faceu.libeffect.R
import com.lemon.ltui.view.tab.TabFilter
import com.lemon.ltui.visibility.hide
import com.lemon.ltui.visibility.show
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import org.greenrobot.eventbus.Subscribe
import org.jetbrains.anko.doAsync

class CollectionEffectTab(index: Int, private val container: ViewGroup, effectContextInjector: EffectContextInjector)
    : BaseEffectTab(container.context, effectContextInjector, index) {

    override var tabPosition: Int = 0
    private var collectionIcon: ImageView? = null
    private var collectionAnimator: ValueAnimator? = null
    /**
     * Bar item layout chosen once, when the tab is built, from whether the panel is shown. Later
     * changes to isPanelShown do not switch it.
     */
    override val count: Int = if (EffectPanelState.getInstance().isPanelShown) R.layout.effect_mine_bar_item_oversea else R.layout.effect_mine_bar_item
    override val position: Int = R.layout.layout_default_effect_page_item
    private val tabId = EffectPanelConfig.deleteEffectId

    override val itemId: Long
        get() = tabId
    override val groupName: String = "favorites"

    /**
     * Ids of the effects last put in the list, in display order. Only rebuildItems rewrites it,
     * and containsEffect reads it.
     */
    override val effectIds: MutableList<Long> = mutableListOf()

    override fun onItemViewAttached(pageId: Int, view: View) {
        super.onItemViewAttached(pageId, view)
        view.applyAccessibility("collection")
        // The icon is cached in the bar item's tag so it is looked up only once
        val ivCollectionAnimIcon = R.id.ivCollectionAnimIcon
        var icon = view.getTag(ivCollectionAnimIcon) as? ImageView
        if (icon == null) {
            icon = view.findViewById<View>(ivCollectionAnimIcon) as ImageView
            view.setTag(ivCollectionAnimIcon, icon)
        }
        collectionIcon = icon
    }

    override fun onRecyclerBound(pageId: Int, view: RecyclerView) {
        // Re-selects the effect that is currently applied, so a freshly bound grid highlights it.
        selectEffect(effectApplyHelper.currentEffectId)
    }

    override fun onResumed() {
        rebuildItems()
    }

    override fun onTabSelected() {
        // The stats report runs off the calling thread.
        doAsync {
            StickerStats.reportClickStickerBag(false, groupName, 0, "", "")
        }
    }

    override fun attachTo(tabHost: TabFilter) {
        super.attachTo(tabHost)
        EventBus.getInstance().subscribe("EffectOrFilterBarShowEvent", showListener)
        EventBus.getInstance().subscribe("EffectCollectionEvent", collectionListener)
        // This registration is what delivers EffectCollectionEvent to doOnEffectCollection. The
        // named-bus collectionListener above reacts separately.
        eventBus.register(this)
    }

    override fun detachFrom(tabHost: TabFilter) {
        super.detachFrom(tabHost)
        EventBus.getInstance().unsubscribe("EffectOrFilterBarShowEvent", showListener)
        EventBus.getInstance().unsubscribe("EffectCollectionEvent", collectionListener)
        eventBus.unregister(this)
    }

    override fun onEffectInfoUpdated(effectId: Long, updatedEffectInfo: EffectInfo, changeFlags: Long) {
        // Rebuilds only when bit 0x10 is set in changeFlags and the host currently accepts this
        // tab. For example, flags 0x11 rebuild, while 0x01 is ignored.
        if ((changeFlags and 0x10L) > 0 && tabHost?.accepts(this) == true) {
            rebuildItems()
        }
    }

    override fun containsEffect(effectId: Long): Boolean {
        // An id counts only if it was listed and its info still exists, so an effect removed from
        // the manager after the last rebuild reports false.
        return effectIds.contains(effectId) && effectInfoManager.getEffectInfo(effectId) != null
    }

    private val showListener = object : EventListener {
        override fun onEvent(event: Event) {
            val showEvent = event as? EffectOrFilterBarShowEvent
            // Reacts only to a visible bar of the barShowCount type, and only when the host
            // accepts this tab's id.
            if (showEvent != null && showEvent.showType == EffectOrFilterBarShowEvent.barShowCount && showEvent.barVisible) {
                val host = tabHost ?: return
                if (host.acceptsId(itemId)) {
                    rebuildItems()
                }
            }
        }
    }

    private fun rebuildItems() {
        // Keeps used effects whose collectionTime is zero or less, so an effect that is both used
        // and collected appears once, in the collected part.
        val collectionEffectInfos = effectInfoManager.usedEffectsByUseTime
                .filter { it.collectionTime <= 0 }
        val newestEffectInfos = effectInfoManager.collectedEffectsByTime
        // Collected effects go first, then the uncollected used ones. For example, 2 collected and
        // 3 used give 5 entries in that order.
        val datas = mutableListOf<EffectInfo>().apply {
            addAll(newestEffectInfos)
            addAll(collectionEffectInfos)
        }
        // An effect listener may drop entries. The ids saved below come from this filtered list,
        // not the raw one.
        val datas2 = effectListener?.filterEffectInfos(datas)?.toList() ?: datas
        // hasNew is true when anything is collected, even if the filter then removed every
        // collected entry.
        val items = buildItems(datas2, newestEffectInfos.isNotEmpty())
        setItems(items)
        // Updated after setItems, so containsEffect reflects the items just shown.
        effectIds.clear()
        effectIds.addAll(datas2.map { it.effectId })
    }

    private fun buildItems(effectInfos: List<EffectInfo>, hasNew: Boolean): List<EffectItem> {
        val effectItems = effectInfos.map {
            EffectGridItem(effectContextInjector, this, container, effectInfoManager.prefix, it, false)
        }
        val datas = mutableListOf<EffectItem>()
        // With no collected effects, a tip row leads the list. Its spanSize is set to spanCount so
        // it fills a whole grid row.
        if (!hasNew) {
            datas.add(CollectionTipItem().apply {
                isPendingUpdate = true
                spanSize = spanCount
            })
        }
        // The manager entry row appears only when at least one effect item exists. It sits after
        // the tip and before the grid items.
        if (effectItems.size > 0) {
            datas.add(EffectManagerEntryItem().apply {
                effectContextInjector.inject(this)
            })
        }
        datas.addAll(effectItems)
        // The listener, if present, gets the final say on the item list. Otherwise the list is
        // returned as built.
        return effectListener?.filterItemsForTab(this, datas) ?: datas
    }

    @Subscribe
    fun doOnEffectCollection(data: EffectCollectionEvent) {
        animateCollectIcon()
    }

    private fun animateCollectIcon() {
        collectionIcon?.clearAnimation()
        // Old listeners are removed before cancel, so the cancelled animator's end callback cannot
        // hide the icon the new run is about to show.
        collectionAnimator?.removeAllListeners()
        collectionAnimator?.cancel()
        // The four values are spread evenly over 600 ms, about 200 ms per segment: 0 to 100 grows
        // in, 100 to 400 holds, 400 to 500 fades out.
        collectionAnimator = ValueAnimator.ofInt(0, 100, 400, 500).apply {
            duration = 600
            addUpdateListener {
                val value = it.animatedValue as Int
                if (value <= 100) {
                    // Grow-in phase. For example, value 50 gives alpha 0.5 and scale 0.6, and
                    // value 100 reaches alpha 1 and scale 1.2.
                    val fadeInRatio = value.toFloat() / 100
                    collectionIcon?.alpha = fadeInRatio
                    collectionIcon?.scaleX = 1.2f * fadeInRatio
                    collectionIcon?.scaleY = 1.2f * fadeInRatio
                } else if (value <= 400) {
                    collectionIcon?.alpha = 1f
                    collectionIcon?.scaleX = 1.2f
                    collectionIcon?.scaleY = 1.2f
                } else {
                    // Fade-out phase. For example, value 450 gives a ratio of 0.5, alpha 0.5 and
                    // scale 1.1, and value 500 ends at alpha 0 and scale 1.0.
                    val fadeOutRatio = (value - 400).toFloat() / 100
                    collectionIcon?.alpha = 1 - fadeOutRatio
                    collectionIcon?.scaleX = 1.2f - 0.2f * fadeOutRatio
                    collectionIcon?.scaleY = 1.2f - 0.2f * fadeOutRatio
                }
            }
            addListener(object : AnimatorListenerAdapter() {

                override fun onAnimationStart(animation: Animator?) {
                    // The icon is shown only while the animation runs and is hidden again in
                    // onAnimationEnd.
                    collectionIcon?.show()
                }

                override fun onAnimationEnd(animation: Animator?) {
                    collectionIcon?.hide()
                }
            })
            start()
        }
    }

    private val collectionListener = object : EventListener {
        override fun onEvent(event: Event?) {
            // Does nothing until attachTo has set a host.
            tabHost?.let { tab ->
                // 其他tab
                if (!tab.acceptsId(itemId)) {
                    animateCollectIcon()
                }
            }
        }
    }
}
