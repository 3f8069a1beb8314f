/*
 * Hosts an effect panel: a tabbed layout that loads effect configuration off the main thread,
 * builds tabs from it, and turns tab and effect selections into listener callbacks, global events
 * and stats reports. Attaching to a window starts loadEffectInfo. Its result replaces the
 * EffectInfoManager and EffectDownloader, rebuilds the tabs and, after a 2000 ms timer, applies
 * any pending effect. Selection requests go through the select methods to applyEffectToTab, which
 * either starts a download or, when isUnzipNeeded holds, reports the selection through
 * updateProgress and reportEffectSelected. requestedTabId, pendingEffectIndex and
 * autoApplyEffectId carry a request across a reload with -1 meaning none, while -413 is the id the
 * code posts and checks for a cancelled effect.
 */
package com.lemon.faceu.effect.panel.ui

import android.content.Context
import android.support.annotation.CallSuper
import android.util.AttributeSet
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.effectstg.EffectConfigData
import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.common.events.EffectChangeEvent
import com.lemon.faceu.common.events.auth.AuthStatus
import com.lemon.faceu.common.events.auth.AuthStatusEvent
import com.lemon.faceu.common.settings.AppSettings
import com.lemon.faceu.effect.panel.callback.EffectActionListener
import com.lemon.faceu.effect.panel.callback.EffectContext
import com.lemon.faceu.effect.panel.callback.EffectListFilter
import com.lemon.faceu.effect.panel.callback.EffectPanelComponentImpl
import com.lemon.faceu.effect.panel.callback.EffectPanelListener
import com.lemon.faceu.effect.panel.callback.EffectView2
import com.lemon.faceu.effect.panel.core.isPendingDownload
import com.lemon.faceu.effect.panel.core.isUnzipNeeded
import com.lemon.faceu.effect.panel.data.EffectInfoListener
import com.lemon.faceu.effect.panel.data.EffectInfoManager
import com.lemon.faceu.effect.panel.data.EffectStorageWriter
import com.lemon.faceu.effect.panel.data.SelectionTracker
import com.lemon.faceu.effect.panel.core.downloader.EffectDownloader
import com.lemon.faceu.effect.panel.core.downloader.EffectZipInfo
import com.lemon.faceu.effect.panel.tab.BaseEffectTab
import com.lemon.faceu.effect.panel.tab.EffectTab
import com.lemon.faceu.effect.report.StickerStats
import com.lemon.faceu.effect.share.ShareInfo
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.ltcommon.util.UiThreadUtil
import com.lemon.ltui.view.tab.PagerTabLayout
import com.lemon.ltui.visibility.hide
import com.lemon.ltui.visibility.show
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener
import dagger.Module
import dagger.Provides
import io.reactivex.disposables.Disposable
import java.util.ArrayList
import java.util.concurrent.ConcurrentLinkedQueue

@Module
open class BaseEffectView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int)
    : PagerTabLayout(context, attrs, defStyleAttr, defStyleRes),
        EffectContext, EffectPanelListener, EffectView2, EffectInfoListener {

    private val tag = "BaseEffectView"

    /**
     * Single instance shared with the Dagger graph through getCyclicEffectCountHelper.
     */
    private val cyclicEffectCountHelper = SelectionTracker()

    @Provides
    override fun getCyclicEffectCountHelper(): SelectionTracker = cyclicEffectCountHelper

    /**
     * Built on first read rather than while the view is being constructed, with this view as the
     * panel host.
     */
    protected val effectContext by lazy {
        EffectPanelComponentImpl.builder().setPanelHost(this).build()
    }

    @Provides
    override fun getUIContext(): Context = context

    /**
     * Throws until onEffectInfoLoaded has stored a manager, so dependents must not resolve it
     * before the first successful load.
     */
    @Provides
    override fun getEffectInfoManager(): EffectInfoManager = effectInfoManager ?: throw IllegalStateException("no effect info manager!!")

    @Provides
    override fun getEffectApplyHelper(): EffectPanelListener = this

    @Provides
    override fun getEffectView(): EffectView2 = this

    /**
     * Private bus local to this panel, separate from the global EventBus.getInstance() that the
     * rest of the class posts to.
     */
    private val eventBus = org.greenrobot.eventbus.EventBus()

    @Provides
    override fun getEventBus(): org.greenrobot.eventbus.EventBus = eventBus

    @Provides
    override fun getItemHooker(): EffectListFilter? = null

    /**
     * A concurrent queue lets listeners be added or removed while forEach is iterating, for
     * example from inside a callback, without a ConcurrentModificationException.
     */
    private val effectListeners = ConcurrentLinkedQueue<EffectActionListener>()
    /**
     * Looked up once during construction; it is null if the layout has no view with that id, and
     * every use below is null-safe.
     */
    protected val loadingView: EffectStateView? = findViewById(R.id.effect_load_error_tip_view) as? EffectStateView
    /**
     * Tab asked for by the last select call; -1 means none, and onEffectInfoLoaded then falls back
     * to the config's checkedId.
     */
    private var requestedTabId = -1L
    /**
     * Set by updateProgress to the effect last reported as selected, and by refresh to -413;
     * handleEffectUpdate compares against it.
     */
    override var currentEffectId = -1L

    /**
     * Position within the requested tab; when it is 0 or more, onEffectInfoLoaded turns it into
     * autoApplyEffectId once the new tabs exist, and -1 means autoApplyEffectId is used as is.
     */
    private var pendingEffectIndex = -1
    /**
     * Effect to apply once possible; the delayed apply and handleEffectUpdate compare against it
     * to see whether a request is still current.
     */
    private var autoApplyEffectId = -1L
    var fromScene = 1

    /**
     * Subscribed under CancelApplyEffectEvent while attached; any such event clears the selection
     * through refresh.
     */
    internal var mCancelApplyEffectListener: EventListener = object :
            EventListener {
        override fun onEvent(event: Event) {
            refresh()
        }
    }

    /**
     * Timer subscriptions from onEffectInfoLoaded; disposeAllTasks cancels them, so a new
     * selection or reload stops a pending auto-apply.
     */
    private val pendingDisposables = ArrayList<Disposable>()

    companion object {
        // Delay in milliseconds before applyEffectToTab sends onEffectDeselected to listeners.
        const val SELECT_DELAY_TIME = 200L
    }

    @Provides
    override fun getEffectDownloader(): EffectDownloader {
        // Null until the first load has completed.
        return effectDownloader ?: throw IllegalStateException("no downloader!!")
    }

    override fun getScene(): Int {
        return fromScene
    }

    init {
        // The reload action writes 0 to both stored values and then runs a full reload.
        loadingView?.setReloadListener(object : EffectStateView.ReloadListener {
            override fun onReload() {
                Logger2.i(tag, "try to refresh")
                KVSysConfigStorage.getInstance().setInt(20204, 0)
                KVSysConfigStorage.getInstance().setInt(20214, 0)
                loadEffectInfo()
            }
        })
    }

    open fun getAutoApplyEffectId() = autoApplyEffectId
    /**
     * Clearing the index keeps onEffectInfoLoaded from replacing this id with one looked up by
     * position.
     */
    override fun setAutoApplyEffectId(effectId: Long) {
        pendingEffectIndex = -1
        autoApplyEffectId = effectId
    }

    @CallSuper
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes a manager stopped in onDetachedFromWindow; on the first attach it is still null,
        // and the reload below replaces it in any case.
        effectInfoManager?.startListening()
        effectInfoManager?.addListener(this)
        loadEffectInfo()
        EventBus.getInstance().subscribe("AuthStatusEvent", authStatusListener)
        EventBus.getInstance().subscribe("CancelApplyEffectEvent", mCancelApplyEffectListener)
    }

    @CallSuper
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // If a load is still running, disposing it also runs its doOnDispose action; the explicit
        // calls below stop the manager either way.
        loadDisposable?.dispose()
        loadDisposable = null
        effectInfoManager?.stopListening()
        effectInfoManager?.removeListener(this)
        disposeAllTasks()
        EventBus.getInstance().unsubscribe("AuthStatusEvent", authStatusListener)
        EventBus.getInstance().unsubscribe("CancelApplyEffectEvent", mCancelApplyEffectListener)
    }

    /**
     * Subscribed under AuthStatusEvent, so the event is cast to that type; only OFFLINE and
     * LOGIN_SUCCESS rebuild the pager adapter.
     */
    private val authStatusListener: EventListener = object :
            EventListener {
        override fun onEvent(event: Event?) {
            when ((event as AuthStatusEvent).authStatus) {
                AuthStatus.OFFLINE,
                AuthStatus.LOGIN_SUCCESS -> refreshPagerAdapter()
                else -> {
                }
            }
        }
    }

    /**
     * Does nothing while a load is running or when isRefreshAllowed returns false, which is the
     * base behaviour.
     */
    fun refreshIfNeeded() {
        if (!refreshing && isRefreshAllowed()) {
            Logger2.i(tag, "try to refresh")
            loadEffectInfo()
        }
    }

    /**
     * True from the start of loadEffectInfo until its success or error callback runs.
     */
    private var refreshing = false
    private var loadDisposable: Disposable? = null
    private var effectInfoManager: EffectInfoManager? = null
    private var effectDownloader: EffectDownloader? = null

    /**
     * Source of the config and storage pair; the base throws, so subclasses override it to supply
     * data.
     */
    protected open fun loadEffectInfoObservable(): io.reactivex.Observable<Pair<EffectConfigData, EffectStorageBase>> {
        throw IllegalAccessException()
    }

    /**
     * Applies to selectedTabId after selecting the tab, and also records the request so
     * onEffectInfoLoaded repeats it after the next load.
     */
    fun selectTabAndEffect(tabIdx: Long, effectId: Long) {
        selectTabById(tabIdx)
        autoApplyEffectId = effectId
        requestedTabId = tabIdx
        pendingEffectIndex = -1
        applyEffectToTab(selectedTabId, autoApplyEffectId)
    }

    fun selectEffect(effectId: Long) {
        autoApplyEffectId = effectId
        pendingEffectIndex = -1
        applyEffectToTab(selectedTabId, autoApplyEffectId)
    }

    fun selectEffectById(effectId: Long) {
        // Null when no manager is loaded yet or no group holds the effect; then the effect is
        // applied within the current tab only.
        val groupId = effectInfoManager?.findGroupContaining(effectId)
        if (null != groupId) {
            selectTabAndEffect(groupId, effectId)
        } else {
            selectEffect(effectId)
        }
    }

    /**
     * For example, group 5 with effectIds [10, 11, 12] and idx 2 gives 12. A missing tab or index
     * gives -1, so nothing is applied now, but pendingEffectIndex remains for onEffectInfoLoaded
     * to resolve later.
     */
    fun selectEffectAtIndex(groupId: Long, idx: Int) {
        selectTabById(groupId)
        requestedTabId = groupId
        pendingEffectIndex = idx
        autoApplyEffectId = getEffectIdAt(groupId, idx)
        if (autoApplyEffectId != -1L) {
            applyEffectToTab(selectedTabId, autoApplyEffectId)
        }
    }

    fun selectTab(id: Long) {
        selectTabById(id)
        requestedTabId = id
    }

    fun selectTabWithLock(id: Long, lock: Boolean) {
        // Passes the lock flag on to PagerTabLayout's selectTab.
        selectTab(id, lock)
        requestedTabId = id
    }

    private fun loadEffectInfo() {
        // Cancels any earlier load so that only the latest result reaches onEffectInfoLoaded.
        loadDisposable?.dispose()
        refreshing = true
        val start = System.currentTimeMillis()
        // Loads on the io scheduler and delivers on the main thread; start measures the full round
        // trip for the log.
        loadDisposable = loadEffectInfoObservable()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doOnDispose(io.reactivex.functions.Action {
                // Runs only when this load is disposed before it finishes, and detaches whichever
                // manager is current at that moment.
                effectInfoManager?.stopListening()
                effectInfoManager?.removeListener(this)
            })
            .subscribe(
                io.reactivex.functions.Consumer<Pair<EffectConfigData, EffectStorageBase>> {
                    refreshing = false
                    onEffectInfoLoaded(it.first, it.second)
                    Logger2.i(tag, "take ${System.currentTimeMillis() - start}ms to load effect info!! ")
                },
                io.reactivex.functions.Consumer<Throwable> {
                    refreshing = false
                    onLoadFailed()
                }
            )
        // The loading state is shown after subscribing; success hides it in onEffectInfoLoaded,
        // and failure lets the view update its error display.
        updateLoadingState()
    }

    @CallSuper
    private fun updateLoadingState() {
        loadingView?.startLoading()
        loadingView?.show()
    }

    @CallSuper
    protected open fun onLoadFailed() {
        loadingView?.updateErrorVisibility()
    }

    @CallSuper
    protected open fun onEffectInfoLoaded(struct: EffectConfigData,
        structStorageV2: EffectStorageBase
    ) {
        // The new manager starts listening before the old one is stopped, then replaces it
        // together with a fresh downloader bound to it.
        val newEffectInfoManager = EffectInfoManager(struct, structStorageV2)
        newEffectInfoManager.startListening()
        newEffectInfoManager.addListener(this)

        // Cancels auto-apply timers left from an earlier load.
        disposeAllTasks()

        effectInfoManager?.stopListening()
        effectInfoManager?.removeListener(this)
        effectInfoManager = newEffectInfoManager
        effectDownloader = EffectDownloader(newEffectInfoManager)
        val pkgName = newEffectInfoManager.prefix
        val groupInfos = struct.firsts
        setTabs(createTabs(pkgName, groupInfos))

        // When the new-user guide is needed, the flag is set and the method returns before tab
        // selection and auto-apply, leaving the loading view shown.
        if (AppSettings.getInstance().isNewUser && isNewUserGuideNeeded(newEffectInfoManager)) {
            AppSettings.getInstance().oldFlag = "2"
            return
        }

        // A tab requested before the load takes precedence over the config's checkedId.
        val nextSelectedTabId = if (requestedTabId != -1L) requestedTabId else struct.checkedId
        selectTabById(nextSelectedTabId)
        // Index requests become ids only now that the new tabs exist; index 1 in a tab with ids
        // [7, 9] gives 9, and an out-of-range index gives -1.
        if (pendingEffectIndex >= 0) {
            autoApplyEffectId = getEffectIdAt(nextSelectedTabId, pendingEffectIndex)
        }
        if (autoApplyEffectId != -1L) {
            // The captured id lets the timer skip the apply if another selection has changed
            // autoApplyEffectId during the 2000 ms.
            val checkIssueId = autoApplyEffectId
            val disposable = io.reactivex.Observable.timer(2000, java.util.concurrent.TimeUnit.MILLISECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(io.reactivex.functions.Consumer<Long> {
                    if (checkIssueId == autoApplyEffectId) {
                        applyEffectToTab(nextSelectedTabId, autoApplyEffectId)
                    }
                })
            pendingDisposables.add(disposable)
        }
        loadingView?.hideAll()
        loadingView?.hide()
    }

    protected open fun createTabs(prefix: String,
        groups: List<EffectGroupInfo>
    ): List<BaseEffectTab> {
        return emptyList()
    }

    private fun disposeAllTasks() {
        // Disposal and clearing run through UiThreadUtil.runOnUi.
        UiThreadUtil.runOnUi {
            pendingDisposables.forEach { it.dispose() }
            pendingDisposables.clear()
        }
    }

    override fun addListener(listener: EffectActionListener) {
        effectListeners.add(listener)
    }

    override fun removeListener(listener: EffectActionListener) {
        effectListeners.remove(listener)
    }

    /**
     * Clears the current effect and any pending request, then tells listeners and the global bus
     * that the effect is cancelled.
     */
    override fun refresh() {
        currentEffectId = -413L
        pendingEffectIndex = -1
        autoApplyEffectId = -1L
        broadcastCancelEffect()
    }

    private fun broadcastCancelEffect() {
        val event = EffectChangeEvent()
        // -413 is used as the id both in this event and in onEffectSelected.
        event.mEffectId = -413
        EventBus.getInstance().post(event)
        effectListeners.forEach { it.onEffectSelected(-413) }
    }

    /**
     * -413 cancels; a missing downloader, manager or effect info returns silently. An effect
     * marked new is saved with isNew cleared. Otherwise a download starts, or, when isUnzipNeeded
     * holds, the selection is reported. Either way listeners get onEffectDeselected after
     * SELECT_DELAY_TIME.
     */
    private fun applyEffectToTab(id: Long, effectId: Long) {
        // Cancels pending timers so a queued auto-apply cannot run after this explicit apply.
        disposeAllTasks()
        if (effectId == -413L) {
            refresh()
            return
        }
        val downloader = effectDownloader ?: return
        val effectListener = effectInfoManager ?: return
        val effectInfo = effectListener.getEffectInfo(effectId) ?: return
        if (effectInfo.isNew == 1) {
            EffectStorageWriter.saveEffectInfo(effectInfo, effectListener.effectStructStorage) { setIsNew(0) }
        }
        if (!effectInfo.isUnzipNeeded()) {
            downloader.downloadEffect(effectId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .doFinally(io.reactivex.functions.Action { })
                .timeout(30, java.util.concurrent.TimeUnit.MINUTES)
                .subscribe(io.reactivex.functions.Consumer<EffectZipInfo> {
                    // Tab and effect positions are looked up when the download finishes, against
                    // the tabs as they are then; missing ones are reported as -1 with an empty
                    // group name.
                    val tabPair = tabs.withIndex().firstOrNull { it.value.itemId == id }
                    val tabModel = tabPair?.value as? EffectTab
                    val tabPosition = tabPair?.index ?: -1
                    val groupName = tabModel?.groupName ?: ""
                    val effectIndex = if (tabModel != null) {
                        tabModel.effectIds.withIndex().firstOrNull { (_, data) -> data == effectId }?.index ?: -1
                    } else {
                        -1
                    }
                    StickerStats.reportDownloadResourceSuccess(
                        "sticker",
                        it.effectDownloadInfo.fileSize,
                        it.effectDownloadInfo.downloadTime,
                        effectInfo.getName(),
                        effectId,
                        effectIndex,
                        groupName,
                        tabPosition
                    )

                }, io.reactivex.functions.Consumer<Throwable> {
                    StickerStats.reportDownloadError(it, effectId)
                })
            // Runs right after subscribing, not when the download finishes.
            broadcastCancelEffect()
        } else if (effectInfo.isUnzipNeeded()) {
            // A downloaded effect reaches updateProgress later through handleEffectUpdate, if it
            // is still autoApplyEffectId by then.
            updateProgress(id, effectId)
        }
        UiThreadUtil.postToUi(SELECT_DELAY_TIME) {
            effectListeners.forEach {
                it.onEffectDeselected(effectId)
            }
        }
    }

    /**
     * Builds an EffectChangeEvent from the effect and its tab, notifies listeners, posts the event
     * globally and records a click; -413 only broadcasts a cancel.
     */
    private fun reportEffectSelected(id: Long, effectId: Long) {
        disposeAllTasks()
        if (effectId == -413L) {
            broadcastCancelEffect()
            return
        }
        val effectListener = effectInfoManager ?: return
        val effectInfo = effectListener.getEffectInfo(effectId) ?: return
        val tabPair = tabs.withIndex().firstOrNull { it.value.itemId == id }
        val tabPosition = tabPair?.index ?: -1
        val tabModel = tabPair?.value as? EffectTab
        val groupName = tabModel?.groupName ?: ""
        // Trace id comes from the manager's group info, and is empty when the tab or the group is
        // unknown.
        val groupTraceId = if (null != tabModel) {
            effectListener.getEffectGroupInfo(tabModel.itemId)?.traceId ?: ""
        } else {
            ""
        }

        val event = EffectChangeEvent()
        event.run {
            mEffectId = effectId
            effectPath = effectInfo.name
            resourceUrl = groupName
            effectName = groupTraceId
            isDefault = effectInfo.isGame == 1
            isCancel = effectInfo.collectionTime > 0
            lastEffectId = id
            status = effectInfo.ratioLimited
            isNew = ShareInfo.shouldShowShare(effectInfo)
            isCollected = effectInfo.isAr
            triggerType = tabPosition

            // Index of the effect within its tab's effectIds, or -1; it reaches the click report
            // through event.operation.
            val effectPosition = tabModel?.let {
                it.effectIds.withIndex().firstOrNull { (_, id) -> id == effectId }?.index
            } ?: -1
            operation = effectPosition
            source = effectInfo.smallIconType
        }
        effectListeners.forEach { it.onEffectSelected(effectId) }
        EventBus.getInstance().post(event)
        StickerStats.reportClickSticker(
            effectInfo.isNew == 1,
            effectInfo.name,
            event.operation,
            groupName,
            event.triggerType,
            effectId,
            groupTraceId
        )
    }

    /**
     * Finds the tab by itemId; a tab that is missing or not an EffectTab, or an out-of-range
     * index, gives -1.
     */
    private fun getEffectIdAt(id: Long, i: Int): Long {
        val effectList = tabs.withIndex().firstOrNull {
            it.value.itemId == id
        }?.value
        return if (effectList is EffectTab) {
            effectList.effectIds.getOrNull(i) ?: -1L
        } else {
            -1L
        }
    }

    /**
     * Records the effect as current and clears pending requests before reporting, so a later
     * onEffectInfoLoaded does not apply it again.
     */
    override fun updateProgress(id: Long, effectId: Long) {
        currentEffectId = effectId
        pendingEffectIndex = -1
        autoApplyEffectId = -1L
        reportEffectSelected(id, effectId)
    }

    override fun onEffectInfoUpdated(effectId: Long, updatedEffectInfo: EffectInfo, flag: Long) {
        when {
            // Only updates with bit 0x10 set are handled; for example flag 0x12 passes and 0x02 is
            // ignored.
            flag and 0x10L > 0 ->
                handleEffectUpdate(effectId, updatedEffectInfo)
            else -> {
                // nothing to do.
            }
        }
    }

    /**
     * A current effect that goes back to pending download clears the selection; the awaited
     * auto-apply effect, once isUnzipNeeded holds, is reported in the selected tab.
     */
    private fun handleEffectUpdate(effectId: Long, info: EffectInfo) {
        when {
            info.isPendingDownload() && effectId == currentEffectId -> refresh()
            info.isUnzipNeeded() && effectId == autoApplyEffectId -> {
                updateProgress(selectedTabId, autoApplyEffectId)
            }
            else -> {
            }
        }
    }

    /**
     * With the base value false, refreshIfNeeded never reloads unless a subclass overrides this.
     */
    protected open fun isRefreshAllowed(): Boolean {
        return false
    }

    protected open fun isNewUserGuideNeeded(manager: EffectInfoManager): Boolean {
        return false
    }

    /**
     * Linear scan; for duplicate ids the first match wins, and -1 is returned if the id is absent.
     */
    override fun indexOfGroupEffect(bag: EffectTab, effectId: Long): Int {
        bag.effectIds.forEachIndexed { index, value ->
            if (value == effectId) {
                return index
            }
        }
        return -1
    }

    /**
     * Matches by itemId rather than identity, so another EffectTab instance with the same id is
     * found as well.
     */
    override fun indexOfTab(bag: EffectTab): Int {
        tabs.forEachIndexed { index, value ->
            if (value.itemId == bag.itemId) {
                return index
            }
        }
        return -1
    }
}
