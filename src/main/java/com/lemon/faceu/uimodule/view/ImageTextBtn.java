/*
 * Compound button made of an icon, a label and a small tip image, inflated from a layout and
 * styled from XML attributes. Touch handling is done here: a press shrinks only the icon to 90%,
 * and a release or cancel springs it back. A release also calls the listener given to
 * setOnClickListener, which is stored here and not passed to the superclass.
 * setBtnTextColor(boolean) switches the label color and the text shadow together between two
 * looks.
 */
package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.uimodule.R;
import com.lemon.faceu.uimodule.anim.Interpolators;
import com.lm.components.utils.DimenUtils;

public class ImageTextBtn extends RelativeLayout {

    protected TextView textView;

    protected ImageView iconView;
    protected ImageView redTipView;

    protected Context mContext;
    protected View rootView;

    int mTextColor;
    float mTextSize;

    /**
     * Null when the attribute is absent.
     */
    String mBtnText;
    boolean clickable = true;

    private final float pressedScale = 0.9f;
    ScaleAnimation pressAnimation = null;
    ScaleAnimation releaseAnimation = null;

    /**
     * Icon from XML; 0 when the attribute is absent, in which case the layout's own icon stays.
     */
    int iconResource;

    /**
     * Only set by setBtnImageRes, so it stays -1 when the icon came from XML.
     */
    private int iconResId = -1;

    public ImageTextBtn(Context context) {
        this(context, null);
    }

    public ImageTextBtn(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageTextBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageTextBtn);
        mTextColor = typedArray.getColor(R.styleable.ImageTextBtn_btnTextColor, ContextCompat.getColor(context, R.color.common_black));
        // getDimension returns pixels, so the 11 dp default is already converted, and the size is
        // applied later with COMPLEX_UNIT_PX.
        mTextSize = typedArray.getDimension(R.styleable.ImageTextBtn_btnTextSize, DimenUtils.dpToPx(11));
        mBtnText = typedArray.getString(R.styleable.ImageTextBtn_btnText);
        iconResource = typedArray.getResourceId(R.styleable.ImageTextBtn_btnImageResource, 0);
        typedArray.recycle();

        init(context);
    }

    private void init(Context context) {
        mContext = context;

        // Attaches the inflated layout to this view, so the returned root is this layout itself.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.layout_common_image_textview, this);

        iconView = (ImageView) rootView.findViewById(R.id.iv_btn_icon);

        if (iconResource > 0) {
            iconView.setImageResource(iconResource);
        }

        textView = (TextView) rootView.findViewById(R.id.tv_btn_context);
        textView.setText(mBtnText);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        textView.setTextColor(mTextColor);

        redTipView = (ImageView) rootView.findViewById(R.id.iv_red_tip);

        // Both are turned off so children can draw beyond their own bounds and the padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setBtnImageRes(int resId) {
        // If iconView is null the call does nothing and iconResId is not updated.
        if (iconView != null) {
            iconView.setImageResource(resId);
            iconResId = resId;
        }
    }

    public int getBtnIconResId() {
        return iconResId;
    }

    public void setBtnText(int id) {
        textView.setText(id);
    }

    public void setBtnTextColor(boolean isCreatMain) {
        // true gives white text with a 20% black shadow; false gives black text with a transparent
        // shadow.
        int btnTextColor = isCreatMain ? ContextCompat.getColor(getContext(), R.color.white) : ContextCompat.getColor(getContext(), R.color.common_black);
        ContextCompat.getColor(AppSettings.getInstance().getContext(), R.color.transparent);
        textView.setTextColor(btnTextColor);

        setBtnTextShader(isCreatMain);
    }

    public void setBtnTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setBtnTextShader(boolean isChatView) {
        int shadowColor = isChatView ? ContextCompat.getColor(AppSettings.getInstance().getContext(), R.color.black_twenty_percent) : ContextCompat.getColor(AppSettings.getInstance().getContext(), R.color.transparent);
        float shadowRadius = AppSettings.getInstance().getContext().getResources().getDimension(R.dimen.common_text_shadow_radius);
        // The shadow has zero offset, so it is an even glow of this radius around the glyphs.
        textView.setShadowLayer(shadowRadius, 0, 0, shadowColor);
    }

    public void setRedTipVisible(boolean visible) {
        redTipView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setClickable(boolean clickable) {
        // Does not call super; it only controls whether onTouchEvent animates and dispatches
        // clicks.
        this.clickable = clickable;
    }

    private View.OnClickListener clickListener;

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Kept here instead of in the superclass, so clicks arrive only from onTouchEvent.
        clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Superclass handling runs first, and its return value is ignored.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return true;
        }

        if (!clickable) {
            // Returning false lets the gesture go to views underneath.
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startPressAnimation();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            startReleaseAnimation();
            // Every up event that reaches this point triggers the listener, with no check of where
            // the finger ended.
            if(clickListener != null) {
                clickListener.onClick(this);
            }
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            startReleaseAnimation();
        }
        return true;
    }

    private void startPressAnimation() {
        // Clearing first stops a running release, so the press starts fresh.
        iconView.clearAnimation();
        if (null == pressAnimation) {
            pressAnimation = createPressAnimation();
        }

        iconView.startAnimation(pressAnimation);
    }

    private void startReleaseAnimation() {
        iconView.clearAnimation();
        if (null == releaseAnimation) {
            releaseAnimation = createReleaseAnimation();
        }

        iconView.startAnimation(releaseAnimation);
    }


    private ScaleAnimation createPressAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, pressedScale, 1, pressedScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // With fill-after, the 10 ms shrink keeps the icon at 90% until the release replaces it.
        scaleAnimation.setDuration(10);
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }

    private ScaleAnimation createReleaseAnimation() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(pressedScale, 1, pressedScale, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        scaleAnimation.setDuration(250);
        // Overshoots past full size before settling.
        scaleAnimation.setInterpolator(Interpolators.easeOutBack());
        scaleAnimation.setFillEnabled(true);
        scaleAnimation.setFillBefore(false);
        scaleAnimation.setFillAfter(true);

        return scaleAnimation;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {

        if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
            clearAnimation();
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    public void setImageTextWidth(int width) {
        // Layout params must already exist, from a parent or from setLayoutParams, or this throws.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.width = width;
        setLayoutParams(layoutParams);
    }
}
