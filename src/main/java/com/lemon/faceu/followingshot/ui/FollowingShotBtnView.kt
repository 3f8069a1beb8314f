/*
 * An ImageTextBtn subclass that hides its text label and, at construction, caches a core new-user
 * check and a Handler bound to the main thread.
 */
package com.lemon.faceu.followingshot.ui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import com.lemon.faceu.common.settings.FuCore
import com.lemon.faceu.uimodule.view.ImageTextBtn

class FollowingShotBtnView @JvmOverloads constructor(context: Context,
                                                     attrs: AttributeSet? = null,
                                                     defStyleAttr: Int = 0)
    : ImageTextBtn(context, attrs, defStyleAttr){
    private val isCoreEnabled: Boolean
    private val uiHandler: Handler

    /**
     * Every read returns true, whatever the button's state.
     */
    val isDisable: Boolean
        get() = true

    init {
        // The value 8 is View.GONE, so the label takes no layout space.
        textView.visibility = 8
        this.isCoreEnabled = FuCore.getCore().checkNewUser()
        this.uiHandler = Handler(Looper.getMainLooper())
    }
}
