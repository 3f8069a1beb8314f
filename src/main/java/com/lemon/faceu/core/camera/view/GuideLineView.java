/*
 * Draws an evenly spaced grid over the view: rowNumber horizontal lines and columnNumber vertical
 * lines, with counts, width and colour read from XML attributes and 2 rows and 2 columns by
 * default. A global layout listener, added on attach and removed on detach, stores the current
 * width and height that onDraw uses. Until that listener has run both sizes are 0, so with
 * positive counts onDraw's size checks return before anything is drawn.
 */
package com.lemon.faceu.core.camera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.lemon.faceu.facade.R;
import com.lemon.faceu.sdk.utils.Logger2;

public class GuideLineView extends View {
    private Paint paint;
    private int defaultNumber = 2;
    private int defaultLineWidth = 2;
    /**
     * Splits the spacing remainder in half so the grid stays centred in the view.
     */
    private int halfDivisor = 2;
    private int rowNumber = defaultNumber;
    private int columnNumber = defaultNumber;
    private int lineWidth = defaultLineWidth;
    private int measuredWidth, measuredHeight;
    private int color;

    public GuideLineView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(attrs);
    }

    public GuideLineView(Context context) {
        this(context, null);
    }

    public GuideLineView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(@Nullable AttributeSet attrs) {
        readAttributes(attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(lineWidth);
        paint.setColor(color);
    }

    public void setLineVisible(boolean show) {
        setShow(show);
    }

    private void setShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * With no attributes, the defaults from the field declarations stay in place; the line width
     * attribute is a dimension truncated to whole pixels.
     */
    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GuideLineView);
        lineWidth = (int) typedArray.getDimension(R.styleable.GuideLineView_line_width, defaultNumber);
        rowNumber = typedArray.getInt(R.styleable.GuideLineView_row_number, defaultNumber);
        columnNumber = typedArray.getInt(R.styleable.GuideLineView_column_number, defaultNumber);
        color = typedArray.getColor(R.styleable.GuideLineView_line_color, getResources().getColor(android.R.color.white));
        typedArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener refreshes measuredWidth and measuredHeight after each layout pass and is
        // removed again on detach.
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing is skipped when both counts are zero or less, or when rowNumber is larger than
        // either measured size.
        if (rowNumber <= 0 && columnNumber <= 0) {
            Logger2.e("CompositionView", "lineWidthNumber and lineHeightNumber can't less than 0!");
            return;
        }
        if (rowNumber > measuredWidth) {
            Logger2.e("CompositionView", "lineNumber can't exceed viewWidth!");
            return;
        }
        if (rowNumber > measuredHeight) {
            Logger2.e("CompositionView", "lineNumber can't exceed viewWidth!");
            return;
        }

        // Example: a height of 1001 with 2 rows gives spacing 1001 / 3 = 333, remainder 2 and
        // start 1, so the lines sit at y = 334 and y = 667.
        int rowRemainder = measuredHeight % (rowNumber + 1);
        int startHeight = rowRemainder / halfDivisor;

        int heightSpacing = measuredHeight / (rowNumber + 1);
        for (int i = 1; i < rowNumber + 1; i++) {
            float y = heightSpacing * i + startHeight;
            canvas.drawLine(0, y, measuredWidth, y, paint);
        }

        int visibleHeight = measuredHeight;
        // Columns are centred the same way: a width of 1080 with 2 columns gives spacing 360 and
        // remainder 0, so the lines sit at x = 360 and x = 720.
        int columnRemainder = measuredWidth % (columnNumber + 1);
        int startWidth = columnRemainder / halfDivisor;

        int widthSpacing = measuredWidth / (columnNumber + 1);
        for (int i = 1; i < columnNumber + 1; i++) {
            float x = widthSpacing * i + startWidth;
            canvas.drawLine(x, 0, x, visibleHeight, paint);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            measuredWidth = getWidth();
            measuredHeight = getHeight();
        }
    };
}
