/*
 * Static helpers for 2D point math on PointF: Euclidean distance, midpoint, and a signed angle
 * between two vectors. angleBetween uses distance for the vector lengths, gets the unsigned angle
 * from the dot product, and takes its sign from a cross product.
 */
package com.ss.android.medialib.illustrator.stickers;

import android.graphics.PointF;

public class GeometryUtils {
    public static final double distance(final PointF p1, final PointF p2) {
        float abs_x = Math.abs(p1.x - p2.x);
        float abs_y = Math.abs(p1.y - p2.y);
        double dis = Math.sqrt(abs_x * abs_x + abs_y * abs_y);
        return dis;
    }

    public static final PointF midpoint(final PointF p1, final PointF p2) {
        PointF midPoint = new PointF();
        midPoint.set((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
        return midPoint;
    }

    /**
     * Signed angle in degrees between the vectors p1->p2 and o1->o2.
     */
    public static final double angleBetween(final PointF p1, final PointF p2,
                                            final PointF o1, final PointF o2) {
        PointF v1 = new PointF(p2.x - p1.x, p2.y - p1.y);
        PointF v2 = new PointF(o2.x - o1.x, o2.y - o1.y);
        double det_v11_v12 = distance(p2, p1);
        double det_v21_v22 = distance(o2, o1);
        double angle_in_degrees = 0;
        double angle_in_radians = 0;
        // The cosine is the dot product divided by the product of the lengths. If either vector
        // has zero length this is 0 divided by 0, which gives NaN, and NaN passes through the
        // clamps and acos unchanged.
        double cos = (v1.x * v2.x + v1.y * v2.y) / (det_v11_v12 * det_v21_v22);
        // Rounding can push the ratio slightly outside [-1, 1], where Math.acos returns NaN, so it
        // is clamped first.
        if (cos > 1) {
            cos = 1;
        }
        if (cos < -1) {
            cos = -1;
        }
        angle_in_radians = Math.acos(cos);
        angle_in_degrees = angle_in_radians / Math.PI * 180.0;
        float relative_y2 = p2.y - p1.y;

        float relative_x2 = p2.x - p1.x;
        float relative_x4 = o2.x - o1.x;
        float relative_y4 = o2.y - o1.y;

        // The cross product x4*y2 - x2*y4 picks the sign. For example, v1=(0,1) and v2=(1,0) give
        // 1*1-0*0=1 > 0, so +90 is returned. A zero cross product, as with parallel vectors, takes
        // the negative branch, so opposite vectors give -180.
        float temp = (relative_x4)
                * (relative_y2)
                - (relative_x2)
                * (relative_y4);
        if (temp > 0.0f) {
            return (angle_in_degrees);
        } else {
            return -(angle_in_degrees);
        }
    }
}
