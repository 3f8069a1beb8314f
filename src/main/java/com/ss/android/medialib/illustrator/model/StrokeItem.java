/*
 * Holds the data of one drawn item, either a path with paint and bounds or text with a position,
 * text paint and line height; kind is fixed at construction.
 */
package com.ss.android.medialib.illustrator.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

public class StrokeItem {

	public Path path;
	public Paint paint;
	public RectF bounds;
	public int kind;
	public String text;
	public int posX;
	public int posY;
	public TextPaint textPaint;
	public int lineHeight;
	
	public StrokeItem(int kind) {
		this.kind = kind;
	}
}
