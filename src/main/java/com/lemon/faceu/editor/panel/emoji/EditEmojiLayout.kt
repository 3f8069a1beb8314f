/*
 * Keeps the emoji stickers placed on the picture as EmojiItem children, and opens or closes a
 * lazily created EmojiPasterPanel inside the bound parent layout. toggleEmojiPanel is the single
 * switch, and its outcome depends on whether a sticker is selected (selectedIndex) and whether the
 * panel is open (isEditing). The panel reports back through PasterCallback to add a sticker,
 * replace the selected one's bitmap, delete it, or close. Several sticker touch callbacks also
 * toggle. The panel is attached to the layout given to bindPanel, and each new sticker takes its
 * margin and height from setUpParams, so both should run first.
 */
package com.lemon.faceu.editor.panel.emoji

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Picture
import android.support.v4.app.FragmentManager
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import com.lemon.faceu.common.database.EmojiRecord
import com.lemon.faceu.editor.R
import com.lemon.faceu.editor.panel.PanelVisibilityListener
import com.lemon.faceu.editor.panel.emoji.gallery.EmojiPasterPanel
import com.lemon.faceu.editor.panel.emoji.gallery.EmojiPasterPanel.PasterCallback
import com.lemon.faceu.editor.panel.text.EmojiItem
import com.lemon.faceu.editor.panel.text.EmojiItem.StickerDownMoveListener
import com.lemon.faceu.editor.panel.text.EmojiItem.StickerTouchMoveListener
import com.lemon.faceu.editor.panel.text.TouchImageView.TouchEventListener
import com.lemon.ltui.visibility.makeInvisible
import com.lemon.ltui.visibility.show

/**
 * Holds the emoji stickers placed on the picture and toggles the emoji picker panel.
 */
class EditEmojiLayout : RelativeLayout, PasterCallback {
    private lateinit var fragmentManager: FragmentManager
    /**
     * Copied from setUpParams and passed to each EmojiItem when it is created; stickers made
     * earlier keep the old values.
     */
    private var panelHeight: Int = 0
    private var topMargin: Int = 0
    private var parentLayout: RelativeLayout? = null
    private var emojiPanel: EmojiPasterPanel? = null
    private lateinit var showAnimation: Animation
    private lateinit var hideAnimation: Animation
    private var panelCallback: PanelVisibilityListener? = null
    /**
     * Time in milliseconds of the last accepted toggle, read by isToggleThrottled.
     */
    private var lastToggleTime: Long = 0

    /**
     * Marker for no selected sticker; it equals the initial selectedIndex.
     */
    private var noneIndex = -1

    /**
     * True while the picker panel is shown; toggleEmojiPanel uses it to choose between opening and
     * closing.
     */
    private var isEditing = false
    var listEmoji: ArrayList<EmojiItem> = ArrayList()
    /**
     * Index into listEmoji of the sticker being edited, or noneIndex. A new sticker and a
     * re-selected one are both moved to the end, so when it is set it points at the last entry.
     */
    private var selectedIndex = -1
    /**
     * One instance of each listener is shared by all stickers, which identify themselves by their
     * list index.
     */
    private var touchClickListener: TouchEventListener = EmojiTouchClickListener()
    private var touchMoveListener: StickerTouchMoveListener = EmojiTouchMoveListener()
    private var downMoveListener: StickerDownMoveListener = EmojiDownMoveListener()

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle) {
        init()
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {}

    constructor(ctx: Context) : super(ctx) {}

    fun init() {
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_gallery_show)
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_gallery_hide)
    }

    fun bindPanel(fragmentManager: FragmentManager,
                  rlEmoji: RelativeLayout,
                  lsn: PanelVisibilityListener) {
        this.fragmentManager = fragmentManager
        parentLayout = rlEmoji
        this.panelCallback = lsn
    }

    fun setUpParams(params: RelativeLayout.LayoutParams) {
        topMargin = params.topMargin
        panelHeight = params.height
    }

    fun setEmojiTouchAble(able: Boolean) {
        for (item in listEmoji) {
            item.setTouchAble(able)
        }
    }

    /**
     * All stickers stop taking touches while the panel is open. The panel is created once and
     * afterwards only shown or hidden. It opens in replace mode when a sticker is selected and in
     * new-sticker mode otherwise, so selectedIndex must be set before this runs.
     */
    private fun showEmojiPanel() {
        isEditing = true
        this.setEmojiTouchAble(false)
        if (emojiPanel == null) {
            emojiPanel = EmojiPasterPanel(context)
            parentLayout?.addView(emojiPanel,
                    RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        }

        emojiPanel?.setPasterCb(this)
        emojiPanel?.let { show(it) }
        if (selectedIndex == -1) {
            emojiPanel?.prepareForNewPaster()
        } else {
            emojiPanel?.prepareForReplacePaster()
        }
        emojiPanel?.setIfShowed(true)
        panelCallback?.onVisibilityChanged(true)
    }

    /**
     * If the panel was never created, neither it nor the listener is touched, but stickers get
     * touch back either way.
     */
    private fun hideEmojiPanel() {
        isEditing = false
        this.setEmojiTouchAble(true)
        if (emojiPanel != null) {
            makeInvisible(emojiPanel!!)
            emojiPanel?.setIfShowed(false)
            emojiPanel?.resetPasterState()
            panelCallback?.onVisibilityChanged(false)
        }
    }

    /**
     * Writes each sticker's position back into it after the list order changes and reattaches the
     * click listener, so later callbacks index the right entry.
     */
    fun refreshListIndices() {
        val emojiSize = listEmoji.size
        for (i in 0 until emojiSize) {
            listEmoji[i].setListIndex(i)
            listEmoji[i].setTouchOnClk(touchClickListener)
        }
    }

    /**
     * Four cases. With no selection, the panel simply flips. With a selection and the panel open,
     * the sticker leaves edit mode, its controls hide, the panel closes and the selection clears.
     * With a selection and the panel closed, the panel opens for replacing and only the selected
     * sticker gets touch back, which must come after showEmojiPanel disabled all of them. Passing
     * false skips the 300 ms check.
     */
    fun toggleEmojiPanel(avoidDuplicate: Boolean = true) {
        if (avoidDuplicate && isToggleThrottled()) {
            return
        }

        // Stamped here as well, so even an unchecked toggle starts a new 300 ms window.
        lastToggleTime = System.currentTimeMillis()

        if (selectedIndex == noneIndex) {
            if (isEditing) {
                this.hideEmojiPanel()
            } else {
                this.showEmojiPanel()
            }
        } else {
            if (isEditing) {
                listEmoji[selectedIndex].setEditing(false)
                listEmoji[selectedIndex].hideControls()
                this.hideEmojiPanel()
                selectedIndex = noneIndex
            } else {
                this.showEmojiPanel()
                listEmoji[selectedIndex].setTouchAble(true)
            }
        }
    }

    override fun onPasterSelected(emojiInfo: EmojiRecord, bitmap: Bitmap, index: Int) {
        addEmojiView(emojiInfo, bitmap, null, index)
    }

    fun requestPanelToggle() {
        this.toggleEmojiPanel()
    }

    /**
     * With nothing selected, a full-size sticker is created, wired to the three listeners,
     * appended and made the selection; otherwise the selected sticker gets the new bitmap and
     * setFirstLocation again. An index of 0 then toggles, which closes an open panel and clears
     * the selection.
     */
    private fun addEmojiView(emojiInfo: EmojiRecord, bitmap: Bitmap?, picture: Picture?, index: Int) {
        if (selectedIndex == noneIndex) {
            val emojiItem = EmojiItem(this.context, topMargin, panelHeight)
            emojiItem.layoutParams = android.view.ViewGroup.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT)

            bitmap?.let { emojiItem.setBitmap(it) }
            picture?.let { emojiItem.setPicture(it) }

            emojiItem.setEmojiId(emojiInfo.id)

            emojiItem.setFirstLocation(bitmap)

            emojiItem.setEditing(true)
            emojiItem.setTouchAble(true)
            emojiItem.setTouchOnClk(touchClickListener)
            emojiItem.setTouchMoveLsn(touchMoveListener)
            emojiItem.setDownMoveLsn(downMoveListener)
            listEmoji.add(emojiItem)
            addView(emojiItem)
            selectedIndex = listEmoji.size - 1
            emojiItem.setListIndex(selectedIndex)
        } else {
            listEmoji[selectedIndex].setEditing(true)
            listEmoji[selectedIndex].setBitmap(bitmap)
            listEmoji[selectedIndex].setFirstLocation(bitmap)
        }

        if (index == 0) {
            this.toggleEmojiPanel()
        }
    }

    /**
     * The selected sticker is moved to the end when it is added or re-selected, so removing the
     * view at selectedIndex and the last list entry drops the same sticker. Clearing the selection
     * first makes the toggle take the no-selection path.
     */
    override fun onPasterDeleted() {
        if (selectedIndex != noneIndex) {
            this.removeView(listEmoji[selectedIndex])
            listEmoji.removeAt(listEmoji.lastIndex)
        }

        selectedIndex = noneIndex
        this.toggleEmojiPanel()
    }

    override fun onPanelClosed() {
        this.toggleEmojiPanel()
    }

    /**
     * Returns true whenever the panel was open, even if the throttle then drops the toggle.
     */
    fun dismissIfEditing(): Boolean {
        if (isEditing) {
            toggleEmojiPanel()
            return true
        }

        return false
    }

    fun hasEmoji(): Boolean {
        return listEmoji.size > 0
    }

    // Ignores toggles that come less than 300 ms after the previous one.
    fun isToggleThrottled(): Boolean {
        // A check that passes also stamps the time, so a caller that checks and then toggles must
        // pass avoidDuplicate = false. Example: with a check accepted at 1000 ms, one at 1200 ms
        // is rejected without moving the stamp, and one at 1350 ms passes.
        if (System.currentTimeMillis() - lastToggleTime < 300) {
            return true
        }

        lastToggleTime = System.currentTimeMillis()

        return false
    }

    inner class EmojiDownMoveListener : EmojiItem.StickerDownMoveListener {
        override fun onDownMove() {
            requestPanelToggle()
        }

        /**
         * An index of -1 toggles the panel; any real index hides that sticker's controls and drops
         * the selection without touching the panel.
         */
        override fun onDownMoveIndex(index: Int) {
            if (index != -1) {
                listEmoji[index].hideControls()
                selectedIndex = noneIndex
            } else {
                toggleEmojiPanel()
            }
        }

    }

    inner class EmojiTouchClickListener : TouchEventListener {
        override fun onImageClick() {
        }

        override fun onStateChanged(index: Int) {
            val item = listEmoji[index]
            if (isToggleThrottled()) {
                return
            }

            // The tapped sticker moves to the end of the list and is re-added as the last child,
            // so it draws above the others; indices are then renumbered and it becomes the
            // selection in edit mode.
            listEmoji.removeAt(index)
            listEmoji.add(item)
            removeView(item)
            addView(item)
            refreshListIndices()
            selectedIndex = listEmoji.lastIndex
            item.setEditing(true)
            item.showControls()
            item.setTouchAble(true)
            // The throttle check above already stamped the time, so a checked toggle here would be
            // rejected.
            toggleEmojiPanel(false)
        }
    }

    inner class EmojiTouchMoveListener : EmojiItem.StickerTouchMoveListener {
        /**
         * Clearing the selection first makes the toggle take the no-selection path, which flips
         * the panel according to isEditing.
         */
        override fun onStickerMoved() {
            // 移动emoji时隐藏emoji面板
            selectedIndex = noneIndex
            this@EditEmojiLayout.toggleEmojiPanel()
        }
    }
}
