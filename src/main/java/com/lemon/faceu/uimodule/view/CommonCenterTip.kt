/*
 * Centered tip panel that inflates its own layout into itself, keeps references to the root, icon
 * and text views, and lets setTip fill in the icon and text.
 */
package com.lemon.faceu.uimodule.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lemon.faceu.uimodule.R

class CommonCenterTip @JvmOverloads constructor(ctx : Context, attrs : AttributeSet? = null, defStyle : Int = 0) :
        RelativeLayout(ctx, attrs, defStyle){
    var rlRoot : RelativeLayout? = null
    var ivIcon : ImageView? = null
    var tvText : TextView? = null

    init {
        init()
    }

    fun init() {
        LayoutInflater.from(context).inflate(R.layout.layout_common_center_tip, this)
        // If an id is absent from the layout, the matching field stays null and the later ?. calls
        // do nothing.
        rlRoot = findViewById(R.id.rl_common_center_tip_root)
        ivIcon = findViewById(R.id.iv_common_center_tip_icon)
        tvText = findViewById(R.id.tv_common_center_tip_text)
        rlRoot?.setOnClickListener(NoOpClickListener)
    }

    /**
     * icon is a drawable resource id that is passed straight to setImageResource.
     */
    fun setTip(icon : Int, textContent : String) {
        ivIcon?.setImageResource(icon)
        tvText?.text = textContent
    }

    private object NoOpClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // No-op: swallows clicks so they don't reach views below
        }
    }
}
