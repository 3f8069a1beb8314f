/*
 * Sets up the editor's tool row of text, pen and music buttons, and exposes click hooks and
 * visibility and style controls for them. A red point on the music button is shown while the
 * stored "sys_show_music_panel_tips" flag is 1, which is the default when the key is absent.
 * hideMusicRedPoint clears that flag, so the point stays hidden when later layouts are built.
 * Callers attach click listeners after construction, because init looks up the buttons only once.
 */
package com.lemon.faceu.editor.panel.edit

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lemon.faceu.common.database.KVSysConfigStorage
import com.lemon.faceu.common.utlis.AccessibilityUtil
import com.lemon.faceu.editor.R
import com.lemon.faceu.editor.panel.music.MusicControlLayout
import com.lemon.faceu.uimodule.view.ImageTextBtn
import com.lemon.ltui.visibility.hide
import com.lemon.ltui.visibility.show

class MainDecoratePageToolLayout : RelativeLayout {

    private var textBtn: ImageTextBtn? = null
    private var penBtn: ImageTextBtn? = null
    private var musicBtn: ImageTextBtn? = null

    private var musicControlListener: MusicControlLayout.MusicControlListener? = null

    /**
     * Looked up only when the tips flag is 1. Otherwise it stays null, and the hide calls below do
     * nothing.
     */
    private var musicRedPoint: ImageView? = null


    constructor(ctx: Context) : this(ctx, null)
    constructor(ctx: Context, attrs: AttributeSet?) : this(ctx, attrs, 0)
    constructor(ctx: Context, attrs: AttributeSet?, defStyle: Int) : super(ctx, attrs, defStyle) {
        init()
    }

    fun setMusicControlLsn(lsn: MusicControlLayout.MusicControlListener) {
        musicControlListener = lsn
    }

    fun init() {
        LayoutInflater.from(context)
                .inflate(R.layout.layout_main_decorate_page_tool, this)
        textBtn = findViewById(R.id.btn_frag_decorate_text)
        penBtn = findViewById(R.id.btn_frag_decorate_pen)
        musicBtn = findViewById(R.id.btn_frag_decorate_music)
        // red point stays until the music panel tips have been seen
        if (KVSysConfigStorage.getInstance().getInt("sys_show_music_panel_tips", 1) == 1) {
            musicRedPoint = findViewById(R.id.iv_music_red_point)
            musicRedPoint?.let {
                show(it)
            }
        }

        textBtn?.setBtnTextColor(true)
        penBtn?.setBtnTextColor(true)
        musicBtn?.setBtnTextColor(true)

        AccessibilityUtil.setAccessibilityLabel(textBtn, "text")
        AccessibilityUtil.setAccessibilityLabel(penBtn, "pen")
        AccessibilityUtil.setAccessibilityLabel(musicBtn, "music")
    }

    fun setTextClkLsn(lsn: View.OnClickListener) {
        textBtn?.setOnClickListener(lsn)
    }

    fun setPenClkLsn(lsn: View.OnClickListener) {
        penBtn?.setOnClickListener(lsn)
    }

    fun setMusicClkLsn(lsn: View.OnClickListener) {
        musicBtn?.setOnClickListener(lsn)
    }

    fun hideMusicBtn() {
        musicBtn?.let { hide(it) }
    }

    fun showMusicBtn() {
        musicBtn?.let { show(it) }
    }

    /**
     * Hides the point, drops the reference so later calls do nothing, and stores 0 so future
     * instances skip it.
     */
    fun hideMusicRedPoint() {
        musicRedPoint?.let {
            hide(it)
            musicRedPoint = null
            KVSysConfigStorage.getInstance().setInt("sys_show_music_panel_tips", 0)
        }
    }


    /**
     * Hides the red point without writing the flag, so it appears again on the next construction
     * unless hideMusicRedPoint was called.
     */
    fun hideAllButtons() {
        musicBtn?.let {
            hide(it)
        }
        musicRedPoint?.let {
            hide(it)
        }

        textBtn?.let {
            hide(it)
        }

        penBtn?.let {
            hide(it)
        }
    }

    /**
     * Switches all three buttons to the "_b" icons and sets their text to the common black color
     * after the boolean text style call.
     */
    fun resetButtonStyle() {
        musicBtn?.setBtnImageRes(R.drawable.video_ic_music_b)
        textBtn?.setBtnImageRes(R.drawable.editor_ic_byte_b)
        penBtn?.setBtnImageRes(R.drawable.editor_ic_pen_b)

        musicBtn?.setBtnTextColor(false)
        textBtn?.setBtnTextColor(false)
        penBtn?.setBtnTextColor(false)

        val black = ContextCompat.getColor(context, R.color.common_black)
        musicBtn?.setBtnTextColor(black)
        textBtn?.setBtnTextColor(black)
        penBtn?.setBtnTextColor(black)
    }


}
