/*
 * Runs a text-overlay editor with three states held in `mode`. State 0 is a bar with an inline
 * EditText above the soft keyboard, state 1 is a draggable text sticker bitmap or the
 * TextInputFragment, and state 2 shows nothing. The host must call `setup` and `applyLayoutParams`
 * first, because they supply the root layout, fragment manager and margins that the position
 * formulas use. `toggleEditMode`, `restoreMode`, the editor action, back key and touch handlers
 * drive the transitions, and the fragment reports back through `onTextConfirmed`. The keyboard
 * height is persisted under key 20003 and the keyboard-or-fragment entry flag under key 20002.
 */
package com.lemon.faceu.editor.panel.text

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.util.TextLengthUtils
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.editor.R
import com.lemon.faceu.editor.panel.PanelVisibilityListener
import com.lemon.faceu.sdk.utils.Logger2
import com.lemon.faceu.uimodule.view.EffectsButton
import com.lemon.ltcommon.extension.roundToPixelInt
import com.lemon.ltui.visibility.makeInvisible
import com.lemon.ltui.visibility.moveHide
import com.lemon.ltui.visibility.moveShow
import com.lm.components.utils.DimenUtils
import com.lm.components.utils.KeyboardUtils
import com.lm.components.utils.RateLimiter

/**
 * 文字编辑视图：在键盘输入框、文字贴纸拖动视图与文字输入Fragment之间切换。
 */
class EditTextLayout @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(ctx, attrs, defStyle), TextInputFragment.TextInputListener {

    /**
     * BUTTON_SIZE is the bar height and is subtracted in each vertical position formula, so
     * changing it shifts where the bar lands above the keyboard and where it is clamped.
     */
    companion object {
        private const val TAG = "EditTextLayout"

        /** 文字输入最大长度 */
        private const val MAX_TEXT_COUNT = 34

        /** 文字编辑条高度 */
        private val BUTTON_SIZE = 40.roundToPixelInt().toInt()
    }

    // ── 对外回调 ────────────────────────────

    /** 文字输入Fragment显示/移除时回调 */
    interface TextFragmentListener {
        /**
         * Called with true just before the fragment replace transaction and with false before the
         * remove transaction. Neither call happens when no fragment manager was given to setup.
         */
        fun onTextFragmentToggle(visible: Boolean)
    }

    /** 编辑内容变化前回调 */
    interface EditContentListener {
        /**
         * Fired at the start of nearly every transition, before any view or field changes.
         */
        fun onEditContentRequest()
    }

    private var textFragmentListener: TextFragmentListener? = null
    private var editContentListener: EditContentListener? = null

    // ── 布局容器 ────────────────────────────────

    /** 可拖动的文字编辑条 */
    private lateinit var moveLayout: MoveRelativeLayout

    /** 文字输入框 */
    private lateinit var editText: KeyDownEditText

    /** 输入完成后显示的文本 */
    private lateinit var decorateText: TextView

    /** 文字贴纸视图 */
    private lateinit var touchView: TextTouchView

    /** 文字编辑入口按钮 */
    private lateinit var effectsButton: EffectsButton

    // ── 状态 ────────────────────────────────

    private var firstTime = true

    /**
     * Non-null from showTextFragment until removeTextFragment. While it is set, further
     * showTextFragment calls return without adding a second fragment.
     */
    private var textFragment: TextInputFragment? = null

    /**
     * Starting text handed to TextInputFragment. It is copied from the EditText or the decorated
     * text before the fragment opens, and overwritten with the fragment's result.
     */
    private var textContent: String = ""
    /**
     * Colour used to draw the sticker bitmap; it is updated from the fragment result and by
     * createTextBitmap.
     */
    private var textColor: Int = Color.WHITE

    /** 键盘弹起时编辑条的纵向位置 */
    private var moveTopY: Int = 0

    /** 键盘收起后编辑条的纵向位置 */
    private var targetY: Int = 0

    /**
     * Its visible display frame is measured to detect the keyboard. While it is null, the layout
     * listener is never attached.
     */
    private var rootLayout: RelativeLayout? = null

    /**
     * Top margin from applyLayoutParams. It is subtracted when computing moveTopY and added to the
     * sticker y sent to the fragment.
     */
    private var textTopMargin = 0

    /**
     * Height of the text area; it sets targetY and the drag limits of the bar and the sticker.
     */
    private var textHeight = 0

    private var panelListener: PanelVisibilityListener? = null

    // ── 键盘监听 ────────────────────────

    private var globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    /**
     * Zero means not yet measured. It is loaded from key 20003 in init and rewritten whenever the
     * layout listener sees the keyboard.
     */
    private var keyboardHeight = 0

    /**
     * Per-frame translation delta applied to the sticker, not the total distance.
     */
    private var moveDistanceX = 0f

    private var moveDistanceY = 0f

    /** 上一帧的动画进度 */
    private var animProgress = 0f

    /** 动画播放期间为true */
    private var animating = false

    /** 编辑条是否已按键盘高度定位 */
    private var keyboardAdjusted = false

    /** 0=键盘输入 1=文字贴纸/文字输入Fragment 2=未编辑 */
    private var mode: Int = 2

    /** 0=正在键盘输入 1=其他 */
    private var lastMode: Int = -1

    /**
     * When true, updateButtonState never shows the effects button; the value is also passed to the
     * fragment.
     */
    private var mainPage = false

    private var fragmentShowing = false

    /**
     * Copy of the flag under key 20002. In toggleEditMode, 0 opens the fragment and 1 opens the
     * inline keyboard bar.
     */
    private var savedEditState: Int = 0

    private var pageType = 0

    // ── 输入监听 ────────────────────────────

    private val keyDownListener = object : KeyDownEditText.KeyDownListener {
        // The back key confirms inline input the same way a tap outside the bar does.
        override fun onBackKeyDown() {
            confirmEditText()
        }

        override fun onBackKeyUp() {
        }
    }

    // 完成键/回车键确认输入
    private val editorActionListener = object : TextView.OnEditorActionListener {
        // Consumes only the Done action or an Enter key-down by returning true. Any other action
        // returns false so the EditText handles it.
        override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
            if (actionId == EditorInfo.IME_ACTION_DONE ||
                    (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.action == KeyEvent.ACTION_DOWN)) {

                notifyEditContent()

                KeyboardUtils.hideKeyboard(context as? android.app.Activity, editText)
                // Non-empty text turns the bar into decorated text and slides it back to targetY.
                // Empty text hides the bar and returns to state 2.
                if (!TextUtils.isEmpty(editText.text.toString())) {
                    decorateText.text = editText.text.toString()
                    decorateText.moveShow()
                    editText.makeInvisible()
                    animateMoveUp()

                    mode = 0
                    KVSysConfigStorage.getInstance().setInt(20002, 1)
                } else {
                    moveLayout.makeInvisible()
                    mode = 2
                    fragmentShowing = false
                }
                // Passing false sets lastMode to 1, so later taps and back presses no longer call
                // confirmEditText.
                updateButtonState(false)
                return true
            }
            return false
        }
    }

    private val touchListener = object : TouchImageView.TouchEventListener {
        // Any sticker state change opens the fragment at the sticker's position; a plain click
        // only notifies the EditContentListener.
        override fun onStateChanged(nextState: Int) {
            openTextFragment()
        }

        override fun onImageClick() {
            notifyEditContent()
        }
    }

    init {
        init()
    }

    fun setTextFragmentLsn(lsn: TextFragmentListener) {
        textFragmentListener = lsn
    }

    fun setEditContentLsn(lsn: EditContentListener) {
        editContentListener = lsn
    }

    fun init() {
        // The views must be looked up here before applyLayoutParams or any toggle runs, because
        // they are lateinit.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_edit_text, this)

        moveLayout = rootView.findViewById(R.id.rl_edit_text_move)
        editText = rootView.findViewById(R.id.et_edit_text_move)
        editText.setKeyDownLsn(keyDownListener)

        // 限制输入长度
        val watcher: TextWatcher = TextLengthUtils.limitChineseLength(editText, MAX_TEXT_COUNT)
        editText.addTextChangedListener(watcher)

        decorateText = rootView.findViewById(R.id.tv_edit_text_move)
        touchView = rootView.findViewById(R.id.iv_edit_text_text)
        effectsButton = rootView.findViewById(R.id.btn_edit_text_text)

        moveLayout.setOnEditContent(object : MoveRelativeLayout.OnEditContentListener {
            override fun onEditContent() {
                showEditMode()
            }
        })

        // Restores the entry flag and the keyboard height saved by earlier sessions. A stored
        // height lets applyLayoutParams place the bar without waiting for the keyboard.
        savedEditState = KVSysConfigStorage.getInstance().getInt(20002, 0)
        keyboardHeight = KVSysConfigStorage.getInstance().getInt(20003, 0)

        editText.setOnEditorActionListener(editorActionListener)

        effectsButton.setOnClickEffectButtonListener(object : EffectsButton.ClickEffectListener {
            override fun onEffectClick() {
                toggleEditMode()
            }
        })

        // 键盘弹起后记录键盘高度，并把编辑条移到键盘上方
        globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootLayout?.getWindowVisibleDisplayFrame(r)
            val screenHeight = ViewUtils.getScreenHeight()
            // Example: screen 1920 and a visible frame of 1100 give a difference of 820.
            val heightDifference = screenHeight - (r.bottom - r.top)

            // Only a difference above a quarter of the screen counts as a keyboard. Example: 820 >
            // 480 passes, while a 100-pixel system bar does not.
            if (heightDifference > screenHeight / 4) {
                val rlRootCache = rootLayout
                if (rlRootCache != null) {
                    val vto = rlRootCache.viewTreeObserver
                    // The listener removes itself, so the height is measured once per attachment.
                    vto?.removeGlobalOnLayoutListener(globalLayoutListener)
                }

                keyboardHeight = heightDifference

                // Example: screen 1920, keyboard 800, BUTTON_SIZE 120 and textTopMargin 100 give
                // 1920-800-120-100 = 900.
                moveTopY = ViewUtils.getScreenHeight() - keyboardHeight - BUTTON_SIZE - textTopMargin
                val clK = moveLayout
                val params = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(40f))
                params.setMargins(0, moveTopY, 0, 0)
                clK.setYLocation(moveTopY)
                clK.layoutParams = params
                clK.invalidate()

                keyboardAdjusted = true
                KVSysConfigStorage.getInstance().setInt(20003, heightDifference)
                val activity = ViewUtils.getActivity(context)
                // Once the bar is positioned by hand, the window stops resizing for the keyboard
                // so the layout no longer shifts.
                activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }
        }
    }

    /**
     * Must run before toggleEditMode. Without rlRoot the keyboard is never measured, and without
     * fragmentManager the fragment is never shown.
     */
    fun setup(
        rlRoot: RelativeLayout,
        fragmentManager: FragmentManager,
        pageType: Int,
        panelListener: PanelVisibilityListener?
    ) {
        this.rootLayout = rlRoot
        this.fragmentManager = fragmentManager
        this.pageType = pageType
        this.panelListener = panelListener
    }

    /**
     * Example: textHeight 1000 and BUTTON_SIZE 120 give targetY = 618 - 60 = 558, where the bar
     * rests when the keyboard is closed.
     */
    fun applyLayoutParams(params: RelativeLayout.LayoutParams, mainPage: Boolean = false) {
        this.mainPage = mainPage

        textTopMargin = params.topMargin
        textHeight = params.height

        targetY = (textHeight * 0.618f - BUTTON_SIZE / 2).toInt()

        touchView.setUpLayoutHeight(textHeight)
        touchView.setTouchOnClk(touchListener)
        moveLayout.setParentHeight(textHeight)

        if (keyboardHeight != 0) {
            // 已知键盘高度时直接定位编辑条
            moveTopY = ViewUtils.getScreenHeight() - keyboardHeight - BUTTON_SIZE - textTopMargin
            val clK = moveLayout
            val params1 = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, BUTTON_SIZE)
            params1.setMargins(0, moveTopY, 0, 0)
            clK.setYLocation(moveTopY)
            clK.layoutParams = params1
            clK.invalidate()

            // Marks the bar as already placed, so onTextConfirmed does not reposition it again.
            keyboardAdjusted = true
            val activity = ViewUtils.getActivity(context)
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    /**
     * Advances the state machine. In state 2 it enters the fragment or the keyboard bar, depending
     * on flag 20002. In state 0 it opens the fragment or turns the decorated text into a sticker.
     * In state 1 it turns the sticker back into the bar.
     */
    fun toggleEditMode() {
        notifyEditContent()
        moveLayout.setTouchAble(true)

        if (mode == 2) {
            // Reread from storage because the stored flag changes with every transition.
            savedEditState = KVSysConfigStorage.getInstance().getInt(20002, 0)
            if (savedEditState == 0) {
                showTextFragment(0f, 0f, false)
                KVSysConfigStorage.getInstance().setInt(20002, 0)
                mode = 1
                updateButtonState(true)
            } else {
                moveLayout.moveShow()
                editText.moveShow()
                decorateText.moveHide()
                KVSysConfigStorage.getInstance().setInt(20002, 1)

                mode = 0
                updateButtonState(true)

                val activity = ViewUtils.getActivity(context)
                if (keyboardHeight == 0) {
                    // 键盘高度未知时先监听布局变化
                    activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

                    // Attached only while the height is unknown; the listener detaches itself
                    // after its first detection.
                    rootLayout?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
                }
                KeyboardUtils.showKeyboard(editText)
            }
        } else if (mode == 0) {
            moveLayout.makeInvisible()
            // lastMode 0 means the EditText is being typed in, so its text goes to the fragment.
            // lastMode 1 means decorated text is showing, so that text is converted into a
            // sticker.
            if (lastMode == 0) {
                textContent = editText.text.toString()
                showTextFragment(0f, 0f, false)
                KVSysConfigStorage.getInstance().setInt(20002, 0)
                mode = 1
                updateButtonState(true)
            } else if (lastMode == 1) {
                textContent = decorateText.text.toString()
                // The bitmap is built from the decorated text in the current textColor; it is null
                // when the text is empty.
                val textBmp = createTextBitmap(textContent, textColor)

                touchView.moveShow()

                touchView.setBitmap(textBmp)
                // Clearing firstTime keeps onTextConfirmed from resetting this sticker to its
                // default position.
                firstTime = false
                touchView.setLocation(moveLayout.y)
                touchView.setTouchAble(true)
                moveLayout.makeInvisible()

                KVSysConfigStorage.getInstance().setInt(20002, 0)

                mode = 1
                updateButtonState(false)
            }
        } else if (mode == 1) {
            if (lastMode == 1) {
                touchView.setVisibility(View.GONE)

                moveLayout.moveShow()

                // 编辑条移到文字贴纸的位置
                val params = Rect(0, 0, moveLayout.width, moveLayout.height)
                val layP = RelativeLayout.LayoutParams(params.width(), params.height())
                var moveY = 0
                moveY = touchView.getLeftPoint()?.y?.toInt() ?: 0
                // Keeps the bar inside the layout. Example: a height of 1500 with BUTTON_SIZE 120
                // caps y at 1380, and the next line also raises negatives to 0.
                if (moveY >= height - BUTTON_SIZE) {
                    moveY = height - BUTTON_SIZE
                }

                layP.setMargins(0, Math.max(0, Math.min(height - BUTTON_SIZE, moveY)), 0, 0)
                moveY = touchView.getLeftPoint()?.y?.toInt() ?: 0

                moveLayout.setYLocation(moveY)
                moveLayout.layoutParams = layP

                decorateText.text = textContent
                editText.makeInvisible()
                decorateText.moveShow()
                KVSysConfigStorage.getInstance().setInt(20002, 1)

                mode = 0
                updateButtonState(false)
            }
        }
    }

    /**
     * Re-enters the current state: state 0 reopens the keyboard bar, state 1 reopens the fragment,
     * and state 2 starts editing through toggleEditMode.
     */
    fun restoreMode() {
        notifyEditContent()

        when (mode) {
            0 -> showEditMode()
            1 -> openTextFragment()
            2 -> toggleEditMode()
        }
    }

    /** 从文字贴纸进入文字输入Fragment */
    private fun openTextFragment() {
        notifyEditContent()

        touchView.setVisibility(View.GONE)

        // A missing left point yields (0,0), which showTextFragment forwards as "no location" for
        // y.
        val locY = touchView.getLeftPoint()?.y ?: 0f
        val locX = touchView.getLeftPoint()?.x ?: 0f
        showTextFragment(locX, locY, true)

        KVSysConfigStorage.getInstance().setInt(20002, 0)
        mode = 1
        updateButtonState(true)
    }

    /** 从显示文本回到键盘输入 */
    private fun showEditMode() {
        notifyEditContent()

        animateMoveDown()

        val decorateText = decorateText.text.toString()
        editText.apply {
            setText(decorateText)
            // Moves the cursor to the end of the restored text.
            setSelection(editText.text.toString().length)
            moveShow()
        }
        this@EditTextLayout.decorateText.makeInvisible()

        KVSysConfigStorage.getInstance().setInt(20002, 1)

        mode = 0
        updateButtonState(true)
    }

    /** 编辑条从当前位置移到键盘上方，结束后弹出键盘 */
    private fun animateMoveDown() {
        notifyEditContent()
        // While animating is true, confirmEditText ignores calls, so a tap cannot interrupt the
        // slide.
        animating = true

        // The current y becomes targetY, so the later animateMoveUp returns the bar to where the
        // user left it.
        targetY = moveLayout.y.toInt()

        moveLayout.setTouchAble(false)
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.setTarget(moveLayout)

        valueAnimator.addUpdateListener { animation ->
            moveLayout.apply {
                val layP = layoutParams as RelativeLayout.LayoutParams
                // Linear interpolation; example: targetY 558, moveTopY 900 and progress 0.5 give
                // 729.
                val moveY = (targetY + (animation.animatedValue as Float) * (moveTopY - targetY)).toInt()
                layP.setMargins(0, moveY, 0, 0)
                layoutParams = layP
            }
        }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animating = false
                fragmentShowing = true
                moveLayout.setTouchAble(true)
                // The keyboard opens only after the bar reaches moveTopY.
                KeyboardUtils.showKeyboard(editText)
            }
        })

        valueAnimator.duration = 300
        valueAnimator.start()
    }

    /** 收起键盘，编辑条从键盘上方移回 */
    private fun animateMoveUp() {
        notifyEditContent()
        animating = true
        KeyboardUtils.hideKeyboard(context as? android.app.Activity, editText)
        moveLayout.setTouchAble(false)
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)

        valueAnimator.setTarget(moveLayout)

        valueAnimator.addUpdateListener { animation ->
            moveLayout.apply {
                val layP = layoutParams as RelativeLayout.LayoutParams
                // Mirror of animateMoveDown; example: moveTopY 900, targetY 558 and progress 0.25
                // give 814.
                val moveY = (moveTopY - (animation.animatedValue as Float) * (moveTopY - targetY)).toInt()
                layP.setMargins(0, moveY, 0, 0)
                layoutParams = layP
                setYLocation(targetY)
            }
        }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // Skips the state reset if the view has no context when the animation ends.
                if (context == null) return
                animating = false
                fragmentShowing = false
                moveLayout.setTouchAble(true)
            }
        })

        valueAnimator.duration = 300
        valueAnimator.start()
    }

    /** 确认键盘输入的文字 */
    fun confirmEditText() {
        // Ignores calls during an animation or within 500 ms of the previous one, so a back press
        // and a tap arriving together confirm only once.
        if (animating || RateLimiter.isRateLimited(500L)) return

        // Acts only while typing; in other states the call does nothing.
        if (lastMode == 0) {
            if (TextUtils.isEmpty(editText.text.toString())) {
                moveLayout.makeInvisible()
                mode = 2
                updateButtonState(false)
            } else {
                // The slide starts before the views swap, and it hides the keyboard itself.
                animateMoveUp()

                decorateText.text = editText.text.toString()
                decorateText.moveShow()
                editText.makeInvisible()
                KVSysConfigStorage.getInstance().setInt(20002, 1)

                mode = 0
                updateButtonState(false)
            }
            KeyboardUtils.hideKeyboard(context as? android.app.Activity, editText)
            fragmentShowing = false
        }
    }

    /** 输入时点击空白处确认输入 */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // While typing, any touch-down on this layout outside the child views confirms the input
        // and consumes the event.
        if (lastMode == 0) {
            if (event?.action == MotionEvent.ACTION_DOWN) {
                confirmEditText()
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    override fun onDetachedFromWindow() {
        // Detaches the keyboard listener so the root's observer does not keep calling this view
        // after removal.
        rootLayout?.viewTreeObserver?.removeGlobalOnLayoutListener(globalLayoutListener)
        super.onDetachedFromWindow()
    }

    /**
     * Returns the text shown on the bar when it is visible; otherwise returns the last text given
     * to or received from the fragment.
     */
    val decorateEditTextValue: String?
        get() = if (decorateText.visibility == View.VISIBLE) {
            decorateText.text.toString()
        } else {
            textContent
        }

    fun setTouchAble(touchAble: Boolean) {
        touchView.setTouchAble(touchAble)
        moveLayout.setTouchAble(touchAble)
    }

    /**
     * True if either the bar or the sticker is visible, whichever state produced it.
     */
    fun isTextVisible(): Boolean {
        val moveLayVisible = moveLayout.visibility == View.VISIBLE
        val touchVisible = touchView.visibility == View.VISIBLE

        return moveLayVisible || touchVisible
    }

    /**
     * True only while the inline EditText is being typed in.
     */
    fun isEditMode(): Boolean {
        return lastMode == 0
    }

    private fun notifyEditContent() {
        editContentListener?.onEditContentRequest()
    }

    /** 更新入口按钮显示并通知面板 */
    private fun updateButtonState(show: Boolean) {
        // lastMode becomes 0 only when show is true in state 0; every other call sets it to 1 and
        // hides the button. The panel is told show either way.
        if (show && mode == 0) {
            lastMode = 0
            if (!mainPage) {
                effectsButton.moveShow()
            }
        } else {
            lastMode = 1
            effectsButton.moveHide()
        }
        panelListener?.onEnableChanged(show)
    }

    // ── Fragment容器 ────────────────────────────

    private var fragmentManager: FragmentManager? = null
    /**
     * Opens the input fragment with the current text, colour and position. left and top are
     * sticker coordinates, and (0,0) means no position.
     */
    private fun showTextFragment(left: Float, top: Float, anim: Boolean) {
        notifyEditContent()
        fragmentShowing = true
        // fragmentShowing is set even when this early return fires.
        if (textFragment != null) return

        val textFragment = TextInputFragment().apply {
            setResultListener(this@EditTextLayout)
        }

        val bundle = Bundle().apply {
            putString("textContent", textContent)
            putInt("colorStr", textColor)
            putFloat("locationX", left)
            // Example: top 200 with textTopMargin 100 sends 300. When both left and top are 0, 0
            // is sent so the fragment uses its own position.
            putFloat("locationY", if (top != 0f || left != 0f) top + textTopMargin else 0f)
            putBoolean("anim", anim)
            putBoolean("mainPage", mainPage)
        }
        textFragment.arguments = bundle
        this.textFragment = textFragment

        fragmentManager?.let {
            textFragmentListener?.onTextFragmentToggle(true)

            val transaction = it.beginTransaction()

            transaction.replace(R.id.fl_frag_decorate_text, textFragment)
            // Allowing state loss lets the commit run even after the activity has saved its state.
            transaction.commitAllowingStateLoss()
        }
    }

    /**
     * Logs and returns if no fragment is open, so a second call is harmless.
     */
    private fun removeTextFragment() {
        val fragment = textFragment
        if (fragment == null) {
            Logger2.i(TAG, "TextFragment is null")
            return
        }
        notifyEditContent()
        fragmentShowing = false
        fragmentManager?.let {
            textFragmentListener?.onTextFragmentToggle(false)

            val transaction = it.beginTransaction()
            transaction.remove(fragment)
            transaction.commitAllowingStateLoss()
        }
        // Cleared so the next showTextFragment can create a fresh fragment.
        textFragment = null
    }

    /** 文字输入Fragment返回结果 */
    override fun onTextConfirmed(confirmed: Boolean, text: String, color: Int, textBmp: Bitmap?) {
        notifyEditContent()
        // Rereads the height stored under 20003, which the layout listener may have updated while
        // the fragment was open.
        keyboardHeight = KVSysConfigStorage.getInstance().getInt(20003, 0)
        moveTopY = ViewUtils.getScreenHeight() - keyboardHeight - BUTTON_SIZE - textTopMargin

        // Places the bar once, if a keyboard height is known but the bar was never positioned.
        if (!keyboardAdjusted && keyboardHeight != 0) {
            val clK = moveLayout
            val params1 = RelativeLayout.LayoutParams(clK.width, clK.height)
            params1.setMargins(0, moveTopY, 0, 0)
            clK.setYLocation(moveTopY)
            clK.layoutParams = params1
            clK.invalidate()

            keyboardAdjusted = true
        }

        removeTextFragment()

        textContent = text

        if (confirmed) {
            if (!TextUtils.isEmpty(text) && textBmp != null) {
                moveLayout.makeInvisible()

                textColor = color

                val bitmap = textBmp
                touchView.setBitmap(bitmap)
                // Only the first sticker starts at the default position; later stickers keep their
                // previous place.
                if (firstTime) {
                    touchView.setDefaultPosition()
                    firstTime = false
                }
                // Slides the sticker from its start location to its target over 300 ms.
                animateTouchView()
                KVSysConfigStorage.getInstance().setInt(20002, 0)
                mode = 1
                updateButtonState(false)
            } else {
                touchView.setVisibility(View.GONE)
                moveLayout.makeInvisible()
                mode = 2
                updateButtonState(false)
            }
        } else {
            // 回到键盘输入
            editText.setText(textContent)
            // The bar keeps its size but moves to moveTopY, above the keyboard that is shown next.
            val params = RelativeLayout.LayoutParams(moveLayout.width, moveLayout.height)
            params.setMargins(0, moveTopY, 0, 0)
            moveLayout.layoutParams = params

            KeyboardUtils.showKeyboard(editText)

            touchView.moveHide()
            moveLayout.moveShow()
            decorateText.makeInvisible()
            editText.moveShow()
            textColor = color
            KVSysConfigStorage.getInstance().setInt(20002, 1)
            mode = 0
            // Passing true in state 0 sets lastMode 0, so taps and back presses confirm the input
            // again.
            updateButtonState(true)
        }
    }

    /** 把文字绘制成位图，过长时分两行 */
    private fun createTextBitmap(text: String, color: Int): Bitmap? {
        notifyEditContent()

        // Empty text returns null without drawing, but textColor is still changed for non-empty
        // text only.
        if (!TextUtils.isEmpty(text)) {
            textColor = color

            val textSize = TextLengthUtils.getTextSizeForLength(text)
            val paint = Paint().apply {
                this.color = color
                this.textSize = textSize.toFloat()
                isAntiAlias = true
                setShadowLayer(5.0f, 0.0f, 0.0f, 0x26000000)
            }
            val fontMetrics = paint.fontMetrics

            val bitmap: Bitmap
            // Text whose character length is 18 or less gets one line; the bitmap is exactly one
            // text width wide and one font height tall.
            if (TextLengthUtils.getCharLength(text) <= 18) {
                val bitmapWidth = TextLengthUtils.getTextWidth(paint, text)
                val bitmapHeight = (fontMetrics.bottom - fontMetrics.top).toInt()
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)
                canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                // The baseline is placed at textSize pixels from the top.
                canvas.drawText(text, 0f, textSize.toFloat(), paint)
            } else {
                // Longer text is split at TextLengthUtils.getCutIndex, and the first line sets the
                // bitmap width.
                val cutIndex = TextLengthUtils.getCutIndex(text)
                val firstLineText = text.substring(0, cutIndex)

                val bitmapWidth = TextLengthUtils.getTextWidth(paint, firstLineText)
                // Twice the single-line font height holds both lines.
                val bitmapHeight = (fontMetrics.bottom - fontMetrics.top).toInt() * 2
                bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)

                val canvas = Canvas(bitmap)
                canvas.drawFilter = PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                canvas.drawText(firstLineText, 0f, TextLengthUtils.getTextHeight(paint).toFloat(), paint)

                // 第二行居中
                val secondLineText = text.substring(cutIndex)
                // Centres the second line under the first; example: widths 300 and 200 give a left
                // offset of 50.
                val secondLineMargin = ((TextLengthUtils.getTextWidth(paint, firstLineText) - TextLengthUtils.getTextWidth(paint, secondLineText)) / 2).toFloat()
                canvas.drawText(secondLineText, secondLineMargin, (TextLengthUtils.getTextHeight(paint) + (fontMetrics.descent - fontMetrics.ascent).toInt()).toFloat(), paint)
            }
            return bitmap
        }
        return null
    }

    /** 文字贴纸从起始位置平移到目标位置 */
    private fun animateTouchView() {
        notifyEditContent()
        // Blocks confirmEditText until the slide ends.
        animating = true

        // Resets the sticker to its start point before reading distanceX and distanceY, which
        // depend on that start.
        touchView.setStartLocation(this.textTopMargin)
        touchView.setVisibility(View.VISIBLE)

        val distanceX = touchView.distanceX
        val distanceY = touchView.distanceY

        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.setTarget(touchView)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation ->
            // 按本帧进度增量平移
            if ((animation.animatedValue as Float) - animProgress > 0 && (animation.animatedValue as Float) - animProgress < 1) {
                // Example: progress moving from 0.3 to 0.5 with distanceX 400 translates by 80.
                // The deltas add up to the full distance because animProgress starts at 0.
                moveDistanceX = distanceX * ((animation.animatedValue as Float) - animProgress)
                moveDistanceY = distanceY * ((animation.animatedValue as Float) - animProgress)
                touchView.translate(moveDistanceX, moveDistanceY)
            }
            // Stored after every frame, including frames the guard skipped, so the next delta is
            // measured from this frame.
            animProgress = animation.animatedValue as Float
        }

        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                // The sticker cannot be dragged while it is being moved by the animation.
                touchView.setTouchAble(false)
                super.onAnimationStart(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                if (context == null) return

                animating = false
                // Reset so the next sticker animation starts its deltas from 0.
                animProgress = 0f
                touchView.setTouchAble(true)
            }
        })

        valueAnimator.duration = 300
        valueAnimator.start()
    }
}
