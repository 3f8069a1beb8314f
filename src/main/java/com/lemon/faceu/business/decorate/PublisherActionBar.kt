/*
 * Lays out and controls the top bar of a publishing screen. It moves the cancel and edit buttons
 * into the top corners below any notch and hides the next and save controls. It also binds an
 * optional send area found in a root view, and switches the window in and out of immersive mode.
 * The four buttons come from the constructor, but the send views stay null until bindSendView
 * runs, so the send setters do nothing before that call. Entering full screen saves the prior UI
 * flags in a field, which the exit call restores.
 */
package com.lemon.faceu.business.decorate

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.lemon.faceu.facade.R
import com.lemon.faceu.uimodule.view.EffectsButton
import com.lemon.faceu.uimodule.view.ImageTextBtn
import com.lemon.ltcommon.extension.dpToPx
import com.lm.components.log.AppLogger
import com.lm.components.utils.NotchUtil
import com.lm.components.utils.RateLimiter
import com.android.maya_faceu_android.record.view.ViewFactory
import my.maya.android.sdk.service_seek.ServiceLocator

/**
 *处理发布器顶部按钮区域
 */
class PublisherActionBar(private val mContext: Context,
                         mBtnEdit: ImageTextBtn, mBtnCancel: ImageTextBtn,
                         mBtnNext: ImageTextBtn, mCVSave: SaveCircleView) {
    private val btnNext: ImageTextBtn = mBtnNext
    private val btnEdit: ImageTextBtn = mBtnEdit
    private val btnCancel: ImageTextBtn = mBtnCancel
    private val saveCircleView: SaveCircleView = mCVSave
    /**
     * These four stay null until bindSendView looks them up, and later calls reach them only
     * through safe calls.
     */
    private var publishSendContainer: RelativeLayout? = null
    private var publisherSendName: RelativeLayout? = null
    private var sendFrame: android.widget.FrameLayout? = null
    private var sendButton: com.lemon.faceu.uimodule.view.EffectsButton? = null

    /**
     * 取消、编辑按钮移到顶部，隐藏下一步和保存按钮
     */
    fun resetButtonsLayout() {
        btnCancel.setBtnText(R.string.str_empty)
        val paddingPixel = 20.dpToPx().toInt()
        val deviceSensorPixel = 16.dpToPx().toInt()
        // Buttons sit 16dp below the notch; for example, a 40px notch at density 2 gives 40 + 32 =
        // 72px of top margin.
        val topHeight = NotchUtil.getNotchHeight(mContext) + deviceSensorPixel

        var LP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        LP.width = RelativeLayout.LayoutParams.WRAP_CONTENT
        LP.height = 100
        LP.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        LP.setMargins(paddingPixel, topHeight, 0, 0)
        btnCancel.layoutParams = LP

        LP = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        LP.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        LP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
        LP.setMargins(0, topHeight, deviceSensorPixel, 0)
        btnEdit.layoutParams = LP
        btnEdit.setBtnText(R.string.str_empty)

        // Zero-size params, together with GONE and being unclickable, keep the next and save
        // controls from taking space or input.
        LP = RelativeLayout.LayoutParams(0, 0)
        btnNext.layoutParams = LP
        btnNext.isClickable = false
        btnNext.visibility = View.GONE

        LP = RelativeLayout.LayoutParams(0, 0)
        saveCircleView.layoutParams = LP
        saveCircleView.isClickable = false
        saveCircleView.visibility = View.GONE
    }

    fun bindSendView(context: Context, lifecycle: android.arch.lifecycle.LifecycleOwner, sendName: String?, rootView: View, showSend: Boolean) {
        publishSendContainer = rootView.findViewById<RelativeLayout>(R.id.publish_send_container)
        publisherSendName = rootView.findViewById<RelativeLayout>(R.id.tv_publisher_send_name)
        sendFrame = rootView.findViewById<android.widget.FrameLayout>(R.id.fl_publish_send)
        sendButton = rootView.findViewById<com.lemon.faceu.uimodule.view.EffectsButton>(R.id.btn_publish_send)
        val sendDivider = rootView.findViewById<ViewGroup>(R.id.tv_publisher_send_name_group)

        // The name view is added only for a non-empty name and only when the ViewFactory service
        // is found; otherwise the name container is left as it is.
        if (sendName != null && sendName.isNotEmpty()) {
            val viewFactory = ServiceLocator.getService(ViewFactory::class.java)
            val sendView = viewFactory?.createView(context, 14f, sendName, lifecycle)
            sendView?.let { publisherSendName?.addView(it) }
        }

        // The divider group and the send container are always shown or hidden together.
        if (showSend) {
            sendDivider.visibility = View.VISIBLE
            publishSendContainer?.visibility = View.VISIBLE
        } else {
            publishSendContainer?.visibility = View.GONE
            sendDivider.visibility = View.GONE
        }
    }

    fun setSendContainerVisible(show: Boolean) {
        publishSendContainer?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Has an effect only after bindSendView has found the send button.
     */
    fun setShareToDuoshanListener(shareToDuoshan: () -> Unit) {
        sendButton?.setOnClickEffectButtonListener(ShareClickListener(shareToDuoshan))
    }

    private class ShareClickListener(private val shareToDuoshan: () -> Unit) : EffectsButton.ClickEffectListener {
        override fun onEffectClick() {
            AppLogger.d("PublisherImPreviewProxy", "shareToDuoshan.invoke()")
            // Clicks refused by the rate limiter are dropped after logging, so rapid taps do not
            // run the callback repeatedly.
            if (RateLimiter.isRateLimitedNow()) {
                return
            }
            shareToDuoshan.invoke()
        }
    }

    /**
     * Holds the flags from before the last full-screen entry; it stays 0 until
     * toggleFullScreen(true) runs, so exiting first restores 0.
     */
    private var savedSystemUiVisibility: Int = 0

    /**
     * 返回修改前的 systemUiVisibility，退出全屏时用于恢复
     */
    private fun applyImmersiveFlags(activity: Activity): Int {
        val window = activity.window
        val decorView = window.decorView
        val visibility = decorView.systemUiVisibility
        // With a notch the FULLSCREEN flag is cleared so the status bar stays visible, while
        // content still lays out behind it; without a notch the bar is hidden too. Starting from 0
        // without a notch, the result is 0x4 | 0x100 | 0x400 = 0x504.
        decorView.systemUiVisibility = if (NotchUtil.hasNotch(decorView.context)) {
            visibility and View.SYSTEM_UI_FLAG_FULLSCREEN.inv() or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        } else {
            visibility or View.SYSTEM_UI_FLAG_FULLSCREEN or (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        }
        return visibility
    }

    fun toggleFullScreen(isFullScreen: Boolean, fragmentDecorate: FragmentDecorateBase?) {
        if (isFullScreen) {
            // Entering requires a non-null fragment attached to an activity, or the !! throws;
            // exiting tolerates a missing fragment, activity or window and then does nothing.
            savedSystemUiVisibility = applyImmersiveFlags(fragmentDecorate?.activity!!)
        } else {
            val decodeView = fragmentDecorate?.activity?.window?.decorView
            decodeView?.systemUiVisibility = savedSystemUiVisibility
        }
    }

}
