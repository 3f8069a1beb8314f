/*
 * Builds an image adjustment panel from a horizontal RecyclerView of adjustment items and an
 * AdjustPercentBar slider, and sends slider levels to a StrengthController wrapped around an
 * ImageEditing instance. Choosing an item centres it, sets the bar's range and default from its
 * EditData, and restores any value already applied to that type. Slider moves are written to the
 * controller, passed to the optional StrengthChangeListener and stored in percentMap. On commit,
 * the adapter is told whether the item now differs from its default. getEditValueMap later turns
 * percentMap into named values for reporting.
 */
package com.lemon.faceu.editor.panel.edit

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.lemon.faceu.common.settings.FuCore
import com.lemon.faceu.editor.R
import com.lemon.faceu.editor.panel.adjust.EditorAnalytics
import com.lemon.faceu.uimodule.view.AdjustPercentBar
import com.lemon.libgraphic.business.ImageEditing
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltui.visibility.show
import com.lm.components.networks.NetworkLog

class EditPanelLayout : RelativeLayout {

    private var recyclerView: RecyclerView? = null
    private var adjustBar: AdjustPercentBar? = null

    private var adapter: EditPanelAdapter? = null
    private var editData: EditPanelAdapter.EditData? = null

    var imageEditing: ImageEditing? = null
        private set

    /**
     * Assigned by initImageEditing, which initView calls during construction, so item selection
     * and slider callbacks find it already set.
     */
    private lateinit var imageEditingAdapter: StrengthController
    private var imageEditingBinder: StrengthAdjustHelper? = null

    /**
     * -1 means no item has been chosen; onLevelChanged ignores slider moves until onChooseType
     * stores a real type.
     */
    private var selectedType: Int = -1
    /**
     * Last bar level per EditData.type. Having a key is what makes onChooseType restore a value
     * and getEditValueMap report one.
     */
    private val percentMap = HashMap<Int, Int>()

    private val levelListener = object : AdjustPercentBar.OnLevelChangeListener {
        override fun onTouchFinished() {

        }

        override fun onLevelChanged(level: Int) {
            if (selectedType != -1) {
                // two-way items (start at -50) are stored shifted into the positive range
                if (editData?.start == -50) {
                    // Two-way bar levels are shifted for the controller: level -20 is stored as
                    // 30, and level 0 as 50.
                    imageEditingAdapter.setScaledStrength(selectedType, 50 + level)
                } else
                    imageEditingAdapter.setScaledStrength(selectedType, level)
                // The listener and percentMap get the unshifted bar level, so a two-way entry can
                // be negative.
                editListener?.onStrengthChanged(selectedType, level)
                percentMap[selectedType] = level
                // Set on the first level change after a type is chosen; nothing in this class sets
                // it back to false.
                isEdit = true
            }
        }

        override fun onLevelCommitted(level: Int) {
            if (editData?.start == -50) {
                // Marks the item as changed when its shifted level differs from the controller's
                // scaled default. For example, a two-way level of 0 is compared as 50.
                adapter?.updateTypeSelection(selectedType, 50 + level != imageEditingAdapter.getScaledDefaultStrength(selectedType))
            } else
                adapter?.updateTypeSelection(selectedType, level != imageEditingAdapter.getScaledDefaultStrength(selectedType))
        }
    }

    private var editListener: StrengthChangeListener? = null

    var isEdit: Boolean = false

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_panel, this)
        recyclerView = findViewById(R.id.recycler_edit)
        adjustBar = findViewById(R.id.adjust_edit)
        // Range used before any item is chosen; the arguments are end, start, default and a flag,
        // in the same order as the per-item call below.
        adjustBar?.setRange(100, 0, 100, true)
        adjustBar?.setOnLevelChangeListener(levelListener)
        context.run {
            adapter = EditPanelAdapter(this,
                    object : EditPanelAdapter.ChooseTypeListener {

                        override fun onChooseType(position: Int, editData: EditPanelAdapter.EditData) {
                            centerItem(recyclerView, position)
                            selectedType = editData.type
                            this@EditPanelLayout.editData = editData

                            adjustBar?.apply {
                                if (visibility != View.VISIBLE) {
                                    show(this)
                                }

                                // The last argument is false only for two-way items, whose range
                                // starts at -50.
                                setRange(editData.end, editData.start, editData.defaultValue, editData.start != -50)
                                // The default is shown first and is replaced just below when this
                                // type was adjusted before. The value restored comes from the
                                // controller, not from percentMap, and is shifted back by 50 for
                                // two-way items.
                                setPercent(editData.defaultValue)

                                // restore the value already adjusted for this type
                                if (percentMap[selectedType] != null) {
                                    if (this@EditPanelLayout.editData?.start == -50) {
                                        setPercent(imageEditingAdapter.getScaledStrength(selectedType) - 50)
                                    } else {
                                        setPercent(imageEditingAdapter.getScaledStrength(selectedType))
                                    }
                                }

                                EditorAnalytics.reportAdjustDetail(editData.type)
                                NetworkLog.i("EditPanelLayout", "${editData.name} percent is ${imageEditingAdapter.getScaledStrength(selectedType)} default is ${editData.defaultValue}")
                                setIsTwoWayMode(editData.start == -50)
                            }
                        }
                    })
            recyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            recyclerView?.adapter = adapter
            recyclerView?.animation = null
            // With no item animator, the adapter's selection updates redraw rows without change
            // animations.
            recyclerView?.itemAnimator = null
        }
        initImageEditing()
    }

    fun initImageEditing() {
        // ImageEditing is built on FuCore's core context rather than on this view's context.
        val context = FuCore.getCore().context

        imageEditing = ImageEditing(context)
        // Each call replaces the ImageEditing, the controller and the helper together, so earlier
        // strengths are no longer reachable from this layout.
        imageEditing?.let {
            imageEditingAdapter = StrengthController(it)
            imageEditingBinder = StrengthAdjustHelper(imageEditingAdapter)
        }
    }

    /**
     * Scrolls the list so that the item at position is centred, assuming every item has the same
     * width. Returns early when nothing is laid out yet.
     */
    fun centerItem(recyclerView: RecyclerView?, position: Int) {
        recyclerView ?: return
        if (recyclerView.getChildAt(0) == null) {
            return
        }
        val first = recyclerView.getChildAt(0)
        // The item width is the first child's width plus 32 passed through roundToPixelInt, or the
        // second child's width if that is larger.
        val itemWidth = maxOf(first.width + 32.roundToPixelInt().toInt(),
                recyclerView.getChildAt(1)?.width ?: 0)
        val pos = itemWidth * position
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val index = layoutManager.findFirstVisibleItemPosition()
        val firstItem = layoutManager.findViewByPosition(index)
        // offX is the target item's centre relative to the list's left edge. Example: itemWidth
        // 100, position 3, first visible index 1 with left -20 gives 300 + 50 - 120 = 230. With a
        // list width of 400, the list then scrolls by 30.
        val offX = (pos + itemWidth / 2 - (index * itemWidth - firstItem!!.left))
        val center = (recyclerView.width / 2)
        if (offX != center) {
            recyclerView.smoothScrollBy(offX - center, 0)
        }
    }

    /**
     * One key is written for each adapter item whose type is 1 to 9; other types add nothing.
     * Types never adjusted fall back to 200.
     */
    fun getEditValueMap(): HashMap<String, String> {
        val map = HashMap<String, String>()
        adapter?.editDataList?.forEach {
            when (it.type) {
                1 -> {
                    map["bright_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                2 -> {
                    map["comparison_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                3 -> {
                    map["saturability_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                4 -> {
                    map["hue_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                5 -> {
                    map["color_tem_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                6 -> {
                    map["highlight_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                7 -> {
                    map["fading_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                8 -> {
                    map["shadow_rate"] = (percentMap[it.type] ?: 200).toString()
                }
                9 -> {
                    map["sharpen_rate"] = (percentMap[it.type] ?: 200).toString()
                }
            }
        }
        NetworkLog.i("EditPanelLayout", "report map is $map")
        return map
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setEditListener(editListener: StrengthChangeListener) {
        this.editListener = editListener
    }

    companion object {
    }
}
