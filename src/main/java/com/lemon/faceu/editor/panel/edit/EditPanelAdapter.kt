/*
 * Builds a fixed list of nine image adjustments and binds each one to an item_edit row with its
 * icon and name. Rows show two separate states. The tapped row is tracked by position in a
 * companion field and shown by tinting. A per-entry selected flag is shown by a background image.
 * A tap stores the position, rebinds every row, then reports the position and entry to
 * chooseTypeListener. Callers set the per-entry flags by type through updateTypeSelection.
 */
package com.lemon.faceu.editor.panel.edit

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lemon.faceu.editor.R
import com.lemon.ltcommon.extension.roundToPixelInt

/**
 * Adapter for the adjustment items (brightness, contrast, saturation ...) of the edit panel.
 */
class EditPanelAdapter(private val context: Context,
                       val chooseTypeListener: ChooseTypeListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * List order is display order, and the type codes are not sequential, so position and type
     * must not be confused: sharpen has type 9 but sits at position 3.
     */
    val editDataList = ArrayList<EditData>()

    init {
        // selectedPosition lives in the companion object, so it is shared by every adapter
        // instance; resetting it here means no row starts highlighted, even if an earlier adapter
        // left one set.
        selectedPosition = -1

        // Centred adjustments use the range -50..50 and one-sided ones use 0..100, all with
        // default 0; the string argument is used in binding as the icon's content description.
        editDataList.add(EditData(1, R.drawable.panel_ic_brightness_b, R.string.str_brightness, "亮度",
        false, -50, 50, 0))
        editDataList.add(EditData(2, R.drawable.panel_ic_contrast_b, R.string.str_contrast, "对比度", false,
                -50, 50, 0))
        editDataList.add(EditData(3, R.drawable.panel_ic_saturation_b, R.string.str_saturation, "饱和度", false,
                -50, 50, 0))
        editDataList.add(EditData(9, R.drawable.panel_ic_sharpen_b, R.string.str_sharp, "锐化", false,
                0, 100, 0))
        editDataList.add(EditData(6, R.drawable.panel_ic_highlights_b, R.string.str_highlight, "高光", false,
                0, 100, 0))
        editDataList.add(EditData(8, R.drawable.panel_ic_shadow_b, R.string.str_shadows, "阴影", false,
                0, 100, 0))
        editDataList.add(EditData(5, R.drawable.panel_ic_temperature_b, R.string.str_temperature, "色温", false,
                -50, 50, 0))
        editDataList.add(EditData(4, R.drawable.panel_ic_color_b, R.string.str_tone, "色调", false,
                -50, 50, 0))
        editDataList.add(EditData(7, R.drawable.panel_ic_fade_b, R.string.str_fade, "褪色", false,
                0, 100, 0))
    }

    override fun onBindViewHolder(itemHolder: RecyclerView.ViewHolder, i: Int) {
        // onCreateViewHolder only creates EditItemHolder, so any other holder is left untouched.
        if (itemHolder !is EditItemHolder) {
            return
        }

        val editData = editDataList[i]

        itemHolder.nameView.text = context.getText(editData.nameRes)
        itemHolder.iconView.setImageResource(editData.iconRes)
        itemHolder.iconView.contentDescription = editData.name
        itemHolder.updateSelectedState(selectedPosition == i)

        // A new listener is attached on every bind, so the position it captures matches the row
        // after recycling.
        itemHolder.itemView.setOnClickListener(EditItemClickListener(i, editData))
        // Both branches set visibility because a recycled view would otherwise keep the background
        // from the entry it showed before.
        if (editData.selected) {
            itemHolder.selectedBgView.visibility = View.VISIBLE
        } else {
            itemHolder.selectedBgView.visibility = View.GONE
        }

        setItemMargins(itemHolder.itemView, i)
    }

    /**
     * Example: position 0 gets a left margin of roundToPixelInt(32) and every other position gets
     * 37; with nine entries only position 8 gets a right margin of 32. Setting rightMargin to 0
     * clears a margin a recycled view may carry from the last position, and a one-item list gets
     * both outer margins.
     */
    private fun setItemMargins(view: View, position: Int) {
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        if (position == 0) {
            layoutParams.leftMargin = roundToPixelInt(32).toInt()
        } else {
            layoutParams.leftMargin = roundToPixelInt(37).toInt()
        }

        if (position == itemCount - 1) {
            layoutParams.rightMargin = roundToPixelInt(32).toInt()
        } else {
            layoutParams.rightMargin = 0
        }
    }

    override fun getItemCount(): Int {
        return editDataList.size
    }

    /**
     * Every row reports the single value held in viewType, so onCreateViewHolder ignores its
     * viewType argument.
     */
    override fun getItemViewType(position: Int): Int {
        return viewType
    }

    private var viewType = 1

    /**
     * Read once at construction and used to tint every row that is not the highlighted one.
     */
    private var unselectedColor = ContextCompat.getColor(context, R.color.common_black)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_edit, parent, false)

        return EditItemHolder(view)
    }

    /**
     * Matches by type code, not position, and sets the flag on every entry with that code; an
     * unknown type changes nothing but still rebinds all rows.
     */
    fun updateTypeSelection(type: Int, selected: Boolean) {
        for (item in editDataList) {
            if (item.type == type) {
                item.selected = selected
            }
        }

        notifyDataSetChanged()
    }

    inner class EditItemHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = view.findViewById(R.id.iv_filter_item_icon)
        val selectedBgView: ImageView = view.findViewById(R.id.iv_selected_bg)
        val nameView: TextView = view.findViewById(R.id.tv_filter_item_name)

        /**
         * Both icon and label are tinted in each branch, so the highlight and the plain color
         * replace each other on recycled views.
         */
        fun updateSelectedState(isCurrentSelected: Boolean) {
            if (isCurrentSelected) {
                // highlight color of the selected item
                iconView.setColorFilter(0xFF32DAC3.toInt())
                nameView.setTextColor(0xFF32DAC3.toInt())
            } else {
                iconView.setColorFilter(unselectedColor)
                nameView.setTextColor(unselectedColor)
            }
        }
    }

    companion object {
        /**
         * -1 means no row is highlighted; any other value is compared with the bind position in
         * onBindViewHolder.
         */
        private var selectedPosition = -1

        fun setSelectPosition(position: Int) {
            selectedPosition = position
        }
    }

    inner class EditItemClickListener(private val position: Int,
                                      private val editData: EditData) : View.OnClickListener {
        /**
         * The position is stored before notifyDataSetChanged so the rebind already highlights this
         * row; the listener runs last, with the position captured at bind time.
         */
        override fun onClick(v: View?) {
            setSelectPosition(position)
            notifyDataSetChanged()
            chooseTypeListener?.onChooseType(position, editData)
        }
    }

    interface ChooseTypeListener {
        fun onChooseType(position: Int, editData: EditData)
    }

    /**
     * start and end give the adjustment's value range and defaultValue its neutral value; selected
     * is the only mutable field and drives the background image.
     */
    class EditData(val type: Int,
                   val iconRes: Int,
                   val nameRes: Int,
                   val name: String,
                   var selected: Boolean = false,
                   val start: Int = 0,
                   val end: Int = 100,
                   val defaultValue: Int = 0)

}
