/*
 * Draws outlined text with a second, unattached TextView whose paint uses stroke style in the
 * outline color. This view's text, layout params, measure specs and bounds are mirrored onto it,
 * and it is drawn onto the canvas just before this view's own fill text. The outline comes from
 * the strokeColor and strokeWidth XML attributes or from setStroke.
 */
package com.lemon.faceu.business.decorate.gif;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lemon.faceu.uimodule.R;

public class StrokeTextView extends AppCompatTextView {
	private float mStrokeWidth;
	private int strokeColor;
	/**
	 * Not attached to any parent; built with the same context and attributes as this view.
	 */
	private TextView textView = null;

	public StrokeTextView(Context context) {
		super(context);
		textView = new TextView(context);
		applyAttributes(null);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textView = new TextView(context, attrs);
		applyAttributes(attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textView = new TextView(context, attrs, defStyle);
		applyAttributes(attrs);
	}

	public void applyAttributes(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
			// The stroke is applied only when strokeColor is present; width alone is ignored.
			// Width defaults to 1 px and color to opaque black.
			if (a.hasValue(R.styleable.StrokeTextView_strokeColor)) {
				int strokeWidth = a.getDimensionPixelSize(R.styleable.StrokeTextView_strokeWidth, 1);
				int strokeColor = a.getColor(R.styleable.StrokeTextView_strokeColor, 0xFF000000);
				setStroke(strokeWidth, strokeColor);
			}
			a.recycle();
		}
	}

	public void setStroke(float width, int color){
		mStrokeWidth = width;
		strokeColor = color;
		applyStrokeToTextView();
	}

	// the inner text view draws the outline behind this view's text
	private void applyStrokeToTextView() {
		TextPaint paint = textView.getPaint();
		paint.setStrokeWidth(mStrokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		textView.setTextColor(strokeColor);
		// Gravity is copied only at this call, so gravity set later on this view is not mirrored.
		textView.setGravity(getGravity());
		invalidate();
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		textView.setLayoutParams(params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		CharSequence text = textView.getText();
		// Text is synced here and again in onDraw; a mismatch schedules a redraw.
		if (text == null || !text.equals(getText())) {
			textView.setText(getText());
			postInvalidate();
		}
		// The inner view gets the same specs so its measured size follows this view's.
		textView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		textView.layout(l, t, r, b);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		textView.setText(getText());
		// The outline is drawn first so the fill from super.onDraw paints over it, leaving the
		// stroke visible around the glyph edges.
		textView.draw(canvas);
		super.onDraw(canvas);
	}
}
