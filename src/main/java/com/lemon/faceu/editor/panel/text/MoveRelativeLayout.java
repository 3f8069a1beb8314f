package com.lemon.faceu.editor.panel.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * The text edit bar: dragged up and down inside its parent's height while touchable; a tap
 * without a drag asks to edit the content.
 */
public class MoveRelativeLayout extends RelativeLayout {

    public interface OnEditContentListener {
        void onEditContent();
    }

    private OnEditContentListener onEditContentListener;
    private boolean touchAble = true;
    private int parentHeight;
    private int yLocation;
    private float downRawY;
    private int downY;
    private boolean dragged;
    private final int touchSlop;

    public MoveRelativeLayout(Context context) {
        this(context, null);
    }

    public MoveRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoveRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnEditContent(OnEditContentListener listener) {
        onEditContentListener = listener;
    }

    public void setTouchAble(boolean touchAble) {
        this.touchAble = touchAble;
    }

    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    /** The bar's top within the parent, the start of the next drag. */
    public void setYLocation(int y) {
        yLocation = y;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchAble || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchAble) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawY = event.getRawY();
                downY = yLocation;
                dragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - downRawY;
                if (!dragged && Math.abs(dy) < touchSlop) {
                    return true;
                }
                dragged = true;
                int maxY = Math.max(0, parentHeight - getHeight());
                yLocation = Math.max(0, Math.min(maxY, (int) (downY + dy)));
                if (getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
                    lp.setMargins(0, yLocation, 0, 0);
                    setLayoutParams(lp);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged && onEditContentListener != null) {
                    onEditContentListener.onEditContent();
                }
                return true;
            default:
                return true;
        }
    }
}
