/*
 * Holds one sketch page: text and stroke items, placed images, and optional preview and background
 * bitmaps, all as public mutable fields.
 */
package com.ss.android.medialib.illustrator.model;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class SketchData {
	
	public List <StrokeItem> textItems = new ArrayList<StrokeItem>();
	public List <SketchImage> images = new ArrayList<SketchImage>();
	
	public List <StrokeItem> strokes = new ArrayList <StrokeItem>();
	
	public Bitmap preview = null;
	public Bitmap background = null;
}
