/*
 * An EditText that shrinks its text size when the typed text grows wider than the view, never
 * going above the size it started with. It also reports through a listener when the view is
 * measured taller than its last layout. The text watcher added in the constructor reads
 * measuredWidth, which onMeasure refreshes on every pass, so no resizing happens until the view
 * has been measured once.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.text.Editable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bytedance.article.common.utility.DimenUtils;

public class ImeCloseEditText extends EditText {

    private ImeCloseListener imeCloseListener;
    /**
     * Text size in pixels, read once at construction; it is the upper bound for every later
     * resize.
     */
    private float originalTextSize;
    // 测量的控件宽度
    private float measuredWidth;
    /**
     * Set through setTextSizeAutoScale; it chooses which branch afterTextChanged uses to measure
     * the text.
     */
    private boolean textSizeAutoScale;

    public ImeCloseEditText(Context context) {
        this(context, null);
    }

    public ImeCloseEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImeCloseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        originalTextSize = getTextSize();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is zero until the first onMeasure, so edits made before layout leave the
                // size unchanged.
                if (measuredWidth <= 0) {
                    return;
                }
                float measureTextWidth = 0;
                if (textSizeAutoScale) {
                    getPaint().measureText(s.toString());
                } else {
                    // The layout wraps at the view width less a 30-pixel margin; getDesiredWidth
                    // then measures the text as one unwrapped line with the same paint.
                    StaticLayout layout = new StaticLayout(s.toString(), getPaint(), (int) (measuredWidth - 30), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
                    measureTextWidth = Layout.getDesiredWidth(s, layout.getPaint());
                }
                float targetTextSize = DimenUtils.convertTextSize(getContext(), getTextSize());
                // The size shrinks in proportion to the overflow: with measuredWidth 300 the room
                // is 270, so text 540 wide halves the size.
                if (measureTextWidth > measuredWidth - 30f) {
                    targetTextSize = targetTextSize * (measuredWidth - 30) / measureTextWidth;
                }
                // 最大不超过原始文字大小
                if (targetTextSize > originalTextSize) {
                    targetTextSize = originalTextSize;
                }
                setTextSize(targetTextSize);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Get the current size of the layout
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Get the height of the view from its last layout
        int myHeight = getHeight();
        // A height that grew since the last layout, for example 800 against a spec of 1200, is
        // taken as the keyboard closing; the first pass, with height 0, never reports.
        if (myHeight > 0 && myHeight < viewHeight) {
            if (imeCloseListener != null) {
                imeCloseListener.onImeClose();
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Stored after super.onMeasure so the watcher sees the width from this pass.
        measuredWidth = getMeasuredWidth();
    }

    public void setImeCloseListener(ImeCloseListener listener) {
        this.imeCloseListener = listener;
    }

    public void setTextSizeAutoScale(boolean autoScale) {
        this.textSizeAutoScale = autoScale;
    }

    public interface ImeCloseListener {
        public void onImeClose();
    }
}
