/*
 * A button that drops to a configurable alpha while pressed and returns to full alpha on release
 * or cancel.
 */
package com.lemon.faceu.decorate;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.lemon.faceu.uimodule.R;

public class CommonButton extends AppCompatButton {

    public CommonButton(Context context) {
        this(context,null);
    }

    public CommonButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.buttonStyle);
    }

    public CommonButton(Context context, AttributeSet attrs, int defStyleAttr) {
        // The pressed alpha comes from the pressFloat attribute and defaults to pressedAlpha.
        // Field initializers run right after super returns, so pressedAlpha is already 0.5 at this
        // point.
        super(context, attrs, defStyleAttr);
        //获取在attrs当中对应的自定义属性集合
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CommonButton, defStyleAttr, 0);
        //通过集合拿到对应的自定义属性，第二个参数是默认值，必须设置
        mAlpha = typedArray.getFloat(R.styleable.CommonButton_pressFloat, pressedAlpha);
        // Returns the TypedArray to the system pool. It must not be read after this.
        typedArray.recycle();
    }

    float mAlpha ;
    float normalAlpha = 1;
    float pressedAlpha = 0.5f;

    /**
     * Alpha changes only on down, up and cancel, and moves leave it as is. The super result is
     * returned, so normal click and press handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            setAlpha(mAlpha);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setAlpha(normalAlpha);
        }

        return super.onTouchEvent(event);
    }
}
