/*
 * A horizontal effect panel built on BaseEffectView. It loads effect groups from
 * EffectStorageDataSource and can splice in a recommended group through GroupInsertMapper. From
 * those groups it builds the tabs: a collection tab, then one tab per group, with an optional
 * random tab inserted. It filters each tab's effects by scene and sharing, and can append an empty
 * footer item. Bar items have a fixed width, and selecting one scrolls it to the centre. The
 * sticker version from config key 20204 and the recommend-data version are recorded on each load,
 * and isRefreshAllowed compares against them.
 */
package com.lemon.faceu.effect.panel.ui

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.effectstg.EffectConfigData
import com.lemon.faceu.common.effectstg.EffectGroupInfo
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.common.effectstg.EffectStorageBase
import com.lemon.faceu.common.settings.FuCore
import com.lemon.faceu.effect.executor.RecommendData
import com.lemon.faceu.effect.executor.RecommendSubCore
import com.lemon.faceu.effect.panel.callback.EffectContext
import com.lemon.faceu.effect.panel.callback.EffectListFilter
import com.lemon.faceu.effect.panel.callback.PanelInjectorImpl
import com.lemon.faceu.effect.panel.data.EffectPanelConfig
import com.lemon.faceu.effect.panel.data.EffectStorageDataSource
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.faceu.effect.panel.item.EmptyFooterItem
import com.lemon.faceu.effect.panel.tab.BaseEffectTab
import com.lemon.faceu.effect.panel.tab.CollectionEffectTab
import com.lemon.faceu.effect.panel.tab.EffectGroupTab
import com.lemon.faceu.effect.panel.tab.EffectTabRegistry
import com.lemon.faceu.effect.panel.tab.NoneEffectBag
import com.lemon.faceu.effect.panel.tab.RandomEffectTab
import com.lemon.faceu.effect.share.ShareInfo
import com.lemon.faceu.libeffect.R
import com.lemon.ltcommon.util.ScreenUtil
import com.lemon.ltcommon.util.UiThreadUtil
import com.lemon.ltui.view.tab.TabAdapterListener

class EffectView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
        defStyleRes: Int = R.style.defaultEffectViewStyle
) : BaseEffectView(context, attrs, defStyleAttr, defStyleRes), EffectContext {

    /**
     * Read from config key 20204 after each load; isRefreshAllowed compares the current value
     * against it.
     */
    private var lastStickerVersion = 0
    /**
     * Set as a side effect of resolveExecutor, then passed to RecommendSubCore.hasVersionChanged
     * when deciding on a refresh.
     */
    private var lastExecutorVersion = 0

    var isEmptyFooterSupported = false
    private val ITEM_WIDTH_RATIO = 7.5f
    /**
     * Computed once, when the view is constructed; for example, a 1080px screen gives 1080 / 7.5 =
     * 144px per bar item.
     */
    private val ITEM_WIDTH = (ScreenUtil.getScreenWidth() / ITEM_WIDTH_RATIO).toInt()

    /**
     * After 50 ms on the UI thread, scrolls the bar so the item at pos is centred. With a 1080px
     * screen, 144px items and pos 10, the target offset is 1440 - 936/2 = 972, and only the
     * difference from the current offset is scrolled. This arithmetic relies on every item having
     * ITEM_WIDTH, which the bar decoration enforces.
     */
    override var doOnBarSelected: ((pos: Int, id: Long) -> Unit)? = { pos, _ ->
        UiThreadUtil.runOnUi(50) {
            val dx = pos * ITEM_WIDTH - (ScreenUtil.getScreenWidth() - ITEM_WIDTH) / 2
            val offset = bar.computeHorizontalScrollOffset()
            bar.smoothScrollBy(dx - offset, 0)
        }
    }

    fun getSelectedStickerTabId(): Long {
        return selectedId
    }

    private fun resolveExecutor(storage: EffectStorageBase): RecommendData {
        return RecommendSubCore.getRecommendData(storage).also {
            lastExecutorVersion = it.version
        }
    }

    /**
     * Only adds the mapper when the recommend data has a group and a non-negative showIndex. The
     * mapper then inserts that group into every emission.
     */
    override fun loadEffectInfoObservable(): io.reactivex.Observable<Pair<EffectConfigData, EffectStorageBase>> {
        val observer = resolveExecutor(EffectStorageDataSource.effectConfig)
        var baseObservable = EffectStorageDataSource.observeEffectStruct()

        //add custom group
        val index = observer.showIndex
        val group = observer.groupInfo
        if (group != null && index >= 0) {
            baseObservable = baseObservable.map(GroupInsertMapper(index, group))
        }

        return baseObservable
    }

    /**
     * Tab order is the collection tab first, then group tabs in input order. With 1 collection tab
     * and 4 groups there are 5 tabs, which is more than 3, so when the config allows it the random
     * tab goes to index 3, after the collection tab and two group tabs.
     */
    override fun createTabs(prefix: String, groups: List<EffectGroupInfo>): MutableList<BaseEffectTab> {
        val injector = PanelInjectorImpl.builder().setComponent(effectContext).build()

        val configLimit = EffectPanelConfig.retryLimit
        val tabs = mutableListOf<BaseEffectTab>(
              CollectionEffectTab(configLimit, this, injector)
        )

        groups.forEach { tabs.add(EffectGroupTab(EffectPanelConfig.retryLimit, this@EffectView, injector, prefix, it)) }

        // add random tab when enabled by config
        if (shouldShowFooterTab() && tabs.size > EffectTabRegistry.tabThreshold) {
            val randomTab = RandomEffectTab(EffectPanelConfig.retryLimit, this, injector)
            tabs.add(EffectTabRegistry.tabThreshold, randomTab)
        }

        return tabs
    }

    private fun shouldShowFooterTab(): Boolean {
        // Only the value 2 enables the random tab; when the key is unset, the default of 0 leaves
        // it off.
        return KVSysConfigStorage.getInstance().getInt(20228, 0) == 2
    }

    override fun getItemHooker(): EffectListFilter? {
        return object: EffectListFilter {
            override fun filterEffectInfos(prevEffects: List<EffectInfo>): List<EffectInfo> {
                val filtered = mutableListOf<EffectInfo>()
                prevEffects.forEach {
                    try {
                        // takeUnless yields null when the predicate is true, so the effect is
                        // skipped. That happens when its forbid list contains fromScene, or when
                        // fromScene is not 1 and ShareInfo.shouldShowShare is true. A null forbid
                        // list counts as not forbidden.
                        filtered.takeUnless { _ ->
                            val sceneForbidList = it.forbidSceneList

                            val forbidSceneList = sceneForbidList?.contains(fromScene) ?: false

                            // scene judgement
                            (forbidSceneList) ||
                                    (fromScene != 1 && ShareInfo.shouldShowShare(it))
                        }?.add(it)
                    } catch (e: Exception) {
                        // An exception drops only this effect; the loop continues with the rest.
                        e.printStackTrace()
                    }
                }
                return filtered
            }

            override fun filterItemsForTab(iTab: TabAdapterListener, list: List<EffectItem>): List<EffectItem> {

                // Appends one footer item spanning the tab's full spanCount. Otherwise the list is
                // returned unchanged.
                if (isEmptyFooterSupported && iTab is BaseEffectTab) {
                    return list + EmptyFooterItem().apply {
                        isPendingUpdate = true
                        spanSize = iTab.spanCount
                    }
                }
                return list
            }
        }
    }

    // none effect tab to show
    private val noneEffectTab : NoneEffectBag? by lazy {
        // Resolved on first access. It yields null when the view is missing or is not a
        // NoneEffectBag; otherwise its width is set to match the bar items.
        val tab = findViewById<View>(R.id.tabNoEffect)
        if (tab is NoneEffectBag) {
            tab.apply {
                layoutParams?.run {
                    width = ITEM_WIDTH
                }
            }
        } else {
            null
        }
    }

    init {
        setBarLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        // Clears all item offsets and forces each bar item to ITEM_WIDTH, which keeps the centring
        // maths in doOnBarSelected correct.
        setBarDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.setEmpty()
                view.layoutParams?.run {
                    width = ITEM_WIDTH
                }
            }
        })

        //tab for none effect
        noneEffectTab?.setOnClickBlock {
            effectApplyHelper.refresh()
        }
    }

    override fun onEffectInfoLoaded(struct: EffectConfigData, structStorageV2: EffectStorageBase) {
        val core = FuCore.getCore()
        val shouldIgnoreUI = core.isNewUser
        if (shouldIgnoreUI) {
            setSmoothScrollable(false)
        }

        super.onEffectInfoLoaded(struct, structStorageV2)

        // Captured after super returns, so the recorded version matches the data just shown.
        lastStickerVersion = KVSysConfigStorage.getInstance().getInt(20204, 0)

        setSmoothScrollable(true)
    }

    override fun isRefreshAllowed(): Boolean {
        val version =  KVSysConfigStorage.getInstance().getInt(20204, 0)
        // A refresh is allowed when either the sticker config version or the recommend-data
        // version differs from the values recorded at the last load.
        return version != lastStickerVersion || RecommendSubCore.hasVersionChanged(lastExecutorVersion)
    }
}
