/*
 * Draws a text sticker whose content box is sized from the measured text. The text can be laid out
 * horizontally, as centered lines split on newlines, or vertically, one character per row. Each
 * draw rescales the font from a base size by the sticker's total scale rate. Text, typeface and
 * orientation changes remeasure the bounds, and the content box is rebuilt from those bounds.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.ss.android.medialib.R;

public class TextSticker extends AbsSticker {

	private String text;
	private int textColor;
	private int textSize;
	/**
	 * Advance width of one wide glyph at the current size, used to estimate line widths and the
	 * vertical column width.
	 */
	private float charWidth;
	private float lineHeight;
	private Typeface typeface;
	private boolean vertical;
	private final Paint paint = new Paint();
	private final Rect textBounds = new Rect();
	/**
	 * Stores base text size when scale rate is 1.0f
	 */
	private int baseTextSize;

	public TextSticker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		stickerType = AbsSticker.StickersType.TEXT;
		textSize = resources.getDimensionPixelSize(R.dimen.media_stickers_default_text_size);
		// The base size is the size at scale rate 1; each draw multiplies it by the current rate.
		baseTextSize = textSize;
		vertical = false;
		setMaxScaleRate(10000.0f);
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(textSize);
		paint.setStrokeWidth(3.0f);
		paint.setShadowLayer(5, 3, 2, Color.parseColor("#44000000"));
	}
	
	/**
	 * Bounds are remeasured at rate 1 and the box is rebuilt on the next draw, because width and
	 * height swap roles between the two layouts.
	 */
	public void toggleVertical() {
		vertical = !vertical;
		updateTextBounds(true);
		setIsInitOnDraw(true);
	}
	
	private void drawVertical(Canvas canvas, float rate, RectF rect) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		float startX = rect.centerX();
		// The first baseline sits 20 * rate below the top, which matches half of the 40 px margin
		// added in getMiddleRectInitHeight.
		float startY = rect.top + 20 * rate + lineHeight - fm.bottom
				- 3.0f * rate;
		char c;
		final int length = text.length();
		for (int i = 0; i < length; ++i) {
			c = text.charAt(i);
			canvas.drawText(String.valueOf(c), startX, startY, paint);
			startY += paint.descent() - paint.ascent();
		}
	}
	
	private void drawHorizontal(Canvas canvas, float rate, final RectF rect) {
		final Paint.FontMetrics fm = paint.getFontMetrics();
		
		final float lineHeight = fm.bottom - fm.top;
		final float height = rect.height();
		// This gives the baseline of a single line centered vertically in the rect. The next
		// statement shifts it up for more lines: with 3 lines it moves up by 1.5 * lineHeight -
		// 0.5 * lineHeight = one lineHeight, so the middle line stays centered.
		float startY = height - (height - lineHeight) / 2.0f - fm.bottom + rect.top - 3.0f * rate;
		
		final String[] lines = text.split("\n");
		
		startY = startY - (lines.length / 2.0f) * lineHeight + lineHeight / 2.0f;
		
		for (final String line : lines) {
			canvas.drawText(line, rect.centerX(), startY, paint);
			startY += paint.descent() - paint.ascent();
		}
	}

	@Override
	protected void drawContent(Canvas canvas) {
		float rate = getTotalScaleRate();
		// The border is drawn with the text paint, so its width scales with the sticker and it
		// takes the text color.
		paint.setStrokeWidth(3.0f * rate);
		
		RectF rect = getMiddleRect();
		if (isActive() && isBorderVisible())
		{
			canvas.drawLine(rect.left,rect.top,rect.right,rect.top,paint);//画上横线
			canvas.drawLine(rect.right,rect.top,rect.right,rect.bottom,paint);//画右竖线
			canvas.drawLine(rect.right,rect.bottom,rect.left,rect.bottom,paint);//画下横线
			canvas.drawLine(rect.left,rect.bottom,rect.left,rect.top,paint);//画左竖线
		}
		// Recomputes textSize, charWidth and lineHeight for this frame. For example, a base of 40
		// at rate 1.5 gives 60.
		updateTextSize(rate);
		if (vertical) {
			drawVertical(canvas, rate, rect);
		} else {
			drawHorizontal(canvas, rate, rect);
		}
	}
	
	@Override
	protected float getMiddleRectInitWidth() {
		// The 40 px adds a 20 px margin on each side of the measured text.
		return textBounds.width() + 40;
	}
	@Override
	protected float getMiddleRectInitHeight() {
		return textBounds.height() + 40;
	}
	
	public String getText() {
		return text;
	}
	
	public void setText(String text, boolean isRotatable) {
		this.text = text;
		updateTextBounds(isRotatable);
		// Before the sticker is first laid out, the box cannot be reset yet, so the rebuild is
		// deferred to the next draw.
		if (isInitialized()) {
			resetMiddleRect();
		} else {
			setIsInitOnDraw(true);
		}
	}
	
	public Typeface getTypeface() {
		return typeface;
	}
	
	/**
	 * Updates typeface, and need compute bound again
	 * @param typeface New value for typeface
	 */
	public void setTypeface(Typeface typeface) {
		if (this.typeface == null
				|| !this.typeface.equals(typeface)) {
			this.typeface = typeface;
			paint.setTypeface(this.typeface);
			// updateTextBounds(false) then stores this rate-scaled size as the new base size.
			updateTextSize(getTotalScaleRate());
			updateTextBounds(false);
			invalidate();
		}
	}
	
	public int getTextColor() {
		return textColor;
	}
	
	public void setTextColor(int textColor) {
		if (textColor != this.textColor) {
			this.textColor = textColor;
			paint.setColor(this.textColor);
			invalidate();
		}
	}
	
	/**
	 * Re-compute width,height and middle rect.
	 * 
	 * @param isRotatable
	 *            If true, text size is recomputed for scale rate 1.0f;
	 *            otherwise the current text size becomes the base text size
	 */
	private void updateTextBounds(boolean isRotatable) {
		// True remeasures at rate 1, so the bounds reflect the base size; false keeps the current
		// size and adopts it as the base.
		if (isRotatable) {
			updateTextSize(1.0f);
		} else {
			baseTextSize = textSize;
		}
		textBounds.left = 0;
		textBounds.top = 0;
		if (vertical) {
			textBounds.right = (int) (textBounds.left + charWidth);
			textBounds.bottom = (int) (textBounds.top + lineHeight * text.length());
		} else {
			final String[] lines = text.split("\n");
			int bottom = 0;
			int width = 0;
			for (final String line : lines) {
				// textBounds serves as scratch space for each line's measurement; the final right
				// and bottom are set after the loop.
				paint.getTextBounds(line, 0, line.length(), textBounds);
				bottom += paint.descent() - paint.ascent();
				if (width < textBounds.right - textBounds.left) {
					width = textBounds.right - textBounds.left;
				}
				// Each line's width is at least its character count times charWidth. For example,
				// 5 characters at a charWidth of 30 give 151.
				if (width < line.length() * charWidth) {
					width = (int) (line.length() * charWidth + 1);
				}
			}
			
			textBounds.right = textBounds.left + width + 20;
			textBounds.bottom = textBounds.top + bottom;
		}
		updateMiddleRect();
	}
	
	private void updateTextSize(float rate) {
		// The int cast truncates, so a base of 33 at rate 0.5 gives 16.
		textSize = (int) (baseTextSize * rate);
		paint.setTextSize(textSize);
		float[] widths = new float[1];
		// One wide glyph is measured as the per-character width estimate.
		paint.getTextWidths("智", widths);
		charWidth = widths[0];
		final Paint.FontMetrics fm = paint.getFontMetrics();
		lineHeight = fm.bottom - fm.top;
	}
}
