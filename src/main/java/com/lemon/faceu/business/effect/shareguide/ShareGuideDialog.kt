/*
 * Shows the share-guide popup for one sticker. The secondary constructor stores the texts, URL and
 * effect id; showDialog then inflates the layout, binds views from those fields, shows the dialog,
 * subscribes to auth events and reports a show event. Clicks on the close and confirm buttons go
 * to the callback and are also reported with the effect id, and a successful login goes to the
 * callback as well. The auth subscription is dropped on the first successful login, on dismiss and
 * through the dismiss listener. setCallback must run before any click or login event, since
 * callback is lateinit.
 */
package com.lemon.faceu.business.effect.shareguide

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lemon.faceu.common.events.auth.AuthStatus
import com.lemon.faceu.common.events.auth.AuthStatusEvent
import com.lemon.faceu.facade.R
import com.lemon.ltcommon.util.runOnUi
import com.lm.components.imagecache.ImageCache
import com.lm.components.thread.event.Event
import com.lm.components.thread.event.EventBus
import com.lm.components.thread.event.EventListener

class ShareGuideDialog(context: Context) : Dialog(context) {
    private lateinit var listener: EventListener
    private var subtitleText: String? = null
    private var buttonText: String? = null
    private var picUrl: String? = null
    private var mEffectId: Long = 0
    private var confirmButton: TextView? = null
    private var closeButton: ImageView? = null
    private var guideImage: ImageView? = null
    private var saveSubTitleView: TextView? = null
    private lateinit var callback: ShareGuideCallback

    fun setCallback(callbackSticker: ShareGuideCallback) {
        callback = callbackSticker
    }

    fun showDialog() {
        val view = LayoutInflater.from(context).inflate(R.layout.share_sticker_guide_dialog_layout, null)
        setContentView(view)
        bindViews(view)

        // Touches outside the dialog do not close it, so a cancel is reported only through the
        // close button.
        setCanceledOnTouchOutside(false)
        show()
        setOnDismissListener {
            removeListener()
        }
        // Only LOGIN_SUCCESS is forwarded, always as true; other auth statuses keep the
        // subscription for a later attempt.
        listener = object : EventListener {
            override fun onEvent(event: Event?) {
                if (event is AuthStatusEvent) {
                    val isLogin = event.authStatus == AuthStatus.LOGIN_SUCCESS
                    if (isLogin) {
                        callback.onLoginResult(isLogin)
                        removeListener()
                    }
                }
            }
        }
        addListener()
        ShareGuideReporter.reportEvent(ShareGuideReporter.ACTION_SHOW, mEffectId)
    }

    private fun bindViews(view: View) {
        this.saveSubTitleView = view.findViewById<TextView>(R.id.save_sub_title)
        this.closeButton = view.findViewById<ImageView>(R.id.btn_close)
        this.guideImage = view.findViewById<ImageView>(R.id.iv_guide_img)
        this.confirmButton = view.findViewById<TextView>(R.id.btn_guide_confirm)
        closeButton?.setOnClickListener{
            this.dismiss()
            callback.onCancel()
            ShareGuideReporter.reportEvent(ShareGuideReporter.ACTION_CANCEL, mEffectId)
        }
        // Sharing does not dismiss the dialog; the callback decides what happens next.
        confirmButton?.setOnClickListener {
            callback.onShare()
            ShareGuideReporter.reportEvent(ShareGuideReporter.ACTION_SHARE, mEffectId)
        }
        // Null texts leave the layout's own defaults in place.
        if (subtitleText != null) {
            saveSubTitleView?.text = subtitleText
        }
        if (buttonText != null) {
            confirmButton?.text = buttonText
        }
        if (picUrl != null) {
            ImageCache.loadString(context.applicationContext, picUrl!!, object : ImageCache.ImageLoadListener {
                override fun onLoaded(url: String, loadedBitmap: Bitmap) {
                    // Ignores a bitmap for any URL other than the current picUrl.
                    if (picUrl?.equals(url) == true) {
                        runOnUi {
                            if (loadedBitmap != null) {
                                // Sets a copy with the same config and mutability, not the bitmap
                                // handed over by the loader.
                                val newBitmap=loadedBitmap.copy(loadedBitmap.config,loadedBitmap.isMutable)
                                guideImage?.setImageBitmap(newBitmap)
                            }
                        }
                    }
                }

                override fun onFailed() {
                }
            })
        }
    }

    fun addListener() {
        EventBus.getInstance().subscribe("AuthStatusEvent", listener)
    }

    fun removeListener() {
        EventBus.getInstance().unsubscribe("AuthStatusEvent", listener)
    }

    /**
     * Unsubscribes on every dismiss, including the close-button path.
     */
    override fun dismiss() {
        super.dismiss()
        removeListener()
    }

    /**
     * Must be used before showDialog, since bindViews reads these fields only once; effectId is
     * passed to every report.
     */
    constructor(context: Context, effectId: Long, subtitle: String?, btnTitle: String?, picurl: String?) : this(context) {
        this.subtitleText = subtitle
        this.buttonText = btnTitle
        this.picUrl = picurl
        this.mEffectId = effectId
    }
}
