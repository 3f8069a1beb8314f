/*
 * Runs one effect tab's grid list inside a tab host. On attach it injects dependencies once and
 * registers as a listener. When the tab's page view attaches, it binds the tab's own adapter, grid
 * layout manager and decoration, plus the global view pool, to that page's RecyclerView. On detach
 * it records the first visible item and its top offset, unbinds the adapter and layout manager,
 * and restores that scroll on the next attach. Selection events are forwarded to the
 * SelectableAdapter, and subclasses supply items through setItems and react through the open hook
 * methods.
 */
package com.lemon.faceu.effect.panel.tab

import android.content.Context
import android.graphics.Rect
import android.support.annotation.CallSuper
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lemon.faceu.common.effectstg.EffectInfo
import com.lemon.faceu.effect.panel.callback.EffectActionListener
import com.lemon.faceu.effect.panel.callback.EffectContextInjector
import com.lemon.faceu.effect.panel.callback.EffectListFilter
import com.lemon.faceu.effect.panel.callback.EffectPanelListener
import com.lemon.faceu.effect.panel.callback.EffectView2
import com.lemon.faceu.effect.panel.data.EffectInfoListener
import com.lemon.faceu.effect.panel.data.EffectInfoManager
import com.lemon.faceu.effect.panel.item.EffectItem
import com.lemon.faceu.effect.panel.item.globalRecycledViewPool
import com.lemon.faceu.libeffect.R
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltcommon.util.ScreenUtil
import com.lemon.ltui.adapter.SelectableAdapter
import com.lemon.ltui.view.tab.TabFilter
import javax.inject.Inject
import com.lm.components.thread.event.EventBus

abstract class BaseEffectTab(
    private val context: Context,
    protected val effectContextInjector: EffectContextInjector,
    val spanCount: Int
) : EffectActionListener, EffectInfoListener, EffectTab {

    @set:Inject
    lateinit var effectInfoManager: EffectInfoManager
    @set:Inject
    lateinit var effectApplyHelper: EffectPanelListener
    @set:Inject
    var effectListener: EffectListFilter? = null
    @set:Inject
    lateinit var eventBus: org.greenrobot.eventbus.EventBus
    @set:Inject
    lateinit var effectView: EffectView2

    private var recyclerView: RecyclerView? = null
    private var registered: Boolean = false
    override var tabHost: TabFilter?=null
    private var scrollPosition: Int = -1
    private var scrollOffset: Int = 0
    /**
     * Created once and reused on every page attach. Children return to the shared pool when the
     * list detaches. Each row's span count comes from the adapter's items through
     * EffectSpanSizeLookup.
     */
    private val layoutManager: RecyclerView.LayoutManager by lazy {
        GridLayoutManager(context, spanCount).apply {
            recycleChildrenOnDetach = true
            spanSizeLookup = EffectSpanSizeLookup(adapter)
        }
    }

    protected var selectedView:View? = null
        private set

    open fun onTabSelected() {

    }

    open fun onDeselected() {

    }

    open fun onResumed() {

    }

    open fun onPaused() {

    }

    open fun onRecyclerBound(position: Int, view: RecyclerView) {

    }

    open fun onItemViewAttached(position: Int, view: View) {

    }

    open fun onItemViewDetached(position: Int, view: View) {

    }

    @CallSuper
    override fun attachTo(tabHost: TabFilter) {
        super.attachTo(tabHost)
        // Injection and the info-manager listener happen once per instance, even across repeated
        // attaches. The action listener is added on every attach and removed again in detachFrom.
        if (!registered) {
            registered = true
            effectContextInjector.inject(this)
            effectInfoManager.addListener(this)
        }
        effectApplyHelper.addListener(this)
    }

    @CallSuper
    override fun detachFrom(tabHost: TabFilter) {
        super.detachFrom(tabHost)
        effectApplyHelper.removeListener(this)
    }

    /**
     * Keeps the bound view so that onEnter and onExit can toggle its selected state. After
     * onUnbindView it is null and those toggles do nothing.
     */
    final override fun onBindView(position: Int, view: View) {
        selectedView =view
        onItemViewAttached(position, view)
    }

    final override fun onUnbindView(position: Int, view: View) {
        onItemViewDetached(position, view)
        selectedView = null
    }

    final override fun onEnter() {
        onTabSelected()
        selectedView?.isSelected = true
    }

    final override fun onExit() {
        onDeselected()
        selectedView?.isSelected = false
    }

    final override fun onViewAttached(position: Int, view: View) {
        // Records which host position this tab occupies; onViewDetached resets it to -1.
        tabPosition = position
        // the list view is cached in the item view's tag
        val recyclerView = view.getTag(R.id.effectItemList) as? RecyclerView
            ?: (view.findViewById<View>(R.id.effectItemList) as RecyclerView).also {
                view.setTag(R.id.effectItemList, it)
            }
        this.recyclerView = recyclerView
        recyclerView.adapter = adapter
        // The pool is global, so item holders recycled by one tab's list can be reused by another
        // tab's list.
        recyclerView.setRecycledViewPool(globalRecycledViewPool)
        recyclerView.itemAnimator = null
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        repeat(recyclerView.itemDecorationCount) {
            recyclerView.removeItemDecorationAt(it)
        }
        recyclerView.addItemDecoration(itemDecoration)
        adapter.setAnimationEnabled(false)
        onRecyclerBound(position, recyclerView)
        // GridLayoutManager extends LinearLayoutManager, so the cast succeeds. For example, if the
        // list was left with item 6 first visible and its top at -20, reattaching scrolls to item
        // 6 with offset -20.
        if (scrollPosition >= 0) {
            (this.recyclerView?.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(scrollPosition,
                scrollOffset
            )
        }
    }

    final override fun onViewDetached(position: Int, view: View) {
        onRecyclerAttached(position, recyclerView!!)
        (recyclerView?.layoutManager as? LinearLayoutManager)?.let {
            // findFirstVisibleItemPosition returns a negative value when nothing is visible, so
            // scrollPosition stays below 0 and no restore happens on the next attach.
            scrollPosition = it.findFirstVisibleItemPosition()
            if (scrollPosition >= 0) {
                it.findViewByPosition(scrollPosition)?.let { child -> scrollOffset = child.top }
            }
        }
        recyclerView?.setAdapter(null)
        // The reused layoutManager must be released here, because RecyclerView rejects a
        // LayoutManager that is still attached to another RecyclerView when the next page binds
        // it.
        recyclerView?.setLayoutManager(null)
        recyclerView = null
        tabPosition = -1
    }

    open fun onRecyclerAttached(position: Int, view: RecyclerView) {

    }

    final override fun onSelected() {
        onResumed()
    }

    final override fun onUnselected() {
        onPaused()
    }

    protected val adapter = SelectableAdapter()

    /**
     * Top and bottom insets of 4, converted through roundToPixelInt, with no horizontal inset; it
     * is passed to the item decoration.
     */
    protected var padding = Rect(0, 4.roundToPixelInt().toInt(), 0, 4.roundToPixelInt().toInt())
        private set

    private val itemDecoration by lazy {
        // Each column's width is the screen width divided by spanCount; for example, a 1080 px
        // screen with 5 spans gives 216 px.
        TabItemDecoration(adapter, ScreenUtil.instance.getScreenWidth() / spanCount, padding)
    }

    open fun selectEffect(effectId: Long) {
        adapter.selectItem(effectId)
    }

    open fun setItems(IGridViewports: List<EffectItem>) {
        adapter.updateItems(IGridViewports)
    }

    override fun onEffectDeselected(effectId: Long) {
        // Only reveals the effect when this tab lists it, so other tabs ignore deselections of
        // effects they do not hold.
        if (containsEffect(effectId)) {
            adapter.revealItem(effectId)
        }
    }

    override fun onEffectSelected(effectId: Long) {
        selectEffect(effectId)
    }

    override fun onEffectInfoUpdated(effectId: Long, updatedEffectInfo: EffectInfo, type: Long) {
    }

    abstract fun containsEffect(effectId: Long): Boolean

    /**
     * Items that are not EffectItem take one span. An EffectItem whose spanSize equals spanCount
     * fills a whole row.
     */
    private class EffectSpanSizeLookup(private val simpleRecyclerAdapter: SelectableAdapter) : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            val item = simpleRecyclerAdapter.getItemAt(position)
            if (item is EffectItem) {
                return item.spanSize
            }
            return 1
        }
    }
}
