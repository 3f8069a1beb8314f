/*
 * Vertical button made of an icon and a one-line caption that handles its own touches instead of
 * using the standard click path. A down event shrinks the icon to 90% and marks the button
 * pressed. An up event while still pressed restores the icon and calls the listener stored by
 * setOnClickListener. A cancel, or a move outside the bounds, restores the icon and clears
 * pressed, so the later up fires nothing. setVisibility also reports each value to an optional
 * listener, and the icon, size, caption and caption colour come from XML attributes or the
 * setters.
 */
package com.lemon.faceu.uimodule.view

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lemon.faceu.uimodule.R
import com.lm.components.utils.DimenUtils

class SpringButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView
    private val descriptionView: TextView

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // A disabled button still consumes every event, so touches do not pass to views behind it,
        // whereas a non-clickable one returns false and lets them through.
        if (isEnabled == false) return true
        if (isClickable == false) return false

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                clearAnimation()
                iconView.startAnimation(pressAnimation)
                pressed = true
            }
            MotionEvent.ACTION_UP -> {
                // pressed is false here when a move has left the bounds or a cancel arrived first,
                // which turns the gesture into a non-click.
                if (pressed) {
                    animateRelease()
                    clickListener?.onClick(this)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                animateRelease()
            }
            MotionEvent.ACTION_MOVE -> {
                if (pressed && event != null && !isTouchInside(event.x, event.y)) {
                    animateRelease()
                }
            }
        }
        return true
    }

    private fun animateRelease() {
        clearAnimation()
        iconView.startAnimation(releaseAnimation)
        pressed = false
    }

    /**
     * Coordinates are relative to this view; with a width of 100, an x of -1 counts as outside and
     * 100 counts as inside, since both ends are included.
     */
    private fun isTouchInside(x: Float, y: Float): Boolean {
        return x in 0f..this.width.toFloat() && y in 0f..this.height.toFloat()
    }

    /**
     * Held here instead of being passed to super, so the framework's own click handling never sees
     * it and clicks come only from onTouchEvent.
     */
    private var clickListener : OnClickListener? = null
    private var pressed: Boolean = false
    /**
     * Both animations are built once in init and reused for every press.
     */
    private val pressAnimation: ScaleAnimation
    private val releaseAnimation: ScaleAnimation
    private var visibilityListener : ((Int) -> Unit)? = null

    init {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        isClickable = true
        // Read attributes.
        var icon = 0
        var description = ""
        // Defaults apply when attrs is null or an attribute is missing: no icon, an empty caption,
        // a 32dp square icon, and a selector colour for the caption.
        var secWidth = DimenUtils.dpToPx(32f)
        var secHeight = DimenUtils.dpToPx(32f)
        var descColors: ColorStateList? = null
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SpringButton)
            icon = typedArray.getResourceId(R.styleable.SpringButton_springIcon, 0)
            secWidth = typedArray.getDimensionPixelSize(R.styleable.SpringButton_springIconWidth, secWidth)
            secHeight = typedArray.getDimensionPixelSize(R.styleable.SpringButton_springIconHeight, secHeight)
            description = typedArray.getString(R.styleable.SpringButton_springDesc) ?: ""
            descColors = typedArray.getColorStateList(R.styleable.SpringButton_springDescColor)
            typedArray.recycle()
        }
        val descColorStateList = descColors ?: resources.getColorStateList(R.drawable.more_settings_item_color_selector)
        // Init subviews
        val ivParams = LayoutParams(secWidth, secHeight)
        ivParams.gravity = Gravity.CENTER_HORIZONTAL
        iconView = ImageView(context)
        iconView.isClickable = false
        // The icon goes into the background, so an image drawable from setIcon draws on top of it
        // rather than replacing it.
        iconView.setBackgroundResource(icon)
        addView(iconView, ivParams)

        val tvParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        tvParams.gravity = Gravity.CENTER_HORIZONTAL
        tvParams.topMargin = DimenUtils.dpToPx(3f)
        descriptionView = TextView(context)
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        descriptionView.setTextColor(descColorStateList)
        descriptionView.text = description
        descriptionView.gravity = Gravity.CENTER
        descriptionView.setLines(1)
        descriptionView.maxLines = 1
        addView(descriptionView, tvParams)

        // Scales around the centre from 100% to 90% in 10ms; fillAfter keeps the 90% size after it
        // ends until the release animation runs.
        pressAnimation = ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        pressAnimation.apply {
            duration = 10
            isFillEnabled = true
            fillBefore = false
            fillAfter = true
        }
        releaseAnimation = ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        releaseAnimation.apply {
            duration = 10
            isFillEnabled = true
            fillBefore = false
            fillAfter = true
        }
    }

    override fun onVisibilityChanged(changedView : View, visibility : Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Clears any animation set on this layout when it becomes hidden.
        if (visibility == View.GONE || visibility == View.INVISIBLE) clearAnimation()
    }

    override fun setOnClickListener(l: OnClickListener?) {
        this.clickListener = l
    }

    fun setIcon(drawable: Drawable) = iconView.setImageDrawable(drawable)

    fun setIconId(@DrawableRes icon: Int) = iconView.setBackgroundResource(icon)

    fun setIconWidth(px: Int) {
        // Changes the existing layout params in place; iconView always has them because it was
        // added with ivParams in init.
        iconView.layoutParams.width = px
    }

    fun setIconHeight(px: Int) {
        iconView.layoutParams.height = px
    }

    fun setDescription(@StringRes strId: Int) {
        descriptionView.text = context.getString(strId)
    }

    fun setDescription(desc: String) {
        descriptionView.text = desc
    }

    fun setDescColor(@ColorRes color : Int) {
        descriptionView.setTextColor(resources.getColor(color))
    }

    fun setDescColor(colors : ColorStateList) {
        descriptionView.setTextColor(colors)
    }

    /**
     * The listener receives the requested value after super applies it, including repeats of the
     * current value.
     */
    override fun setVisibility(visibility : Int) {
        super.setVisibility(visibility)
        visibilityListener?.invoke(visibility)
    }

    fun setOnVisibilityChangeListener(block : ((Int) -> Unit)) {
        visibilityListener = block
    }
}
