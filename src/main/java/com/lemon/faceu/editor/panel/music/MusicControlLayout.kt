/*
 * Two-button bar in which the music button forwards clicks to MusicControlListener.onMusicClick
 * and the sound button toggles mute. setUpSound keeps the muted flag, the sound button's selected
 * state and the listener's setMute in step, so callers also use it to set the starting state. A
 * sound click also sends an analytics event whose enter_from value comes from setEnterFrom. The
 * listener and enterFrom must be set before the user clicks for them to take effect.
 */
package com.lemon.faceu.editor.panel.music

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import com.lemon.faceu.common.utlis.AccessibilityUtil
import com.lemon.faceu.editor.R
import com.lemon.faceu.editor.panel.adjust.EditorAnalytics
import com.lemon.faceu.uimodule.view.EffectsButton
import java.util.HashMap

/**
 * 实现音乐控制 , 音乐的选择和 原声的控制
 */
class MusicControlLayout @JvmOverloads constructor(ctx: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(ctx, attrs, defStyle) {

    //音乐控制的函数
    private var musicControlLsn: MusicControlListener? = null

    /**
     * Mirrors the sound button's selected state; only setUpSound changes it.
     */
    private var muted = false

    /**
     * Only "import_album" is special and reports as album_edit; any other value, null included,
     * reports as take_edit.
     */
    private var enterFrom: String? = null

    private var musicButton: EffectsButton? = null
    private var soundButton: EffectsButton? = null

    init {
        // Inflation and listener wiring happen during construction, so the buttons exist as soon
        // as the view is built.
        init()
    }

    fun setMusicControlLsn(lsn: MusicControlListener) {
        musicControlLsn = lsn
    }

    fun setEnterFrom(enterFrom: String?) {
        this.enterFrom = enterFrom
    }


    fun init() {

        LayoutInflater.from(context).inflate(R.layout.layout_music_control, this)
        musicButton = findViewById(R.id.btn_music_control_music)
        soundButton = findViewById(R.id.btn_music_control_sound)


        musicButton?.setOnClickEffectButtonListener(object : EffectsButton.ClickEffectListener {
            override fun onEffectClick() {
                musicControlLsn?.onMusicClick()
            }
        })

        soundButton?.setOnClickEffectButtonListener(object : EffectsButton.ClickEffectListener {
            override fun onEffectClick() {
                // Flips the current state through setUpSound, so the button, the flag and the
                // listener change together before the event is reported.
                setUpSound(!muted)

                val args = HashMap<String, String>()
                args.put("click", "original_sound")
                args.put("type", "video")
                args.put("enter_from", when(enterFrom) {
                    "import_album" -> {
                        "album_edit"
                    }
                    else -> {
                        "take_edit"

                    }
                })

                EditorAnalytics.report("click_album_edit_page_option", args)
            }
        })

        AccessibilityUtil.setContentDescription(musicButton, "music");
        AccessibilityUtil.setContentDescription(soundButton, "sound");
    }

    fun setSoundButtonVisible(z: Boolean) {
        soundButton?.visibility = if (z) View.GONE else View.VISIBLE
    }


    /**
     * Can also be called from outside to sync the button without a click; it always notifies the
     * listener.
     */
    fun setUpSound(isMute: Boolean) {
        muted = isMute
        soundButton?.isSelected = isMute
        musicControlLsn?.setMute(isMute)
    }

    /**
     * isBlack selects the black music and sound drawables; otherwise the white and default ones
     * are used.
     */
    fun setUpColor(isBlack: Boolean) {
        musicButton?.setBackgroundResource(if (isBlack) R.drawable.video_ic_music_b else R.drawable.video_ic_music_w)
        soundButton?.setBackgroundResource(if (isBlack) R.drawable.bg_sound_black else R.drawable.bg_sound)
    }


    /**
     * Implemented by the host: onMusicClick opens music choice and setMute receives each mute
     * change.
     */
    interface MusicControlListener {
        fun onMusicClick()
        fun setMute(isMute: Boolean)
    }

}
