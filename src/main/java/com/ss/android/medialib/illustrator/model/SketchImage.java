/*
 * Holds a bitmap with its bounds, an optional matrix and a scale starting at 3.
 */
package com.ss.android.medialib.illustrator.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class SketchImage {

	public RectF bounds = new RectF();
	public Matrix matrix;
	public Bitmap bitmap;
	public float scale = 3.0F;
}
