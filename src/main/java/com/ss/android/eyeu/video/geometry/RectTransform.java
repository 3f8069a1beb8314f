package com.ss.android.eyeu.video.geometry;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Rotates both rectangles by the negative of the given degrees, then translates them so that the
 * first one starts at the origin. The results are written back into the given rectangles.
 */
public class RectTransform {

  public static void transformRects(int degrees, Rect portrait, Rect square) {
    Matrix matrix = new Matrix();
    // The angle is negated. For degrees 90, (x,y) maps to (y,-x), so portrait 0,0,100,50 becomes
    // 0,-100,50,0, and after translation 0,0,50,100.
    matrix.setRotate(0 - degrees);

    RectF transformedPortrait = new RectF(portrait);
    RectF transformedSquare = new RectF(square);
    matrix.mapRect(transformedPortrait);
    matrix.mapRect(transformedSquare);

    // 取旋转后的左上角, 用于平移回原点
    float[] points = new float[2];
    points[0] = 0 - transformedPortrait.left;
    points[1] = 0 - transformedPortrait.top;

    // Both rects get the same offset, so square keeps its position relative to portrait.
    matrix.reset();
    matrix.setTranslate(points[0], points[1]);

    matrix.mapRect(transformedPortrait);
    matrix.mapRect(transformedSquare);

    // The int casts truncate toward zero, so fractions from angles that are not multiples of 90
    // are dropped.
    portrait.set(
        (int)transformedPortrait.left,
        (int)transformedPortrait.top,
        (int)transformedPortrait.right,
        (int)transformedPortrait.bottom);

    square.set(
        (int)transformedSquare.left,
        (int)transformedSquare.top,
        (int)transformedSquare.right,
        (int)transformedSquare.bottom);
  }
}
