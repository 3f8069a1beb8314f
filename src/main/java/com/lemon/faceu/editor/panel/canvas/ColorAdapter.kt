/*
 * Supplies a fixed palette of thirteen colours to a RecyclerView as circular swatches, and marks
 * the selected one with a tag circle. Clicking a swatch reports its colour to the listener, stores
 * its position as selectedIndex and rebinds every item, so only the new selection shows the tag.
 */
package com.lemon.faceu.editor.panel.canvas

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lemon.faceu.editor.R
import com.lemon.ltcommon.extension.dp

class ColorAdapter(private val context: Context, private var listener: ColorSelectListener?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val colorList: ArrayList<Int>
    /**
     * Starts at 1, the white entry, so white is marked before any click; it is a position in
     * colorList.
     */
    private var selectedIndex = 1

    init {
        colorList = ArrayList()
        colorList.add(Color.parseColor("#000000")) // black
        colorList.add(Color.parseColor("#FFFFFF")) // white
        colorList.add(Color.parseColor("#F60A0A"))
        colorList.add(Color.parseColor("#FD4710"))
        colorList.add(Color.parseColor("#FE8E2B"))
        colorList.add(Color.parseColor("#FFE900"))
        colorList.add(Color.parseColor("#BBFE57"))
        colorList.add(Color.parseColor("#2CFAAD"))
        colorList.add(Color.parseColor("#00A8FF"))
        colorList.add(Color.parseColor("#198CFC"))
        colorList.add(Color.parseColor("#836CF3"))
        colorList.add(Color.parseColor("#C73FFF"))
        colorList.add(Color.parseColor("#FB5487"))
    }

    fun getListener(): ColorSelectListener? {
        return listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createColorHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ColorViewHolder, so this cast holds.
        bindColorHolder(holder as ColorViewHolder, position)
    }

    fun bindColorHolder(holder: ColorViewHolder, position: Int) {
        val color = colorList[position]
        holder.bind(color, selectedIndex == position, position)
    }

    override fun getItemCount(): Int {
        return colorList.size
    }

    fun createColorHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val itemView = View.inflate(context, R.layout.item_canvas_color_bar, null)
        // The item is inflated with a null parent, so it gets no layout params from its XML root;
        // each swatch is fixed here at 36dp by 50dp.
        itemView.layoutParams = RecyclerView.LayoutParams(36.dp.toInt(), 50.dp.toInt())
        return ColorViewHolder(itemView)
    }

    inner class ColorViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
        private val colorView: CircleColorView = view.findViewById<CircleColorView>(R.id.view_canvas_color_bar_item)!!
        private val tagView: CircleColorView = view.findViewById<CircleColorView>(R.id.view_canvas_color_bar_tag)!!

        fun bind(color: Int, selected: Boolean, index: Int) {
            colorView.setColor(color)
            tagView.setColor(Color.parseColor("#48E4DA"))
            tagView.setVisibility(if (selected) View.VISIBLE else View.GONE)
            // The listener captures this binding's colour and index, so it is set again on every
            // bind to stay in step with recycled holders; notifyDataSetChanged redraws all items
            // to move the tag.
            view.setOnClickListener {
                listener?.onColorSelected(color)
                selectedIndex = index
                notifyDataSetChanged()
            }
        }
    }

    interface ColorSelectListener {
        fun onColorSelected(color: Int)
    }
}
