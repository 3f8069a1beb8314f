/*
 * A FrameLayout that inflates the layout named by the TabStyleable tabLayout attribute and keeps a
 * RecyclerView tab bar and a ViewPager in step over one list of TabAdapterListener. Each rebuild
 * wraps every tab twice: a BarItemCallback for the bar adapter and a PagerItemCallback for the
 * pager adapter, both sharing one LongSparseArray passed to acquire and release. The current
 * selection lives in selectedId. A page change updates the bar selection and calls
 * doOnPagerSelected, and a bar click moves the pager, optionally after delayBarSelectionDispatch.
 * Adapters are installed and tabs rebuilt only while attached, so tabs set earlier wait for
 * onAttachedToWindow.
 */
package com.lemon.ltui.view.tab

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.InflateException
import android.view.View
import android.widget.FrameLayout
import com.lemon.faceu.ktui.R
import com.lemon.ltcommon.util.postToUi
import com.lemon.ltcommon.util.runOnUi
import com.lemon.ltui.adapter.AdapterItem
import com.lemon.ltui.adapter.ItemCallback
import com.lemon.ltui.adapter.PageChangeListener
import com.lemon.ltui.adapter.PagerAdapter2
import com.lemon.ltui.adapter.SelectableAdapter
import com.lemon.ltui.visibility.inflate

open class PagerTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.tabStyle,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TabFilter {

    /**
     * Receives the previous index, the new index and the id of the tab at the new index; it is
     * skipped when the new index has no tab.
     */
    open var doOnPagerSelected: ((from: Int, to: Int, tabId: Long) -> Unit)? = null

    open var doOnBarSelected: ((pos: Int, tabId: Long) -> Unit)? = null

    /**
     * Milliseconds a bar click waits before moving the pager; zero or a negative value moves it at
     * once.
     */
    open var delayBarSelectionDispatch: Long = 0

    /**
     * True between onAttachedToWindow and onDetachedFromWindow; setTabs rebuilds only while it is
     * true.
     */
    private var attached = false

    var offscreenPageLimit: Int = 1
        set(value) {
            // The stored value is applied again by setupPagerListener, and each later assignment
            // is forwarded to the pager at once.
            field = value
            pager.setOffscreenPageLimit(value)
        }

    private var smoothScrollable: Boolean = false

    fun setSmoothScrollable(smoothScrollable: Boolean) {
        this.smoothScrollable = smoothScrollable
    }

    fun setBarLayoutManager(value: RecyclerView.LayoutManager?) {
        if (value is LinearLayoutManager) {
            // Lets the bar's children be recycled when the RecyclerView leaves the window,
            // matching the adapter being dropped in onDetachedFromWindow.
            value.recycleChildrenOnDetach = true
        }
        bar.layoutManager = value
    }

    private val pagerLayoutManager = TabPagerView.PagerLayoutManager(context)

    protected val tabs: MutableList<TabAdapterListener> = mutableListOf()

    /**
     * -1 means nothing is selected; rebuildTabs replaces an id that is not in tabs with the first
     * tab's id.
     */
    protected var selectedId: Long = -1L

    protected lateinit var pagerAdapter: PagerAdapter2

    private fun setupPagerListener() {

        // The adapter is created here but is set on the pager only in onAttachedToWindow.
        pagerAdapter = PagerAdapter2()
        pager.setOffscreenPageLimit(offscreenPageLimit)
        pager.addOnPageChangeListener(
            PageChangeListener {
                // The page index is used directly as an index into tabs, which holds because
                // rebuildTabs builds pager items from the same list in the same order.
                setOnPageSelectedListener { from, to ->
                    val tab = tabs.getOrNull(to)
                    tab?.let {
                        updateBarSelection(to, it.itemId)
                        doOnPagerSelected?.invoke(from, to, it.itemId)
                    }
                }
            }

        )
    }

    private fun updateBarSelection(position: Int, tabId: Long) {
        barAdapter.selectItem(tabId)
    }

    private fun scrollPager(position: Int, tabId: Long, delay: Long) {
        if (delay > 0) {
            postToUi(delay) {
                pager.setCurrentItem(position, smoothScrollable)
            }
        } else {
            pager.setCurrentItem(position, smoothScrollable)
        }
    }

    protected lateinit var barAdapter: SelectableAdapter

    private fun setupBar() {
        bar.setHasFixedSize(true)
        barAdapter = SelectableAdapter()
        bar.setAnimation(null)
    }

    fun setTabs(newTabs: List<TabAdapterListener>) {
        // Before attach the list is only stored; onAttachedToWindow rebuilds from it later.
        runOnUi {
            tabs.clear()
            tabs += newTabs
            if (attached) rebuildTabs()
        }
    }

    fun refreshPagerAdapter() {
        runOnUi {
            pagerAdapter.notifyDataSetChanged()
        }
    }

    private fun rebuildTabs() {
        // Example: for tab ids [5, 8, 9], selectedId 8 gives 1, while selectedId 3 gives -1, so
        // index becomes 0 and selectedId becomes 5; with no tabs, selectedId becomes -1 and index
        // 0.
        val position = tabs.withIndex().find { it.value.itemId == selectedId }?.index ?: -1

        // 若 Position < 0, 表示找不到符合的Position, 那么这边切换到 0 (也就是第一页) , 并且将 selectedID 设置成第一个{tab} 的 {id}
        val index = if (position < 0) {
            // swap to main
            val mainId: Long = tabs.getOrNull(0)?.itemId ?: -1L
            selectedId = mainId
            0
        } else position

        // A fresh map for each rebuild, shared by the bar and pager wrappers of the same tab
        // through acquire and release.
        val attachState = LongSparseArray<Int>()

        barAdapter.selectItem(selectedId)

        // TabAdapterListener -> BarItemCallback
        barAdapter.updateItems(tabs.asSequence().map { BarItemCallback(it, attachState) }.toList())
        // TabAdapterListener -> PagerItemCallback
        pagerAdapter.setItems(tabs.asSequence().map { PagerItemCallback(it, attachState) }.toList())
        // 将 tabAdapter 中 index 的 pageView setCurrentItem
        pager.setCurrentItem(index, smoothScrollable)
        // Lets the bar keep a cached view for every tab rather than recycling them.
        bar.setItemViewCacheSize(tabs.size)
    }

    override fun onAttachedToWindow() {

        attached = true

        super.onAttachedToWindow()

        // Adapters stay connected only while attached; rebuildTabs then refills both from tabs.
        bar.adapter = barAdapter
        pager.adapter = pagerAdapter
        rebuildTabs()
    }

    override fun onDetachedFromWindow() {

        super.onDetachedFromWindow()

        bar.adapter = null
        pager.adapter = null
        attached = false
    }

    /**
     * When id is not in tabs, selectedId still changes but the bar and pager stay put, and the
     * next rebuildTabs falls back to the first tab.
     */
    open fun selectTabById(id: Long) {
        selectedId = id
        tabs.withIndex().find { it.value.itemId == selectedId }?.let {
            val index = it.index
            barAdapter.selectItem(selectedId)
            pager.setCurrentItem(index, smoothScrollable)
        }
    }

    /**
     * Like selectTabById, but it marks the bar with highlightItem and the given flag instead of
     * selectItem.
     */
    fun selectTab(id: Long, highlight: Boolean) {
        selectedId = id
        tabs.withIndex().find { it.value.itemId == selectedId }?.let {
            val index = it.index
            barAdapter.highlightItem(selectedId, highlight)
            pager.setCurrentItem(index, smoothScrollable)
        }
    }

    /**
     * Only the currently selected id passes the filter.
     */
    override fun acceptsId(id: Long): Boolean = selectedId == id

    override fun accepts(tab: TabAdapterListener): Boolean = acceptsId(tab.itemId)

    open val selectedTabId: Long
        get() = selectedId

    open val selectedTab: TabAdapterListener?
        get() = tabs.firstOrNull { it.itemId == selectedId }

    private var barDecoration: RecyclerView.ItemDecoration? = null

    fun setBarDecoration(decoration: RecyclerView.ItemDecoration?) {
        val oldValue = barDecoration
        // Compared by identity, so passing the current instance again neither removes nor re-adds
        // it.
        if (oldValue !== decoration) {
            oldValue?.let {
                bar.removeItemDecoration(it)
            }
            decoration?.let {
                bar.addItemDecoration(it)
            }
        }
        barDecoration = decoration
    }

    private val tabLayoutView: View

    lateinit var bar: RecyclerView
        private set

    var pager: ViewPager
        private set

    /**
     * Adapts one tab to the bar. Its count and id are read once when the wrapper is built and are
     * not re-read from the tab.
     */
    inner class BarItemCallback(
        private val tab: TabAdapterListener,
        private val attachState: LongSparseArray<Int>
    ) : AdapterItem {
        override val itemCount: Int get() = count
        override val itemId: Long get() = id

        override fun bind(
            owner: ItemCallback,
            position: Int,
            itemView: View,
            savedInstanceState: Bundle?
        ) {
            this@PagerTabLayout.acquire(attachState, tab)
            tab.onBindView(position, itemView)
            // The bound index is kept so that onItemClick can scroll the pager to it; onItemAppear
            // resets it to -1.
            currentPosition = position
        }

        override fun onAttach() {
            // Attaching makes this tab the selection and reports it through doOnBarSelected with
            // the last bound position.
            selectedId = itemId
            tab.onEnter()
            doOnBarSelected?.invoke(currentPosition, itemId)
        }

        override fun onDetach() {
            tab.onExit()
        }

        override fun onItemAppear(position: Int, itemView: View) {
            tab.onUnbindView(position, itemView)
            currentPosition = -1
            this@PagerTabLayout.release(attachState, tab)
        }

        override fun onItemClick(position: Int, itemView: View) {
            // Order on click: record the selection, refresh the tab, mark it in the bar, then move
            // the pager to the bound position, possibly after a delay.
            selectedId = itemId
            tab.onRefresh()
            barAdapter.selectItem(itemId)

            scrollPager(currentPosition, itemId, delayBarSelectionDispatch)
        }

        override fun onItemDisappear(position: Int, itemView: View) {
            tab.onReset()
        }

        private var currentPosition: Int = -1
        private val count: Int = tab.count
        private val id = tab.itemId
    }

    inner class PagerItemCallback(
        private val tab: TabAdapterListener,
        private val attachState: LongSparseArray<Int>
    ) : PagerAdapter2.Callback {

        override fun onPagerSelected() {
            tab.onSelected()
        }

        override fun onPagerDeselected() {
            tab.onUnselected()
        }

        override fun getPagerViewType(): Int {
            // The tab's position doubles as the pager view type.
            return tab.position
        }

        override fun onPagerBind(position: Int, view: View) {
            // Pairs acquire and release on the same attachState that the bar wrapper for this tab
            // uses.
            this@PagerTabLayout.acquire(attachState, tab)
            tab.onViewAttached(position, view)
        }

        override fun onPagerRecycle(position: Int, view: View) {
            tab.onViewDetached(position, view)
            this@PagerTabLayout.release(attachState, tab)
        }
    }

    init {
        tabLayoutView = context.obtainStyledAttributes(attrs, R.styleable.TabStyleable, defStyleAttr, defStyleRes).run {
            // A missing tabLayout attribute throws InflateException; the typed array is recycled
            // before the layout is inflated into this view.
            val tabLayoutId = getResourceId(R.styleable.TabStyleable_tabLayout, -1)
            if (tabLayoutId == -1) throw InflateException("no tab layout!!")
            this.recycle()

            this@PagerTabLayout.inflate(tabLayoutId, true)
        }
        // The inflated layout must contain tabBarContainer as a RecyclerView and tabPagerContainer
        // as a ViewPager, or construction throws IllegalStateException.
        bar = findViewById<View>(R.id.tabBarContainer) as? RecyclerView ?: throw IllegalStateException("no bar recyclerview!!")
        pager = findViewById<View>(R.id.tabPagerContainer) as? ViewPager ?: throw IllegalStateException("no tab pagerview!!")
        // Both lateinit adapters are created here, so setTabs and onAttachedToWindow can rely on
        // them.
        setupBar()

        setupPagerListener()
    }
}
