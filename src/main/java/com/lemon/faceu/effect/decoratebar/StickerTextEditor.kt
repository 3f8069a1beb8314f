/*
 * Shows a full-screen overlay for editing a sticker's custom text inside the given parent and
 * passes the saved, trimmed text to the consumer callback. showEditor switches the window to
 * SOFT_INPUT_ADJUST_NOTHING, adds the overlay, and starts a SoftKeyboardPopup observer that lifts
 * the content by the keyboard height. It then shows the keyboard two main-loop passes later.
 * dismissEditor removes the overlay, and saved texts stay per effect id in a companion map that
 * notifyTextResult reads back. suspendKeyboardTracking and restoreKeyboard pause and resume the
 * rule that closes the editor when the keyboard hides.
 */
package com.lemon.faceu.effect.decoratebar

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import com.lemon.faceu.common.effectstg.EffectGroupStorage
import com.lemon.faceu.common.effectstg.EffectStorage
import com.lemon.faceu.common.util.CaptureSettings
import com.lemon.faceu.common.util.ViewUtils
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.datareport.manager.StatsPltf
import com.lemon.faceu.libeffect.R
import com.lm.components.utils.KeyboardUtils
import com.lm.components.utils.SoftKeyboardPopup
import org.json.JSONException
import org.json.JSONObject

/**
 * visibleSwitch gets false while the editor is open and true after dismissal, and isDarkMode only
 * picks the close icon.
 */
class StickerTextEditor(
        private val parent: ViewGroup,
        private val visibleSwitch: (Boolean) -> Unit,
        private val consumer: (String) -> Unit,
        private val isDarkMode: () -> Boolean
) {
    private var editorView: View? = null
    private var editText: EditText? = null
    private var keyboardWatcher: SoftKeyboardPopup? = null
    /**
     * This is the last accepted keyboard height in pixels; 0 means no height has been seen since
     * showEditor, or since restoreKeyboard's callback reset it.
     */
    private var keyboardHeight = 0
    private val handler = Handler(Looper.getMainLooper())
    /**
     * This is captured in showEditor and written back only when the observer closes the editor on
     * keyboard collapse.
     */
    private var originalSoftInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
    /**
     * This is a fallback run 200 ms after showKeyboard reports back: if no keyboard height was
     * seen yet, it raises the content by a quarter of the screen height, e.g. a 2400 px screen
     * gives a 600 px margin.
     */
    private val marginRunnable = Runnable {
        if (keyboardHeight == 0) {
            editorView?.findViewById<View>(R.id.cl_effect_text_editor_content)?.apply {
                setBottomMargin(this, ViewUtils.getScreenHeight() / 4)
            }
        }
    }
    val isShown: Boolean
        get() = editorView != null
    /**
     * While false, a keyboard collapse does not close the editor; it is set again by showEditor
     * and by restoreKeyboard's show callback.
     */
    private var keyboardVisible = true

    companion object {
        /**
         * The map is keyed by effect id and lives in the companion, so saved texts outlive each
         * editor instance.
         */
        private val customTexts = LongSparseArray<String>()

        fun reportEvent(event: String, effectId: Long) {
            buildEventParams(effectId)?.let {
                ReportManager.getInstance().reportEvent(event, it, StatsPltf.TOUTIAO)
            }
        }

        /**
         * Returns null when the effect is unknown or a put fails; a missing group gives an empty
         * category name.
         */
        private fun buildEventParams(effectId: Long): JSONObject? {
            val effectInfo = EffectStorage.getInstance().getEffect(effectId) ?: return null
            val groupInfo = EffectGroupStorage.getInstance().getEffectGroupInfo(CaptureSettings.getEventId())
            val json = JSONObject()
            try {
                json.put("sticker_category", groupInfo?.groupName ?: "")
                json.put("sticker", effectInfo.name)
                json.put("sticker_id", effectId)
            } catch (e: JSONException) {
                return null
            }
            return json
        }
    }

    fun showEditor(activity: Activity, effectId: Long, defaultText: String?, limitLength: Int) {
        // Only one overlay exists at a time, so a repeat call while one is open is ignored.
        if (editorView != null) return
        visibleSwitch(false)
        val window = activity.window
        originalSoftInputMode = window.attributes.softInputMode
        // With ADJUST_NOTHING the window neither pans nor resizes, so only the observer's bottom
        // margin moves the content above the keyboard.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val container = LayoutInflater.from(parent.context).inflate(R.layout.vs_effect_text_editor, parent, false)
        val textEditContent = container.findViewById<View>(R.id.cl_effect_text_editor_content)
        // Tapping the content area closes the editor without saving.
        textEditContent.setOnClickListener {
            dismissEditor(activity)
        }
        val editText = container.findViewById<EditText>(R.id.et_effect_text_editor_editor)
        this.editText = editText
        // A limit of zero or less falls back to 10 characters.
        editText.filters = arrayOf(InputFilter.LengthFilter(when {
            limitLength <= 0 -> 10
            else -> limitLength
        }))
        // A text saved earlier for this effect takes priority over the default.
        val text = customTexts[effectId] ?: defaultText
        editText.setText(text)
        editText.requestFocus()
        val save = container.findViewById<View>(R.id.iv_effect_text_editor_save)
        save.setOnClickListener {
            // The trimmed text is stored even when empty, so a later notifyTextResult sends the
            // empty string instead of the default.
            val contents = editText.text.toString().trim()
            customTexts.put(effectId, contents)
            consumer(contents)
            dismissEditor(activity)
            reportEvent("click_sticker_edit_save_button", effectId)
        }
        val close = container.findViewById<ImageView>(R.id.iv_effect_text_editor_close)
        close.setImageResource(when {
            isDarkMode() -> R.drawable.editor_ic_close_b
            else -> R.drawable.editor_ic_close_w
        })
        close.setOnClickListener {
            dismissEditor(activity)
            reportEvent("click_sticker_edit_cancel_button", effectId)
        }
        val restoreText = container.findViewById<View>(R.id.tv_effect_text_editor_restore)
        restoreText.setOnClickListener(RestoreTextClickListener(defaultText, editText))
        // Restore starts hidden when there is no text at all or the shown text equals the default.
        if ((defaultText == null && text == null) || (defaultText?.equals(text) == true)) {
            restoreText.visibility = View.GONE
        }
        parent.addView(container)
        keyboardHeight = 0
        keyboardVisible = true
        // Closes any observer left from an earlier session before a new one is created.
        keyboardWatcher?.close()
        keyboardWatcher = SoftKeyboardPopup(activity).apply {
            setObserver(l@{ visibleHeight, orientation ->
                if (visibleHeight > 0 && visibleHeight != keyboardHeight) {
                    // Heights under a quarter of the screen are not treated as a keyboard; on a
                    // 2400 px screen, 500 is ignored and 900 is applied.
                    if (visibleHeight < ViewUtils.getScreenHeight() / 4) return@l // 高度过小，忽略
                    setBottomMargin(textEditContent, visibleHeight)
                    keyboardHeight = visibleHeight
                } else if (visibleHeight == 0 && keyboardHeight > 0 && keyboardVisible) {
                    // 收起了键盘
                    dismissEditor(activity)
                    window.setSoftInputMode(originalSoftInputMode)
                    keyboardWatcher?.close()
                }
            })
        }
        keyboardWatcher?.start()
        // Showing the keyboard is deferred until after the container is added and the current pass
        // has finished.
        postToEditor {
            KeyboardUtils.showKeyboard(editText, object : ResultReceiver(handler) {
                override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                    super.onReceiveResult(resultCode, resultData)
                    handler.postDelayed(marginRunnable, 200)
                }
            })
        }
        editText.addTextChangedListener(EditorVisibilityWatcher(defaultText, restoreText))
        // This is assigned last, so isShown turns true only once setup is complete.
        editorView = container
    }

    /**
     * Height is forced to MATCH_PARENT, and the params are set again so the new margin takes
     * effect.
     */
    private fun setBottomMargin(textEditContent: View, visibleHeight: Int) {
        (textEditContent.layoutParams as ViewGroup.MarginLayoutParams).apply {
            this.height = FrameLayout.LayoutParams.MATCH_PARENT
            this.bottomMargin = visibleHeight
            textEditContent.layoutParams = this
        }
    }

    /**
     * Returns true if an open editor was removed and false otherwise; the typed text is not saved.
     */
    fun dismissEditor(activity: Activity): Boolean = editorView?.let {
        val typeEditText = when {
            editText != null -> editText
            else -> it.findViewById<EditText>(R.id.et_effect_text_editor_editor)
        }
        KeyboardUtils.hideKeyboard(activity, typeEditText)
        editorView = null
        editText = null
        visibleSwitch(true)
        parent.removeView(it)
        // Cancels a pending fallback margin left over from showEditor.
        handler.removeCallbacks(marginRunnable)
        true
    } ?: false

    /**
     * Lets the keyboard hide on purpose while the editor stays open.
     */
    fun suspendKeyboardTracking() {
        if (editorView != null) {
            keyboardVisible = false
        }
    }

    /**
     * Sends the saved text if one exists, otherwise the default, or an empty string when the
     * default is null.
     */
    fun notifyTextResult(effectId: Long, defaultText: String?) {
        if (customTexts[effectId] == null) {
            consumer(defaultText ?: "")
        } else {
            consumer(customTexts[effectId])
        }
    }

    /**
     * Tracking flags reset only when the show callback fires, so a collapse before that still
     * leaves the editor open.
     */
    fun restoreKeyboard() {
        if (editorView == null) return
        editText?.let {
            postToEditor {
                KeyboardUtils.showKeyboard(it, object : ResultReceiver(handler) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        keyboardHeight = 0
                        keyboardVisible = true
                    }
                })
            }
            visibleSwitch(false)
        }
    }

    // Runs the action two main-loop passes later.
    private fun postToEditor(runnable: () -> Unit) {
        handler.post {
            handler.post {
                runnable.invoke()
            }
        }
    }

    /**
     * When the default is blank, Restore shows for any non-empty text; otherwise it hides only
     * when the text equals the trimmed default, e.g. default " Hi " with text "Hi" hides it.
     */
    class EditorVisibilityWatcher(private val defaultText: String?, private val restoreButton: View) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            when {
                defaultText == null || defaultText.trim() == "" -> {
                    when {
                        TextUtils.isEmpty(s?.toString()) -> restoreButton.visibility = View.GONE
                        else -> restoreButton.visibility = View.VISIBLE
                    }
                }
                defaultText.trim() == s?.toString() -> restoreButton.visibility = View.GONE
                else -> restoreButton.visibility = View.VISIBLE
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Sets the text to the default, or to empty when the default is null, and puts the caret at
     * its end.
     */
    private class RestoreTextClickListener(private val defaultText: String?, private val editText: EditText?) :
            View.OnClickListener {
        override fun onClick(v: View?) {
            val text = defaultText ?: ""
            editText?.setText(text)
            editText?.setSelection(text.length)
        }
    }
}
