/*
 * Shows a background-music switch inside the given layout and mutes or unmutes audio through
 * AudioManager2 to match it. Two volatile states work together: switchState (ON or OFF) is set by
 * the two click listeners, and panelState (VISIBLE or DISABLED) is set by setEnable and
 * makeSwitchInvisible. updateMovieState mutes unless the switch is OFF and the panel is VISIBLE,
 * and it does this only while the switch is enabled. View changes are posted to the main looper as
 * runnables. The presenter registers for audio create and destroy events at construction and on
 * onFragmentVisible, and it clears that registration on onFragmentInvisible.
 */
package com.lemon.faceu.effect.music

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import com.lemon.faceu.common.events.EffectChangeEvent
import com.lemon.faceu.datareport.manager.ReportManager
import com.lemon.faceu.libeffect.R
import com.lemon.faceu.openglfilter.movie.AudioManager2

class MusicEffectPresenter(val switcherLayout: ViewGroup,
                           private val effectListener: MusicEffectListener) {
    private val TAG = "MusicEffectPresenter"

    //开关相关状态变量
    private val STATUS_ON = -1
    /**
     * switchState holds STATUS_ON or STATUS_OFF, and panelState holds STATUS_VISIBLE or
     * STATUS_DISABLED; these values are only ever compared for equality.
     */
    private val STATUS_OFF = 0
    private val STATUS_DISABLED = -2
    private val STATUS_VISIBLE = 1
    /**
     * isFragmentVisible decides whether setSwitchEnabled has any effect; isSwitchEnabled controls
     * show, hide, makeSwitchInvisible and muting.
     */
    private var isFragmentVisible = true
    private var isSwitchEnabled = false
    private val stickerInfo = StickerReportInfo()

    /**
     * Volatile because runnables posted to the main looper read this value.
     */
    @Volatile
    private var switchState = STATUS_OFF

    @Volatile
    private var panelState = STATUS_VISIBLE

    /**
     * Loaded lazily by loadAnimations on first use and then reused.
     */
    private var switchOnRotateAnim: Animation? = null
    private var switchOffDismissAnim: Animation? = null
    private var switchOffDisplayAnim: Animation? = null

    /**
     * findViewById may return null, so every use below is null-safe.
     */
    private val switchOffView: ImageView? = this.switcherLayout.findViewById(R.id.switch_off)
    private val switchOnBgView: ImageView? = this.switcherLayout.findViewById(R.id.switch_on_bg)
    private val switchOnIconView: ImageView? = this.switcherLayout.findViewById(R.id.switch_on_icon)
    private val mainHandler = Handler(Looper.getMainLooper())

    // 接口回调
    private val movieStateListener = object : AudioManager2.AudioListener {
        override fun onAudioCreated() {
            show()
        }

        override fun onAudioDestroyed() {
            hide()
        }
    }




    init {
        // Tapping the "on" background sets STATUS_ON, which makes updateMovieState mute the audio.
        // The state is set before updateMovieState so that mute is computed from the new state.
        switchOnBgView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setSwitchState(STATUS_ON)
                effectListener.onSwitchOn()
                showSwitchOffView()
                updateMovieState()
                effectListener.onSwitchToggled()
            }
        })

        // Tapping the off view returns to OFF, which unmutes only if the panel is still VISIBLE.
        switchOffView?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setSwitchState(STATUS_OFF)
                effectListener.onSwitchOff()
                animateSwitchOn()
                updateMovieState()
                effectListener.onSwitchToggled()
            }
        })
        // Registering here lets audio events arrive before the first onFragmentVisible.
        AudioManager2.getInstance().setListener(movieStateListener)
    }

    fun onFragmentVisible() {
        log("onFragmentVisible")
        isFragmentVisible = true
        // Registers again because onFragmentInvisible cleared the listener.
        AudioManager2.getInstance().setListener(movieStateListener)
        show()
        if (!isSwitchEnabled) {
            effectListener.onSwitchHidden()
        }
    }

    fun onFragmentInvisible() {
        log("onFragmentInvisible")
        isFragmentVisible = false
        AudioManager2.getInstance().setListener(null)
    }

    fun setSwitchEnabled(switchEnabled: Boolean) {
        // Calls made while the fragment is invisible are dropped, and the state is not remembered.
        if (!isFragmentVisible) {
            return
        }
        isSwitchEnabled = switchEnabled
        // Every call resets to OFF. For example, a switch that is ON followed by
        // setSwitchEnabled(true) ends up OFF.
        setSwitchState(STATUS_OFF)
        if (!isSwitchEnabled) {
            // Here isSwitchEnabled is already false, so hide really hides.
            hide()
        } else {
            effectListener.onSwitchEnabled()
        }
    }

    fun updateStickerInfo(effectInfo: EffectChangeEvent) {
        stickerInfo.stickerId = effectInfo.mEffectId.toString()
        stickerInfo.sticker = java.lang.String.valueOf(effectInfo.effectPath)
        // isCancel true is reported as "1", false as "0".
        if (effectInfo.isCancel) {
            stickerInfo.stickerCollection = "1"
        } else {
            stickerInfo.stickerCollection = "0"
        }
        stickerInfo.stickerBag = java.lang.String.valueOf(effectInfo.resourceUrl)
        stickerInfo.stickerPosition = effectInfo.operation.toString()
        stickerInfo.stickerBagPosition = effectInfo.triggerType.toString()
    }


    fun show() {
        log("show")
        // When the switch is disabled, the else branch's updateMovieState does nothing. When the
        // panel is DISABLED, it mutes.
        if (isSwitchEnabled && panelState != STATUS_DISABLED) {
            // Removing a pending hide stops an earlier hide from running after this show.
            mainHandler.removeCallbacks(hideRunnable)
            mainHandler.post(showRunnable)
        } else {
            updateMovieState()
        }
    }

    fun hide() {
        log("hide")

        // hide does nothing while the switch is enabled; makeSwitchInvisible covers that case.
        if (!isSwitchEnabled) {
            mainHandler.post(hideRunnable)
            effectListener.onSwitchHidden()
        }
    }

    private val hideRunnable = object : Runnable {
        override fun run() {
            switcherLayout?.visibility = View.GONE
            switchOnBgView?.clearAnimation()
        }
    }

    /**
     * Unlike hide, this acts at once on the calling thread and ignores isSwitchEnabled.
     */
    fun hideSwitcherLayout() {
        switchOnBgView?.clearAnimation()
        switcherLayout?.visibility = View.GONE
        effectListener.onSwitchHidden()
    }

    /**
     * false sets DISABLED before makeSwitchInvisible, so the panel stays DISABLED even if that
     * call returns early.
     */
    fun setEnable(enable: Boolean) {
        log("setEnable")
        if (enable) {
            setPanelState(STATUS_VISIBLE)
            show()
        } else {
            setPanelState(STATUS_DISABLED)
            makeSwitchInvisible()
        }
    }

    private val showRunnable = object : Runnable {
        override fun run() {
            loadAnimations()
            switcherLayout?.visibility = View.VISIBLE
            // Rebuilds the views from switchState and reports the current state again to the
            // listener.
            if (switchState == STATUS_ON) {
                switchOffView?.visibility = View.VISIBLE
                switchOnBgView?.visibility = View.GONE
                switchOnIconView?.visibility = View.GONE
                effectListener.onSwitchOn()
            } else if (switchState == STATUS_OFF) {
                switchOffView?.visibility = View.GONE
                switchOnBgView?.visibility = View.VISIBLE
                switchOnIconView?.visibility = View.VISIBLE
                switchOnBgView?.startAnimation(switchOnRotateAnim)
                effectListener.onSwitchOff()
            }
            // For example, OFF with VISIBLE unmutes after the switch appears.
            updateMovieState()
        }
    }

    /**
     * 开关可用时，将面板置为不可用并隐藏开关。
     */
    fun makeSwitchInvisible() {
        log("invisible")
        if (!isSwitchEnabled) {
            return
        }
        setPanelState(STATUS_DISABLED)
        mainHandler.post(invisibleRunnable)
        effectListener.onSwitchHidden()
    }

    private val invisibleRunnable = object : Runnable {
        override fun run() {
            // INVISIBLE keeps the layout's space, unlike the GONE used by hide.
            switcherLayout.visibility = View.INVISIBLE
            setPanelState(STATUS_DISABLED)
            updateMovieState()
        }
    }


    private fun animateSwitchOn() {
        loadAnimations()
        // If the off view is showing, its dismiss animation plays first and the on views swap in
        // from onAnimationEnd; otherwise they swap at once.
        if (switchOffView != null && switchOffView.visibility == View.VISIBLE) {
            switchOffView?.startAnimation(switchOffDismissAnim)
            // The shared animation gets a new listener on each call, replacing the previous one.
            switchOffDismissAnim?.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                override fun onAnimationEnd(animation: Animation?) {
                    switchOnBgView?.startAnimation(switchOnRotateAnim)
                    switchOnBgView?.visibility = View.VISIBLE
                    switchOnIconView?.visibility = View.VISIBLE
                    switchOffView?.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation?) {
                }
            })
        } else {
            switchOnBgView?.startAnimation(switchOnRotateAnim)
            switchOnBgView?.visibility = View.VISIBLE
            switchOnIconView?.visibility = View.VISIBLE
            switchOffView?.visibility = View.GONE
        }
    }

    private fun showSwitchOffView() {
        loadAnimations()
        switchOffView?.startAnimation(switchOffDisplayAnim)
        switchOffView?.visibility = View.VISIBLE
        switchOnBgView?.visibility = View.GONE
        switchOnIconView?.visibility = View.GONE
        // Stops the rotation on the background that is now hidden.
        switchOnBgView?.clearAnimation()
    }

    private fun loadAnimations() {
        if (switchOnRotateAnim == null) {
            switchOnRotateAnim = AnimationUtils.loadAnimation(switcherLayout.context, R.anim.anim_music_effect_switchon_rotate)
        }
        if (switchOffDismissAnim == null) {
            switchOffDismissAnim = AnimationUtils.loadAnimation(switcherLayout.context, R.anim.anim_music_effect_switchoff_dismiss)
        }
        if (switchOffDisplayAnim == null) {
            switchOffDisplayAnim = AnimationUtils.loadAnimation(switcherLayout.context, R.anim.anim_music_effect_switchoff_display)
        }
    }

    private fun setSwitchState(state: Int) {
        this.switchState = state
    }

    private fun setPanelState(panelState: Int) {
        this.panelState = panelState
    }

    private fun updateMovieState() {
        // Examples: OFF and VISIBLE gives false (audio plays); ON and VISIBLE mutes; OFF and
        // DISABLED mutes.
        val mute = switchState != STATUS_OFF || panelState != STATUS_VISIBLE
        // While the switch is disabled, the muted state is left as it was.
        if (isSwitchEnabled) {
            AudioManager2.getInstance().setMuted(mute)
        }
    }

    //region 上报行为
    /**
     * 上报背景音乐开关的点击事件
     */
    fun reportSwitchClick(status: String, enterFrom: String) {
        // The sticker values come from the last updateStickerInfo call and are empty strings if it
        // was never called.
        val map = mutableMapOf<String, String>()
        map.put("status", status)
        map.put("enter_from", enterFrom)
        map.put("sticker", stickerInfo.sticker)
        map.put("sticker_id", stickerInfo.stickerId)
        map.put("sticker_position", stickerInfo.stickerPosition)
        map.put("sticker_bag", stickerInfo.stickerBag)
        map.put("sticker_bag_position", stickerInfo.stickerBagPosition)
        map.put("sticker_collection", stickerInfo.stickerCollection)
        ReportManager.getInstance().reportEvent("click_sticker_bgm", map)
    }
    //endregion

    private fun log(funTag: String) {
    }
}
