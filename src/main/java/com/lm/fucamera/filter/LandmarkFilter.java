/*
 * A BaseData subtype tagged by its ID, holding a public Point and PointF array for callers to
 * fill.
 */
package com.lm.fucamera.filter;

import android.graphics.Point;
import android.graphics.PointF;

public class LandmarkFilter extends com.lm.camerabase.data.BaseData {

    public static final String ID = "b";

    public Point point;
    public PointF[] points;

    public LandmarkFilter() {
        super(ID);
    }

}
