/*
 * Binds one effect to a cell in the effect panel grid and reacts to taps, long-press style
 * collection toggles and update notifications. onBind fills the name, download badge, new-mark
 * dot, type badge and collection star, and registers with cyclicEffectCountHelper; onUnbind undoes
 * this. A tap either starts a download, steps a cyclic effect, or applies or removes the effect.
 * onAttach/onDetach then mark the cell selected and post ApplyEffectEvent. Storage changes go
 * through EffectStorageWriter, and onEffectInfoUpdated redraws only the parts named by the flag
 * bits.
 */
package com.lemon.faceu.effect.panel.item

import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.events.ApplyEffectEvent
import com.lemon.faceu.common.events.EffectCollectionEvent
import com.lemon.faceu.common.events.HideSettingContentEvent
import com.lemon.faceu.common.events.HideSettingRatioEvent
import com.lemon.faceu.common.events.RecycleEffectEvent
import com.lemon.faceu.common.utlis.AccessibilityUtil
import com.lemon.faceu.effect.EffectCollectionGuide
import com.lemon.faceu.effect.panel.callback.EffectContextInjector
import com.lemon.faceu.effect.panel.core.isDownloadFailed
import com.lemon.faceu.effect.panel.core.isDownloaded
import com.lemon.faceu.effect.panel.core.isUnzipNeeded
import com.lemon.faceu.effect.panel.core.downloader.EffectZipInfo
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.data.EffectStorageWriter
import com.lemon.faceu.effect.panel.data.SelectionTracker
import com.lemon.faceu.effect.panel.tab.EffectTab
import com.lemon.faceu.effect.panel.ui.ImageStateView
import com.lemon.faceu.effect.report.StickerStats
import com.lemon.faceu.effect.share.ShareInfo
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.faceu.uimodule.image.FuImageView
import com.lemon.faceu.uimodule.view.CollectionImageView
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltui.adapter.ItemCallback
import com.lemon.ltui.visibility.hide
import com.lemon.ltui.visibility.makeInvisible
import com.lemon.ltui.visibility.show
import com.lm.components.thread.event.EventBus
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * One grid cell per effect; it also listens for cyclic-count changes through SelectionListener
 * while bound.
 */
class EffectGridItem(
    effectContextInjector: EffectContextInjector,
    private val effectBag: EffectTab,
    private val container: ViewGroup,
    private val iconPrefix: String,
    private val effectInfo: EffectInfo,
    private val showNewMark: Boolean = true
) : BaseEffectItem(effectContextInjector), SelectionTracker.SelectionListener {
    private val size = 50.roundToPixelInt().toInt()

    private val tag = "EffectGridViewport"


    /**
     * Theme attributes used as state flags on the download badge; exactly one of them is set at a
     * time.
     */
    private val stateDownload = R.attr.state_download
    private val stateDownloadFailure = R.attr.state_download_failure
    /**
     * Plain concatenation, e.g. prefix "p/" and icon "a.png" give "p/a.png".
     */
    private val iconUrl = iconPrefix + effectInfo.icon
    /**
     * Looked up once from the tab's itemId at construction; itemCount returns this value.
     */
    private val groupIndex = EffectPanelConfig.getItemLayoutById(effectBag.itemId)
    private val effectId = effectInfo.effectId


    override val itemCount: Int
        get() = groupIndex

    override val itemId: Long
        get() = effectId

    /**
     * Every call to updateXxx reads itemView and does nothing while it is null. The listener added
     * here must be removed in onUnbind, or the helper keeps calling a recycled cell.
     */
    override fun onBind(position: Int, view: View, payload: Bundle?) {
        updateNameText()
        updateDownloadState()
        updateRedPoint()
        hideCornerMark()
        loadIcon(false)
        updateSmallIcon()

        updateCollectionIcon(false)

        cyclicEffectCountHelper.addListener(this)
    }

    /**
     * Picks a badge drawable from smallIconType, then lets a share/tag-link check override it.
     */
    private fun updateSmallIcon() {
        itemView?.apply {
            val smallIconType = effectInfo.smallIconType
            val ivEffectSmallIcon = getViewById<ImageView>(R.id.ivEffectSmallIcon)

            // Starts hidden, so types 0 and unknown values stay hidden and only the shown branches
            // make it visible.
            ivEffectSmallIcon.hide()
            val iconResId = when (smallIconType) {
                0 -> {
                    ivEffectSmallIcon.hide()
                    0
                }
                // Type 1 shows the lock only when sharing applies; otherwise the drawable is set
                // but the view stays hidden.
                1 -> {
                    if (ShareInfo.shouldShowShare(effectInfo)) {
                        ivEffectSmallIcon.show()
                    }
                    R.drawable.panel_ic_lock_n
                }
                2 -> {
                    ivEffectSmallIcon.show()
                    R.drawable.panel_ic_game_n
                }
                3 -> {
                    ivEffectSmallIcon.show()
                    R.drawable.panel_ic_music_n
                }
                4 -> {
                    ivEffectSmallIcon.show()
                    R.drawable.panel_ic_voice_n
                }
                5 -> {
                    ivEffectSmallIcon.show()
                    R.drawable.panel_ic_shopping_n
                }
                6 -> {
                    ivEffectSmallIcon.show()
                    R.drawable.panel_ic_text_n
                }
                else -> 0
            }

            val tagLink = effectInfo.tagLink

            // A lock badge replaces the type icon when the effect has a tag link
            if (ShareInfo.shouldShowShare(effectInfo) && tagLink != null) {
                ivEffectSmallIcon.show()
                ivEffectSmallIcon.setImageResource(R.drawable.panel_ic_lock_n)
            } else {
                ivEffectSmallIcon.setImageResource(iconResId)
            }
        }
    }

    /**
     * Mirrors onBind: clears the icon and name so a recycled cell shows nothing stale, and drops
     * the collection-guide registration.
     */
    override fun onUnbind(position: Int, view: View) {
        resetIcons(view)
        clearNameText(view)
        hideRedPoint()
        reportItemHidden()
        cyclicEffectCountHelper.removeListener(this)
    }

    /**
     * Called when this cell becomes the applied effect; it reloads the icon with selected = true
     * and, for cyclic effects, shows or hides the corner mark from the current count.
     */
    override fun onAttach() {
        loadIcon(true)
        itemView?.isSelected = true
        EventBus.getInstance().post(ApplyEffectEvent(true))
        if (isCyclic()) {
            updateCornerMarkState()
        }
    }

    /**
     * Reverse of onAttach; the corner mark is hidden unconditionally here for cyclic effects.
     */
    override fun onDetach() {
        loadIcon(false)
        itemView?.isSelected = false
        EventBus.getInstance().post(ApplyEffectEvent(false))
        if (isCyclic()) {
            hideCornerMark()
        }
    }

    /**
     * The mark shows only while selected and repeatCount has not passed cyclicCount, e.g.
     * cyclicCount 3: repeatCount 3 shows it, 4 hides it.
     */
    private fun updateCornerMarkState() {
        when {
            !isSelected() -> hideCornerMark()
            cyclicEffectCountHelper.repeatCount <= effectInfo.cyclicCount -> showCornerMark()
            else -> hideCornerMark()
        }
    }

    /**
     * Positions are looked up before the download so the stats report where the item sat when
     * tapped; a missing group info gives an empty traceId.
     */
    private fun startDownload() {
        val effectPosition = effectView.indexOfGroupEffect(effectBag, itemId)
        val bagPosition = effectView.indexOfTab(effectBag)
        val traceId = effectInfoManager.getEffectGroupInfo(effectBag.itemId)?.traceId ?: ""

        StickerStats.reportDownloadSticker(
            effectInfo.isNew == 1,
            effectInfo.name,
            effectPosition,
            effectBag.groupName,
            bagPosition,
            itemId,
            traceId
        )

        Logger2.i(tag, "start down load effect name is ${effectInfo.name} effect bag name ${effectBag.groupName}")
        // Work runs on the IO scheduler with results on the main thread; a download lasting over
        // 30 minutes ends in the error consumer.
        effectDownloader.downloadEffect(effectInfo.effectId)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .timeout(30L, TimeUnit.MINUTES)
            .subscribe(object : Consumer<EffectZipInfo> {
                override fun accept(onDownloaded: EffectZipInfo) {
                    val groupName = effectBag.groupName
                    // Index of this item in the tab's id list, or -1 if the list no longer
                    // contains it.
                    val position = effectBag.effectIds.withIndex()
                            .firstOrNull { (_, id) -> id == itemId }?.index ?: -1

                    StickerStats.reportDownloadResourceSuccess(
                        "sticker",
                        onDownloaded.effectDownloadInfo.fileSize,
                        onDownloaded.effectDownloadInfo.downloadTime,
                        effectInfo.name,
                        itemId,
                        position,
                        groupName,
                        effectView.indexOfTab(effectBag)
                    )
                }
            }, object : Consumer<Throwable> {
                // Failures are only reported; the cell itself is redrawn later through
                // onEffectInfoUpdated.
                override fun accept(onError: Throwable) {
                    StickerStats.reportDownloadError(onError, effectInfo.effectId)
                }
            })
    }

    /**
     * Derives badge visibility and accessibility text from the three download predicates on
     * effectInfo.
     */
    private fun updateDownloadState() {
        itemView?.apply {
            val unzipNeeded = effectInfo.isUnzipNeeded()
            val downloadFailed = effectInfo.isDownloadFailed()
            val downloaded = effectInfo.isDownloaded()

            val ivEffectItemDownloadIcon = getViewById<ImageStateView>(R.id.ivEffectItemDownloadIcon)
            val ivDownloadingIcon = getViewById<ProgressBar>(R.id.ivDownloadingIcon)
            val ivEffectIcon = getViewById<ImageView>(R.id.ivEffectIcon)

            // The effect id is the base for every description, e.g. id 42 gives "42", "download42"
            // and "loading42".
            val defaultContentDescription = "${effectInfo.effectId}"
            AccessibilityUtil.setDescription(this, defaultContentDescription)
            AccessibilityUtil.setDescription(ivEffectIcon, defaultContentDescription)
            AccessibilityUtil.setDescription(ivEffectItemDownloadIcon, "download$defaultContentDescription")
            AccessibilityUtil.setDescription(ivDownloadingIcon, "loading$defaultContentDescription")

            ivDownloadingIcon.visibility = if (downloaded) View.VISIBLE else View.GONE

            // The download badge is hidden once the file is downloaded or waiting to unzip, and
            // shown in every other case.
            if (downloaded || unzipNeeded) {
                ivEffectItemDownloadIcon.hide()
            } else {
                ivEffectItemDownloadIcon.show()
                val state = if (downloadFailed) stateDownloadFailure else stateDownload
                // Checking the current state first avoids clearing and re-setting the flags on
                // every rebind; a failed download swaps stateDownload for stateDownloadFailure.
                if (!ivEffectItemDownloadIcon.hasState(state)) {
                    ivEffectItemDownloadIcon.clearStates()
                    ivEffectItemDownloadIcon.setStateFlag(state, true)
                }
            }
            ivEffectIcon.alpha = if (downloaded) 0.5f else 1.0f
        }
    }

    private fun updateNameText() {
        itemView?.let { view ->
            view.getViewByIdOrNull<TextView>(R.id.txt_effect_name)?.run {
                text = effectInfo.displayName ?: ""
            }
        }
    }

    /**
     * Also sets the cell's selected flag, so onAttach/onDetach pass true/false here rather than
     * setting it separately.
     */
    private fun loadIcon(selected: Boolean) {
        itemView?.let { view ->
            val ivEffectIcon = view.getViewById<FuImageView>(R.id.ivEffectIcon)
            view.isSelected = selected
            // Fresco-style image loading can throw on a bad URI; the error is logged and the cell
            // keeps its placeholder.
            try {
                Logger2.i("effect-icon", "${describeThread()}, load icon: $iconUrl")
                ivEffectIcon.hierarchy.setPlaceholderImage(R.drawable.ic_effect_placeholder)
                ivEffectIcon.setImageURI(iconUrl)
            } catch (e: Exception) {
                Logger2.e(tag, e.message)
            }
        }
    }

    private fun describeThread(): String {
        return "Thread: ${Thread.currentThread().name}(${Thread.currentThread().id})"
    }

    /**
     * The dot needs both the constructor switch and isNew == 1; any other isNew value hides it.
     */
    private fun updateRedPoint() {
        if (showNewMark && effectInfo.isNew == 1) showRedPoint() else hideRedPoint()
    }

    private fun showRedPoint() {
        itemView?.let { view ->
            view.getViewById<ImageView>(R.id.ivRedPoint).show()
        }
    }

    /**
     * Uses makeInvisible rather than hide so the dot keeps its space.
     */
    private fun hideRedPoint() {
        itemView?.let { view ->
            view.getViewById<ImageView>(R.id.ivRedPoint).makeInvisible()
        }
    }

    /**
     * Setting an empty URI clears the previous effect's image before the view is reused.
     */
    private fun resetIcons(view: View) {
        view.getViewById<FuImageView>(R.id.ivEffectIcon).setImageURI("")
        view.getViewById<CollectionImageView>(R.id.ivCollectionIcon).makeInvisible()
    }

    private fun clearNameText(view: View) {
        view.getViewByIdOrNull<TextView>(R.id.txt_effect_name)?.run {
            text = ""
        }
    }

    /**
     * Persists through the storage writer; the block sets isNew to 1 or 0, matching the == 1
     * checks used elsewhere.
     */
    private fun setNewFlag(isNew: Boolean) {
        EffectStorageWriter.saveEffectInfo(effectInfo, effectInfoManager.effectStructStorage) {
            this.isNew = if (isNew) 1 else 0
        }
    }

    /**
     * Only acts when an adapter is present. A tap clears the new mark and closes the setting and
     * ratio panels, then chooses one branch of the when below.
     */
    override fun onItemClick(position: Int, view: View) {
        Logger2.i(
            tag,
            "item was clicked(id:${effectInfo.effectId};zipUrl:${effectInfo.zip};url:${iconUrl}"
        )

        adapter?.run {
            reportItemShown(view)

            EventBus.getInstance().post(HideSettingContentEvent())

            EventBus.getInstance().post(HideSettingRatioEvent())

            if (effectInfo.isNew == 1) {
                setNewFlag(false)
                hideRedPoint()
            }

            when {
                // The first branch takes every effect that does not need unzipping. If it is not
                // downloaded, the download starts and the effect id is stored for auto-apply. The
                // cyclic, remove and apply branches are reached only when isUnzipNeeded() is true.
                !effectInfo.isUnzipNeeded() -> {
                    if (!effectInfo.isDownloaded()) {
                        startDownload()

                        effectView.setAutoApplyEffectId(effectInfo.effectId)
                    }
                }

                // 自循环
                isCyclic() -> {
                    handleCyclicClick(this)
                }

                // Tapping an already-applied, removable effect turns it off; otherwise the last
                // branch applies it.
                canRemove(this@EffectGridItem) -> {
                    onAdapterDetached(this@EffectGridItem)
                    clearEffectApply()
                }

                else -> {
                    onAdapterAttached(this@EffectGridItem)
                    applyEffect()
                }
            }
        }
    }

    /**
     * Toggles the collected state. If collectionTime <= 0, it stamps the current time, clears the
     * group list, animates the star and reports a collect. Otherwise it resets collectionTime to 0
     * and reports a cancel. Haptic feedback follows in both cases.
     */
    override fun onItemDisappear(position: Int, view: View) {
        val collectionTime = effectInfo.collectionTime
        if (collectionTime <= 0) {
            // Collecting also counts as seeing the effect, so the new mark is cleared first.
            if (effectInfo.isNew == 1) {
                setNewFlag(false)
                hideRedPoint()
            }
            EffectStorageWriter.saveEffectInfo(effectInfo, effectInfoManager.effectStructStorage) {
                this.collectionTime = System.currentTimeMillis()
                this.groupList = mutableListOf()
            }

            updateCollectionIcon(true)

            eventBus.post(EffectCollectionEvent())

            // 记录已收藏过特效
            KVSysConfigStorage.getInstance().setInt("sys_effect_has_collectted", 1)

            val effectPosition = effectBag.effectIds.withIndex().firstOrNull { it.value == effectInfo.effectId }?.index ?: -1
            StickerStats.reportCollectSticker(
                effectInfo.effectId,
                effectInfo.name,
                effectPosition,
                effectBag.groupName,
                effectBag.tabPosition
            )

        } else {
            EffectStorageWriter.saveEffectInfo(effectInfo, effectInfoManager.effectStructStorage) {
                this.collectionTime = 0
                // useTime is refreshed only when it was already set, so an effect never used stays
                // at 0.
                if (this.useTime > 0) {
                    this.useTime = System.currentTimeMillis()
                }
            }
            updateCollectionIcon(true)

            val effectPosition = effectBag.effectIds.withIndex().firstOrNull { it.value == effectInfo.effectId }?.index ?: -1
            StickerStats.reportCollectStickerCancel(
                effectInfo.effectId,
                effectInfo.name,
                effectPosition,
                effectBag.groupName,
                effectBag.tabPosition
            )
        }
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
    }

    /**
     * Cyclic effects cycle through repeated applications on repeated taps until repeatCount passes
     * cyclicCount, then the next tap removes the effect. If the helper is tracking another effect,
     * forceSelect switches it to this one first.
     */
    private fun handleCyclicClick(adapter: ItemCallback) {
        if (itemId != cyclicEffectCountHelper.currentEffectId) {
            cyclicEffectCountHelper.forceSelect(itemId)
        }
        // First tap on an unselected cell records this id, forces the helper to this effect,
        // applies it and then calls selectEffect once.
        if (!isSelected()) {
            // 未选中
            // 记录第一次触发的特效id
            cyclicEffectCountHelper.currentEffectId = itemId
            // 重置触发次数
            cyclicEffectCountHelper.forceSelect(itemId)
            adapter.onAdapterAttached(this@EffectGridItem)
            applyEffect()
            cyclicEffectCountHelper.selectEffect(itemId)
        } else {
            // 当前已选中了
            if (cyclicEffectCountHelper.repeatCount <= effectInfo.cyclicCount) {
                // 未达到上限
                if (cyclicEffectCountHelper.repeatCount == 0) {
                    // 首次选中
                    cyclicEffectCountHelper.selectEffect(itemId)
                }
                // Posting RecycleEffectEvent re-triggers the applied effect; the corner mark is
                // then recomputed from the helper's updated count.
                val event = RecycleEffectEvent()
                EventBus.getInstance().post(event)
                cyclicEffectCountHelper.selectEffect(itemId)
                updateCornerMarkState()
            } else {
                adapter.onAdapterDetached(this@EffectGridItem)
                clearEffectApply()
            }
        }
    }

    /**
     * Guarded by isCyclic so non-cyclic cells never show the mark even if called.
     */
    private fun showCornerMark() {
        itemView?.let { view ->
            val ivTag = view.getViewById<ImageView>(R.id.iv_corner_mark)
            if (isCyclic()) {
                ivTag.visibility = View.VISIBLE
            }
        }
    }

    private fun hideCornerMark() {
        itemView?.let { view ->
            val ivTag = view.getViewById<ImageView>(R.id.iv_corner_mark)
            ivTag.visibility = View.GONE
        }
    }

    /**
     * Any cyclicCount of 1 or more marks the effect as cyclic; 0 or negative does not.
     */
    private fun isCyclic() = effectInfo.cyclicCount > 0

    private fun applyEffect() {
        effectApplyHelper.updateProgress(effectBag.itemId, effectInfo.effectId)
    }

    private fun clearEffectApply() {
        effectApplyHelper.refresh()
    }

    /**
     * Ignores updates for other effects. Each bit in flag refreshes one part, e.g. flag 0x10 or
     * 0x10000 redraws both the download state and the red point, and the other parts are left
     * alone.
     */
    override fun onEffectInfoUpdated(id: Long, updatedEffectInfo: EffectInfo, flag: Long) {
        if (this.effectInfo.effectId != id) {
            return
        }

        if ((flag and 0x10L) > 0) {
            updateDownloadState()
        }

        if ((flag and 0x400000L) > 0) {
            updateSmallIcon()
        }

        if ((flag and 0x10000L) > 0) {
            updateRedPoint()
        }

        if ((flag and 0x8000000000L) > 0) {
            updateCollectionIcon(false)
        }
    }

    /**
     * Callback from cyclicEffectCountHelper; only this cell's own id redraws the corner mark.
     */
    override fun onEffectChanged(id: Long) {
        if (id == itemId) {
            updateCornerMarkState()
        }
    }

    /**
     * animate is true only for user collection toggles; binds and data updates show the star
     * without animation.
     */
    private fun updateCollectionIcon(animate: Boolean) {
        itemView?.let { view ->
            val ivCollectionIcon = view.getViewById<CollectionImageView>(R.id.ivCollectionIcon)
            if (effectInfo.collectionTime > 0) {
                if (animate) {
                    ivCollectionIcon.animateIn()
                } else {
                    ivCollectionIcon.show()
                }
            } else {
                ivCollectionIcon.hide()
            }
        }
    }

    /**
     * Registered on click and unregistered on unbind, so the guide only keeps views of cells that
     * are still bound.
     */
    private fun reportItemShown(view: View) {
        EffectCollectionGuide.getInstance().registerCollectionView(effectInfo.effectId, view)
    }

    private fun reportItemHidden() {
        EffectCollectionGuide.getInstance().unregisterCollectionView(effectInfo.effectId)
    }

    // Finds a child view, caching it in the parent's tags; fails if the child is missing
    private inline fun <reified T : View> View.getViewById(id: Int): T {
        (getTag(id) as? T)?.let { return it }
        // The unchecked cast throws if the child is absent or of another type.
        val found = findViewById<View>(id) as T
        // The tag is keyed by the child's id, so later lookups skip findViewById.
        setTag(id, found)
        return found
    }

    // Finds a child view, caching it in the parent's tags; null if missing or of another type
    private inline fun <reified T : View> View.getViewByIdOrNull(id: Int): T? {
        (getTag(id) as? T)?.let { return it }
        // A miss stores null, so the next call repeats the search.
        val found = findViewById<View>(id) as? T
        setTag(id, found)
        return found
    }
}
