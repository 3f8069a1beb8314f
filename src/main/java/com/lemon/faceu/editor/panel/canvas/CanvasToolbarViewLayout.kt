/*
 * Toolbar for drawing on a FuCanvasView: a horizontal color list, an undo button, a done button
 * and a paint style button all act on the canvas handed in through bind, and each use is reported
 * as a click event. Until bind is called every canvas action is a no-op because canvasView is
 * null. The canvas reports stroke and history changes back through canvasListener, which keeps
 * undo enabled only while there is something to undo. A theme switch recolors the undo text, its
 * shadow and the divider.
 */
package com.lemon.faceu.editor.panel.canvas

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.editor.R
import com.lm.components.utils.DimenUtils
import org.apache.commons.codec.binary.Hex
import com.lm.components.utils.NotchUtil

class CanvasToolbarViewLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(ctx, attrs, defStyleAttr), ColorAdapter.ColorSelectListener {
    private var canvasView: FuCanvasView? = null
    private var canvasCallback: CanvasToolbarController.ToolbarCallback? = null

    /**
     * Stroke start disables undo without dimming it, so undo cannot be pressed mid-stroke; a
     * finished stroke or a non-empty history re-enables it at full alpha.
     */
    private val canvasListener = object : FuCanvasView.ActionCallback {
        override fun onStrokeFinished() {
            setUndoEnable(true)
        }

        override fun onStrokeStart() {
            btnUndo.isEnabled = false
        }

        override fun onHistoryChanged(isEmpty: Boolean) {
            setUndoEnable(!isEmpty)
        }
    }

    private val rvCanvasColorBar by lazy { findViewById<RecyclerView>(R.id.rvCanvasColorBar)!! }
    private val btnUndo by lazy { findViewById<TextView>(R.id.btnUndo)!! }
    private val btnDone by lazy { findViewById<View>(R.id.btnDone)!! }
    private val btnPaintStyle by lazy { findViewById<PaintStyleButton>(R.id.btnPaintStyle)!! }
    private val mBaseLine by lazy { findViewById<View>(R.id.mBaseLine)!! }
    private val editDivider by lazy { findViewById<View>(R.id.editDivider)!! }

    private var paintType = 1

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_pen_canvas, this)
        rvCanvasColorBar.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = ColorAdapter(context, this as ColorAdapter.ColorSelectListener)
        rvCanvasColorBar.adapter = adapter
        btnUndo.setOnClickListener {
            reportRedo("publisher")
            canvasView?.undo()
        }
        // Long press wipes the whole canvas rather than one stroke, and vibrates as feedback.
        btnUndo.setOnLongClickListener {
            reportRedo("publisher")
            canvasView?.clear()
            ViewUtils.vibrate(ViewUtils.getActivity(context), 100)
            return@setOnLongClickListener true
        }

        // Starts in the same disabled, dimmed state that setUndoEnable(false) produces.
        btnUndo.isEnabled = false
        btnUndo.alpha = 0.5f

        if (NotchUtil.hasNotch(context)) {
            val layoutParams = btnDone.layoutParams as RelativeLayout.LayoutParams
            layoutParams.topMargin = ViewUtils.dpToPx(20f)
        }

        btnDone.setOnClickListener {
            canvasView?.complete()
            setToolbarVisible(false)
        }

        btnPaintStyle.setStyleChangeListener { applyTheme(it) }
        // Runs during construction, before bind, so canvasView is still null here and only the
        // paintType field is set; the size is not pushed to the canvas at bind time.
        setUpPaintType(1)
        updateBaseLine()
    }

    private fun updateBaseLine() {
        val notchHeight = NotchUtil.getNotchHeight(context)
        // With no notch the base line stays as laid out; otherwise it becomes visible, full width
        // and exactly as tall as the notch.
        if (notchHeight <= 0) {
            return
        }

        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, notchHeight)
        mBaseLine.visibility = View.VISIBLE
        mBaseLine.layoutParams = layoutParams

    }

    fun hasContent() = canvasView?.hasStrokes() ?: false

    override fun onColorSelected(color: Int) {
        reportBrush("publisher", "color", toHexColor(color))
        canvasView?.setPaintColor(color)
    }

    private fun applyTheme(state: Int) {
        // state indexes sizeLabels, so it must be 0 to 3; the label is reported before the paint
        // is changed.
        reportBrush("publisher", "theme", sizeLabels[state])
        setUpPaintType(state)
    }

    fun setBlackThemeEnabled(enable: Boolean) {
        btnPaintStyle.setUseBlackTheme(enable)
        val undoTextColor = resources.getColor(if (enable) R.color.common_black else R.color.white)
        btnUndo.setTextColor(undoTextColor)
        // The black theme drops the text shadow by using a transparent color; the other theme
        // keeps a 1.5dp shadow in forty-percent black.
        btnUndo.setShadowLayer(DimenUtils.dp2px(1.5f).toFloat(), 0f, 0f, resources.getColor(if (enable) R.color.transparent else R.color.black_forty_percent))
        val dividerId = if (enable) R.color.canvas_paint_divider_color else R.color.white_twenty_percent
        editDivider.setBackgroundColor(resources.getColor(dividerId))
    }

    // 类型与 sizeLabels 下标一致：0 细，1 中，2 粗，3 荧光
    private fun setUpPaintType(paintType: Int) {
        // A value outside 0 to 3 still updates paintType but leaves the canvas untouched.
        this.paintType = paintType
        when (this.paintType) {
            0 -> canvasView?.setPaintSize(FuCanvasView.smallStrokeSize)
            1 -> canvasView?.setPaintSize(FuCanvasView.defaultStrokeSize)
            2 -> canvasView?.setPaintSize(FuCanvasView.bigStrokeSize)
            3 -> canvasView?.setLight(true)
        }
    }

    /**
     * Sets this toolbar's listener as the canvas's action callback, so from now on stroke and
     * history events drive the undo button.
     */
    fun bind(canvasView: FuCanvasView, canvasClb: CanvasToolbarController.ToolbarCallback) {
        canvasCallback = canvasClb
        this.canvasView = canvasView
        this.canvasView?.setActionCallback(canvasListener)
    }

    /**
     * The callback is notified before the view hides, and canvas touch input follows visibility,
     * so a hidden toolbar also stops drawing.
     */
    fun setToolbarVisible(visible: Boolean) {
        canvasCallback?.onVisibilityChanged(visible)
        this.visibility = if (visible) View.VISIBLE else View.GONE
        canvasView?.setTouchAble(visible)
    }

    private fun setUndoEnable(enable: Boolean) {
        btnUndo.run {
            isEnabled = enable
            alpha = if (enable) 1f else 0.5f
        }
    }

    private fun reportBrush(enterFrom: String, tab: String, detail: String) {
        val map = mapOf("enter_from" to enterFrom, "tab" to tab, "detail" to detail)
        ReportManager.getInstance().reportEvent("click_brush", map, StatsPltf.TOUTIAO)
    }

    private fun reportRedo(enterFrom: String) {
        val map = mapOf("enter_from" to enterFrom)
        ReportManager.getInstance().reportEvent("redo_brush", map, StatsPltf.TOUTIAO)
    }

    private fun toHexColor(value: Int): String {
        // Alpha is dropped and the channels are encoded in upper case, e.g. 0xFF12AB34 gives red
        // 0x12, green 0xAB (byte -85) and blue 0x34, so "#12AB34".
        return "#" + Hex.encodeHexString(byteArrayOf(Color.red(value).toByte(), Color.green(value).toByte(), Color.blue(value).toByte()), false)
    }

    companion object {
        private val sizeLabels = listOf("细", "中", "粗", "荧光")
    }
}
