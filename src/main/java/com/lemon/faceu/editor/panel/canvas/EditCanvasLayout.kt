/*
 * Lays out a color list and an undo button for a FuCanvasView, and acts itself as the canvas's
 * action callback once bind is called. Color picks set the paint color, a tap undoes one step and
 * a long press clears the canvas, while undo stays enabled only while strokes or history exist.
 */
package com.lemon.faceu.editor.panel.canvas

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.RelativeLayout
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.editor.R

class EditCanvasLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(ctx, attrs, defStyleAttr), FuCanvasView.ActionCallback, ColorAdapter.ColorSelectListener {
    private var undoButton:Button? = null
    private var colorList: RecyclerView? = null
    private var colorAdapter:ColorAdapter? = null
    private var canvasView: FuCanvasView? = null


    init {
        init()
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_canvas, this)
        undoButton = findViewById<Button>(R.id.btn_edit_canvas_undo)
        colorList = findViewById<RecyclerView>(R.id.rv_edit_canvas_color_bar)
        colorList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        colorAdapter = ColorAdapter(context, this)
        colorList?.adapter = colorAdapter

        undoButton?.setOnClickListener {
            canvasView?.undo()
        }

        undoButton?.setOnLongClickListener {
            canvasView?.clear()
            // Vibration is skipped when no Activity can be found for the context.
            ViewUtils.getActivity(context)?.let { ViewUtils.vibrate(it, 100) }
            return@setOnLongClickListener true
        }

        setUndoEnable(false)
    }

    fun bind(canvasView: FuCanvasView) {
        this.canvasView = canvasView
        this.canvasView?.setActionCallback(this)
    }

    override fun onStrokeFinished() {

    }

    /**
     * Undo is enabled as soon as a stroke starts rather than when it finishes, so onStrokeFinished
     * has nothing to do.
     */
    override fun onStrokeStart() {
        setUndoEnable(true)
    }

    override fun onHistoryChanged(isEmpty: Boolean) {
        setUndoEnable(!isEmpty)
    }

    override fun onColorSelected(color: Int) {
        canvasView?.setPaintColor(color)
    }

    private fun setUndoEnable(enable: Boolean) {
        undoButton?.isEnabled = enable
        // The disabled state swaps to the _d undo drawable and dims to 0.3 alpha; the enabled
        // state uses _n at full alpha.
        undoButton?.setBackgroundResource(if(enable) R.drawable.ic_editor_undo_n else R.drawable.ic_editor_undo_d)
        undoButton?.alpha = if (enable) 1f else 0.3f
    }
}
