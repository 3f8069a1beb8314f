/*
 * Hosts the editor's decoration page: it inflates a tool panel, a horizontal bar of type labels
 * and several editing panels, then switches among decoration types identified by integer codes 0
 * to 8. setupDecorateTypes registers the types in bar order into two maps between bar position and
 * type code, and then turns on the default type. Later taps arrive through the adapter's select
 * listener, and selectDecorateType turns the old type off and the new one on through
 * applyCurrentType. setControllerCallbacks should run before setupDecorateTypes, because
 * initEffectController reads both callbacks at that moment. initEditWidgets fills the emoji,
 * canvas and text fields; until it runs, those toggles do nothing.
 */
package com.lemon.faceu.editor.panel.base

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PaintFlagsDrawFilter
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

import com.lemon.faceu.common.util.CaptureSettings
import com.lemon.faceu.editor.R
import com.lemon.faceu.editor.panel.EditingEvent
import com.lemon.faceu.editor.panel.PanelActionListener
import com.lemon.faceu.editor.panel.PanelVisibilityListener
import com.lemon.faceu.editor.panel.adjust.EditorAnalytics
import com.lemon.faceu.editor.panel.canvas.EditCanvasLayout
import com.lemon.faceu.editor.panel.canvas.FuCanvasView
import com.lemon.faceu.editor.panel.cut.VideoSeekLayout
import com.lemon.faceu.editor.panel.edit.EditPanelLayout
import com.lemon.faceu.editor.panel.emoji.EditEmojiLayout
import com.lemon.faceu.editor.panel.text.EditTextLayout
import com.lemon.faceu.editor.panel.text.EmojiItem
import com.lemon.faceu.effect.EffectManagerLayout
import com.lemon.faceu.effect.EffectManagerWrapper
import com.lemon.faceu.effect.EffectStateListener
import com.lemon.faceu.effect.FaceModelPanel.TextEditorListener
import com.lemon.faceu.filter.BeautifyController
import com.lemon.faceu.filter.FilterPanelPresenter
import com.lemon.faceu.filter.data.data.FilterDataManager
import com.lemon.faceu.filter.report.FilterPageReport
import com.lemon.faceu.filter.view.BeautifyPanel
import com.lemon.faceu.filter.view.FilterPanel
import com.lemon.faceu.plugin.camera.middleware.MutexStatusManager
import com.lemon.faceu.uimodule.fragment.FullScreenFragment
import com.lemon.faceu.version.VersionConfig
import com.lemon.libgraphic.business.ImageEditing
import com.lemon.ltui.visibility.hide
import com.lemon.ltui.visibility.makeInvisible
import com.lemon.ltui.visibility.show
import com.lm.components.thread.event.EventBus

import java.util.ArrayList
import java.util.HashMap

/**
 * It is passed as the last argument to the emoji and text widgets in initEditWidgets, and its
 * visibility and enable callbacks move the canvas and text views and show or hide the tool panel.
 */
class DecoratePageLayout : RelativeLayout, PanelVisibilityListener {
    private var editPanelLayout: EditPanelLayout? = null
    private var videoSeekLayout: VideoSeekLayout? = null
    private var filterController: FilterPanelPresenter? = null
    private var effectController: EffectManagerWrapper? = null
    private var beautifyController: BeautifyController? = null
    private var faceModelListener: EffectStateListener? = null
    private var textBarCallback: TextEditorListener? = null
    private var typeAdapter: BaseTypeAdapter? = null
    private var backgroundLayout: FrameLayout? = null
    private var typeListener: DecorateTypeListener? = null
    // 3 is the adjust type
    private var currentType = 3
    /**
     * Next bar position to assign, so after setup it equals the number of registered types.
     */
    private var typeCount = 0
    /**
     * Maps a bar index to a type code, for example index 0 to 4 on a video page.
     */
    private val positionToType = HashMap<Int, Int>()
    /**
     * Reverse of positionToType. If one type code were added twice, the later position would win.
     */
    private val typeToPosition = HashMap<Int, Int>()
    private val typeNames = ArrayList<String>()
    /**
     * Holds only types registered with a non-null view, so its indices need not match bar
     * positions.
     */
    private val typeViews = ArrayList<View>()
    private var widgetLayout: RelativeLayout? = null
    private var filterPanel: FilterPanel? = null
    private var beautifyPanel: BeautifyPanel? = null
    private var emojiLayout: EditEmojiLayout? = null
    private var canvasLayout: EditCanvasLayout? = null
    private var canvasView: FuCanvasView? = null
    private var textLayout: EditTextLayout? = null
    private var effectManagerLayout: EffectManagerLayout? = null
    private var toolPanel: RelativeLayout? = null
    private var typeRecyclerView: RecyclerView? = null
    private var actionListener: PanelActionListener? = null

    fun getEditPanelLayout(): EditPanelLayout? {
        return this.editPanelLayout
    }

    fun setEditPanelLayout(layout: EditPanelLayout?) {
        this.editPanelLayout = layout
    }

    fun getVideoSeekLayout(): VideoSeekLayout? {
        return this.videoSeekLayout
    }

    fun setVideoSeekLayout(layout: VideoSeekLayout?) {
        this.videoSeekLayout = layout
    }

    fun getFilterController(): FilterPanelPresenter? {
        return this.filterController
    }

    fun setFilterController(controller: FilterPanelPresenter?) {
        this.filterController = controller
    }

    fun getEffectController(): EffectManagerWrapper? {
        return this.effectController
    }

    fun setEffectController(controller: EffectManagerWrapper?) {
        this.effectController = controller
    }

    fun getBeautifyController(): BeautifyController? {
        return this.beautifyController
    }

    fun setBeautifyController(controller: BeautifyController?) {
        this.beautifyController = controller
    }

    fun getRlEditWidget(): RelativeLayout? {
        return this.widgetLayout
    }

    fun setRlEditWidget(layout: RelativeLayout?) {
        this.widgetLayout = layout
    }

    fun setDecoratePageActionLsn(lsn: PanelActionListener) {
        this.actionListener = lsn
    }

    /**
     * All constructors chain to the three-argument one, so initView runs whichever one the
     * inflater or caller uses.
     */
    constructor(context: Context?) : this(context, null as AttributeSet?)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.initView()
    }

    /**
     * The same params object goes to the widget layer, the text layout and the emoji layout, so
     * all three share one set of bounds.
     */
    fun updateLayoutParams(layoutParams: LayoutParams) {
        widgetLayout?.layoutParams = layoutParams
        textLayout?.applyLayoutParams(layoutParams)
        emojiLayout?.setUpParams(layoutParams)
    }

    private fun initView() {
        // Inflates with this view as the root, so the findViewById calls below search the newly
        // attached children.
        LayoutInflater.from(this.context).inflate(R.layout.layout_decorate_page, this as ViewGroup)
        toolPanel = findViewById(R.id.rl_frag_decorate_tool_panel)
        editPanelLayout = findViewById(R.id.editPanelLayout)
        filterPanel = findViewById(R.id.filter_manager_layout)
        beautifyPanel = findViewById(R.id.beautify_manager_layout)
        effectManagerLayout = findViewById(R.id.effect_manager_layout)
        typeRecyclerView = findViewById(R.id.rvBaseType)
        videoSeekLayout = findViewById(R.id.videoSeekLayout)
        widgetLayout = findViewById(R.id.rl_frag_decorate_widget)
        backgroundLayout = findViewById(R.id.fl_background)
        typeAdapter = BaseTypeAdapter(this.context)
        typeRecyclerView?.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        typeRecyclerView?.adapter = typeAdapter
        // Animations are cleared so that selection changes on the type bar redraw items without
        // animating them.
        typeRecyclerView?.animation = null
        typeRecyclerView?.itemAnimator = null
        // When the callback reports isSelected, currentType is left as it is and only the sticker,
        // text or music action is fired again. Otherwise the tapped index becomes the new current
        // type.
        typeAdapter?.setSelectListener(object : BaseTypeAdapter.OnSelectListener {
            override fun onSelect(index: Int, isSelected: Boolean) {
                if (isSelected) {
                    // falls back to the sticker type
                    notifyTypeSelected((if (positionToType[index] != null) positionToType[index] else 5)!!)
                } else {
                    // Index is a bar position; selectDecorateType converts it to a type code.
                    selectDecorateType(index)
                }

            }
        })
    }

    /**
     * The emoji panel is bound to the rl_frag_decorate_emoji container. The canvas layout is bound
     * only when the canvas view exists. The text layout is set up with the fl_frag_decorate_text
     * container id.
     */
    fun initEditWidgets(fragmentManager: FragmentManager) {
        var layout = findViewById<RelativeLayout>(R.id.rl_frag_decorate_emoji)
        this.emojiLayout = findViewById(R.id.rl_frag_decorate_edit_emoji)
        this.emojiLayout?.bindPanel(fragmentManager, layout, this)
        canvasLayout = findViewById(R.id.rl_edit_canvas)
        this.canvasView = findViewById(R.id.rl_frag_decorate_canvas)
        if (canvasView != null) {
            this.canvasLayout?.bind(this.canvasView!!)
        }

        val fuCanvasView = findViewById<EditTextLayout>(R.id.rl_frag_decorate_edit_text)
        this.textLayout = fuCanvasView
        this.textLayout?.setup(this, fragmentManager, R.id.fl_frag_decorate_text, this)
    }

    /**
     * initEffectController hands these values to the effect controller during setupDecorateTypes,
     * so setting them afterwards leaves null in the controller.
     */
    fun setControllerCallbacks(faceModelLevelListener: EffectStateListener, textBarCallback: TextEditorListener) {
        this.faceModelListener = faceModelLevelListener
        this.textBarCallback = textBarCallback
    }

    /**
     * Registration order fixes bar positions. A picture with filters gives filter 0, effect 1,
     * beauty 2, adjust 3, stickers 4, brush 5, text 6; currentType stays 3, so index 3 is
     * selected. A video gives cut 0, filter 1, effect 2, beauty 3, music 4, stickers 5, brush 6,
     * text 7; currentType becomes 4, so index 0 is selected.
     */
    fun setupDecorateTypes(fragment: FullScreenFragment, noFilter: Boolean, isPicture: Boolean) {
        if (!isPicture) {
            this.addDecorateType(this.getStringById(R.string.str_video_cut), null as View?, 4)
            this.currentType = 4
        }
        if (!noFilter) {
            this.addDecorateType(this.getStringById(R.string.str_normal_filter), this.filterPanel, 1)
            this.addDecorateType(this.getStringById(R.string.str_effect), effectManagerLayout, 0)
        }

        // The filter and effect controllers are created even when noFilter leaves their labels off
        // the bar.
        this.initFilterController(fragment)
        this.initEffectController()
        this.addDecorateType(this.getStringById(R.string.str_beauty_face), this.beautifyPanel, 2)
        this.initBeautifyController()
        if (!isPicture) {
            this.addDecorateType(this.getStringById(R.string.str_music), null as View?, 8)
        }

        if (isPicture) {
            this.addDecorateType(this.getStringById(R.string.str_adjust), this.editPanelLayout, 3)
        }

        this.addDecorateType(this.getStringById(R.string.str_stickers), null as View?, 5)
        this.addDecorateType(this.getStringById(R.string.str_brush), null as View?, 7)
        this.addDecorateType(this.getStringById(R.string.str_text), null as View?, 6)
        typeAdapter?.setPositionToType(positionToType)
        typeAdapter?.setDataList(typeNames)
        // Falls back to the first bar position when the current type was never registered.
        var defaultSelectIndex = if (typeToPosition[currentType] != null) typeToPosition[currentType] else 0
        typeAdapter?.selectPosition(defaultSelectIndex!!)
        // Turns on the default type's panel directly. This call itself does not notify
        // typeListener.
        applyCurrentType(true)
        FilterDataManager.getInstance().startInit()
    }

    fun getStringById(id: Int): String {
        return this.context.getString(id)
    }

    /**
     * The position is the running count, so calling order alone decides where a label sits on the
     * bar. Types with their own widgets pass a null view.
     */
    fun addDecorateType(typeName: String, view: View?, type: Int) {
        this.typeNames.add(typeName)
        view?.let { typeViews.add(it) }

        positionToType[typeCount] = type
        typeToPosition[type] = typeCount
        ++typeCount
    }

    private fun initFilterController(fragment: FullScreenFragment) {
        this.filterController = FilterPanelPresenter(this.filterPanel)
        // The filter, beauty and effect controllers all receive the same fixed ratio value 2.
        this.filterController?.show(fragment, VersionConfig.isNewVersion)
        this.filterController?.setCameraRatio(2)
        this.filterController?.registerListener()
    }

    /**
     * When selected, reports the open event, shows the panel and then applies the current mutex
     * flags from MutexStatusManager. When deselected, it only hides the panel.
     */
    private fun onFilterTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            val enterFrom = if (CaptureSettings.isUseNewPipeline()) "camera" else "import_album"
            FilterPageReport.reportClickFilterOption(enterFrom, false)
            this.filterController?.showPanel(false)

            filterController?.setDisplayFlags(MutexStatusManager.getType4Mutex(), MutexStatusManager.getSpecialMutex())
        } else {
            filterController?.hidePanel(false)
        }

    }

    private fun initBeautifyController() {
        this.beautifyController = BeautifyController(beautifyPanel, CaptureSettings.isUseNewPipeline())
        if (this.beautifyController != null) {
            beautifyController?.init(VersionConfig.isNewVersion)

            beautifyController?.setCameraRatio(2)
            beautifyController?.addDataListener()
        }
    }

    /**
     * Showing the beauty panel also resumes detection. onDestroy is where detection is stopped.
     */
    private fun onBeautifyTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            val enterFrom = if (CaptureSettings.isUseNewPipeline()) "camera" else "import_album"
            FilterPageReport.reportOpenOption(enterFrom, false)

            this.beautifyController?.show(false)
            this.beautifyController?.resumeDetection()

            beautifyController?.setDisplayFlags(MutexStatusManager.getType4Mutex(), MutexStatusManager.getSpecialMutex())
        } else {
            beautifyController?.hide(false)
        }

    }

    private fun initEffectController() {
        this.effectController = EffectManagerWrapper(this.effectManagerLayout)
        if (this.effectController != null) {
            effectController?.show(VersionConfig.isNewVersion, null, textBarCallback)
            effectController?.setLevelListener(faceModelListener)
            effectController?.setCameraRatio(2)
        }
    }

    /**
     * The show and hide calls pass different boolean arguments. The two analytics events are
     * reported only when the panel opens.
     */
    private fun onEffectTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            effectController?.showPanel(true)

            val params = HashMap<String, String>();
            params.put("enter_from", "import_album");
            EditorAnalytics.report("open_sticker_option", params);
            EditorAnalytics.report("click_effect_btn");
        } else {
            effectController?.hidePanel(false)
        }

    }

    /**
     * Deselecting uses makeInvisible, while the video seek toggle uses hide.
     */
    private fun onAdjustTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            editPanelLayout?.let { show(it) }
        } else {
            editPanelLayout?.let { makeInvisible(it) }
        }

    }

    /**
     * Order matters: the old type must be switched off while currentType still names it, before
     * the new code is assigned. For example, on a picture page, index 0 turns off adjust (3) and
     * turns on filter (1). Unknown indices fall back to adjust (3).
     */
    fun selectDecorateType(index: Int) {
        applyCurrentType(false)
        this.currentType = if (positionToType[index] != null) positionToType[index]!! else 3
        applyCurrentType(true)
        typeListener?.onDecorateTypeChanged(currentType)
    }

    /**
     * Each code routes to one toggle. Codes outside 0 to 8 do nothing.
     */
    fun applyCurrentType(isSelected: Boolean) {
        when (this.currentType) {
            0 -> {
                this.onEffectTypeToggled(isSelected)
            }
            1 -> {
                this.onFilterTypeToggled(isSelected)
            }
            2 -> {
                this.onBeautifyTypeToggled(isSelected)
            }
            3 -> {
                this.onAdjustTypeToggled(isSelected)
            }
            4 -> {
                this.onVideoSeekTypeToggled(isSelected)
            }
            5 -> {
                this.onEmojiTypeToggled(isSelected)
            }
            6 -> {
                this.onTextTypeToggled(isSelected)
            }
            7 -> {
                this.setCanvasEditable(isSelected)
            }
            8 -> {
                this.onMusicTypeToggled(isSelected)
            }
        }
    }

    /**
     * Fires the action for re-selected sticker, text or music types only. Every other type just
     * notifies typeListener, with no panel change.
     */
    private fun notifyTypeSelected(type: Int) {
        when (type) {
            5 -> {
                this.onEmojiTypeToggled(true)
            }
            6 -> {
                this.onTextTypeToggled(true)
            }
            8 -> {
                this.onMusicTypeToggled(true)
            }
        }
        this.typeListener?.onDecorateTypeChanged(type)
    }

    fun getImageEditing(): ImageEditing? {
        return this.editPanelLayout?.imageEditing
    }

    /**
     * For key code 4 the checks run in priority order: dismiss emoji editing, then the partly
     * shown beauty panel, then lock an open filter panel. Returning true consumes the event; any
     * other key, or no match, returns false.
     */
    fun handleKeyEvent(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == 4) {
            if (this.emojiLayout?.dismissIfEditing() == true) {
                return true
            }

            if (beautifyController?.isPanelPartShown() == true) {
                // The beauty panel is hidden only when its own back handling does not report
                // success, yet the event is consumed either way.
                if (beautifyController?.handleBackPressed() != true) {
                    beautifyController?.hide(true)
                }
                return true
            }

            if (filterController?.isPanelOpen() == true) {
                filterController?.setLocked(true)
                return true
            }
        }
        return false
    }

    private fun onVideoSeekTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            videoSeekLayout?.let { show(it) }
        } else {
            videoSeekLayout?.let { hide(it) }
        }

    }

    private fun onEmojiTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            emojiLayout?.toggleEmojiPanel()
        }

    }

    private fun onTextTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            this.textLayout?.restoreMode()
        }

    }

    /**
     * Brush mode shows the canvas layer and makes it touchable, and turns off touch on the text
     * layer so strokes reach the canvas. The action listener's cancelable flag follows the same
     * state.
     */
    private fun setCanvasEditable(isSelected: Boolean) {
        canvasLayout?.visibility = if (isSelected) View.VISIBLE else View.GONE
        this.actionListener?.setCancelable(isSelected)

        canvasView?.setTouchAble(isSelected)
        textLayout?.setTouchAble(!isSelected)
    }

    /**
     * Selecting music confirms through the action listener. Deselecting does nothing.
     */
    private fun onMusicTypeToggled(isSelected: Boolean) {
        if (isSelected) {
            this.actionListener?.onConfirm()
        }

    }

    fun setDecorateTypeListener(listener: DecorateTypeListener) {
        this.typeListener = listener
    }

    /**
     * The text and canvas views are detached only if both are attached, and re-added only if both
     * are detached; if just one is attached, neither block runs. When gone, both are inserted at
     * index 0, which leaves text at 0 and canvas at 1, drawn below the other children. Otherwise
     * they are appended, canvas first and text after it on top.
     */
    override fun onVisibilityChanged(isGone: Boolean) {
        toolPanel?.visibility = if (isGone) View.GONE else View.VISIBLE
        if (this.textLayout?.parent != null && canvasView?.parent != null) {
            widgetLayout?.removeView(this.textLayout)
            widgetLayout?.removeView(this.canvasView)
        }

        if (textLayout?.parent == null && canvasView?.parent == null) {
            if (isGone) {
                widgetLayout?.addView(this.canvasView, 0)
                widgetLayout?.addView(this.textLayout, 0)
            } else {
                widgetLayout?.addView(this.canvasView)
                widgetLayout?.addView(this.textLayout)
            }
        }

        postEditStateEvent(isGone)
    }

    /**
     * While enabled, emoji and canvas touch are turned off and the tool panel is gone. When
     * disabled, canvas touch comes back only if the brush layer is visible.
     */
    override fun onEnableChanged(isEnable: Boolean) {
        emojiLayout?.setEmojiTouchAble(!isEnable)

        if (isEnable) {
            canvasView?.setTouchAble(false)
        } else if (!isEnable && canvasLayout?.visibility == View.VISIBLE) {
            canvasView?.setTouchAble(true)
        }

        toolPanel?.visibility = if (isEnable) View.GONE else View.VISIBLE
        postEditStateEvent(isEnable)

    }

    /**
     * Returns null when nothing has been edited or the widget layer is missing. Otherwise it draws
     * the widget layer into an ARGB_8888 bitmap of its current size. The layer must already have a
     * non-zero size, since createBitmap rejects zero dimensions.
     */
    fun getExtraContentBitmap(): Bitmap? {
        if (!hasEditingContent()) {
            return null
        }

        if (widgetLayout != null) {
            val bitmap = Bitmap.createBitmap(widgetLayout!!.width, widgetLayout!!.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawFilter = PaintFlagsDrawFilter(0, 3)
            widgetLayout!!.draw(canvas)
            return bitmap
        } else {
            return null
        }
    }

    /**
     * Returns true if text, emoji, brush strokes, adjust edits or a changed video duration is
     * present. A missing widget counts as false.
     */
    fun hasEditingContent(): Boolean {
        // every source is queried before combining the results
        val hasText = textLayout?.isTextVisible() ?: false
        val hasEmoji = emojiLayout?.hasEmoji() ?: false
        val hasStrokes = canvasView?.hasStrokes() ?: false
        val isEdited = editPanelLayout?.isEdit ?: false
        val isSeekEdited = this.isVideoSeekEditing()
        return hasText || hasEmoji || hasStrokes || isEdited || isSeekEdited
    }

    fun isTextEditing(): Boolean {
        return textLayout?.isTextVisible() ?: false
    }


    /**
     * Emoji ids are converted to strings in list order. The result is empty when the emoji layout
     * or its list is null.
     */
    fun getEmojiList(): List<String> {
        val emojiIds = ArrayList<String>()
        if (this.emojiLayout != null) {
            val listEmoji = this.emojiLayout?.listEmoji
            if (listEmoji != null) {
                for (emoji: EmojiItem in listEmoji) {
                    emojiIds.add(emoji.emojiId.toString())
                }
            }
        }

        return emojiIds
    }

    fun isCanvasEditing(): Boolean {
        return canvasView?.hasStrokes() ?: false
    }

    fun isVideoSeekEditing(): Boolean {
        return videoSeekLayout?.isDurationChanged() ?: false
    }

    /**
     * Posts through the shared EventBus, so subscribers anywhere receive each change in edit
     * state.
     */
    fun postEditStateEvent(isEditing: Boolean) {
        EventBus.getInstance().post(EditingEvent(isEditing))
    }

    fun onDestroy() {
        beautifyPanel?.unregisterEventListener()
        beautifyPanel?.stopDetection()
        // bodyDetected is a static flag on BeautifyPanel, so resetting it affects state shared
        // beyond this instance.
        BeautifyPanel.bodyDetected = false
    }


    fun getDecorateEditTextValue(): String? {
        return textLayout?.decorateEditTextValue
    }


    /**
     * Receives the type code, not the bar position.
     */
    interface DecorateTypeListener {
        fun onDecorateTypeChanged(type: Int)
    }

    /**
     * Finds the bar position by label text. If the effect label was never registered, indexOf
     * gives -1, positionToType has no entry for it, and selectDecorateType falls back to adjust
     * (3).
     */
    fun showEffectType() {
        typeRecyclerView?.visibility = View.VISIBLE
        backgroundLayout?.visibility = View.VISIBLE

        typeAdapter?.getSelectListener()?.onSelect(typeNames.indexOf(getStringById(R.string.str_effect)), false)
    }

    companion object
}
