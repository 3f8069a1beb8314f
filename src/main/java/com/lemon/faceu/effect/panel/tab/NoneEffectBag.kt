/*
 * Builds the "none" effect entry: it inflates a small layout, labels it "none" for accessibility
 * and wires its icon. A tap on the icon posts two hide events to the shared event bus and then
 * runs the block given through setOnClickBlock, if one is set.
 */
package com.lemon.faceu.effect.panel.tab

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.lemon.faceu.common.events.HideSettingContentEvent
import com.lemon.faceu.common.events.HideSettingRatioEvent
import com.lemon.faceu.common.utlis.AccessibilityUtil
import com.lemon.faceu.libeffect.R
import com.lemon.ltui.visibility.inflate
import com.lm.components.thread.event.EventBus

class NoneEffectBag @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val layoutRes = R.layout.effect_none_bar_item
    private lateinit var iconView: ImageView
    private var clickBlock: (() -> Unit)? = null

    fun setOnClickBlock(block: () -> Unit) {
        clickBlock = block
    }

    /**
     * Returning true consumes every touch on this view, so touches never reach the views beneath
     * it.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return true
    }

    init {
        inflate(layoutRes, true).let { tabLayout ->
            AccessibilityUtil.setAccessibilityLabel(tabLayout, "none")
            // the icon view is cached in the layout's tag
            iconView = tabLayout.getTag(R.id.ivNoneEffectIcon) as? ImageView
                ?: (tabLayout.findViewById<View>(R.id.ivNoneEffectIcon) as ImageView).also {
                    tabLayout.setTag(R.id.ivNoneEffectIcon, it)
                }
            iconView.setOnClickListener {
                EventBus.getInstance().post(HideSettingContentEvent())
                EventBus.getInstance().post(HideSettingRatioEvent())
                // The block is null until setOnClickBlock is called, in which case a click only
                // posts the two events.
                clickBlock?.invoke()
            }
        }
    }
}
