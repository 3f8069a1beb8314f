/*
 * RecyclerView adapter showing a row of type labels with one highlighted as selected. setDataList
 * supplies the labels and setPositionToType maps positions to type codes, and every bind reads
 * both. Tapping an unselected item tells the OnSelectListener and redraws every row. Items mapped
 * to type 5, 6 or 8 are reported as special and leave the selection where it was. Each row gets a
 * left margin, and the last row also gets a right margin.
 */
package com.lemon.faceu.editor.panel.base

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lemon.faceu.editor.R
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lm.components.utils.RateLimiter

class BaseTypeAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts at 0, so the first label shows as selected until a tap or selectPosition changes it.
     */
    private var selectedPosition = 0
    private var selectListener: OnSelectListener? = null
    private var dataList: List<String> = ArrayList()
    /**
     * A position missing from this map yields null, which counts as not special.
     */
    private var positionToType: HashMap<Int, Int> = HashMap()

    fun getSelectListener() = selectListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_base_type, parent, false)
        return ItemViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.bindItem(position, holder)
        }
    }


    fun setDataList(list: List<String>) {
        dataList = list
        notifyDataSetChanged()
    }

    /**
     * Moves the highlight without calling the listener, unlike a tap.
     */
    fun selectPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setSelectListener(selectListener: OnSelectListener) {
        this.selectListener = selectListener
    }

    fun setPositionToType(positionToType: HashMap<Int, Int>) {
        this.positionToType = positionToType
    }

    inner class ItemViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        private val typeText = view?.findViewById<TextView>(R.id.tvBaseType)

        private fun setTextColorState(selected: Boolean) {
            if (selected) {
                typeText?.setTextColor(Color.parseColor("#FF3ED2C4"))
            } else {
                typeText?.setTextColor(Color.parseColor("#99303333"))
            }
        }

        fun bindItem(position: Int, holder: ItemViewHolder) {
            val type = positionToType[position]
            // types 5, 6 and 8 are reported to the listener but do not move the selection
            val special = type == 5 || type == 6 || type == 8
            holder.typeText?.text = dataList[position]
            holder.itemView?.apply {
                setOnClickListener {
                    if (RateLimiter.isRateLimited(300)) return@setOnClickListener
                    // Re-tapping the selected item is ignored, but a special item never becomes
                    // selected, so every tap on it reaches the listener.
                    if (selectedPosition != position) {
                        if (!special) {
                            selectedPosition = position
                        }
                        selectListener?.onSelect(position, special)
                        // A full refresh recolors both the previously selected row and the newly
                        // selected one.
                        notifyDataSetChanged()
                    }
                }
            }
            // Color and margins are reset on each bind because recycled views keep the previous
            // item's values.
            holder.setTextColorState(selectedPosition == position)
            updateMargins(position)
        }

        private fun updateMargins(position: Int) {
            val layoutParams = itemView.layoutParams as RecyclerView.LayoutParams
            layoutParams.leftMargin = 40.roundToPixelInt().toInt()
            // With 5 items, only position 4 gets the right margin, and every other row has its
            // right margin cleared to 0.
            if (position == itemCount - 1) {
                layoutParams.rightMargin = 40.roundToPixelInt().toInt()
            } else {
                layoutParams.rightMargin = 0
            }
        }
    }


    interface OnSelectListener {
        /**
         * isReRenderType is true for the special type codes that did not move the selection.
         */
        fun onSelect(position: Int, isReRenderType: Boolean)
    }

}
