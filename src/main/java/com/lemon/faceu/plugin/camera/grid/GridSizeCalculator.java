/*
 * Works out the pixel size of one grid cell for encoding. It starts from a base side of 960 in
 * high quality or 600 otherwise, then applies the grid's layout type, the cell's aspect flag and
 * the cell's points. A layout type other than 1, 2 or 3 leaves the size at 0 × 0.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.compatibility.SvrDeviceInfo;

import java.util.List;

public class GridSizeCalculator {
    public static Point calculateSize(GridStruct gridStruct, int region, boolean isHighQuality) {
        Point point = new Point();

        GridCell cell = gridStruct.getRegions().get(region);
        int layout = gridStruct.getLayoutType();
        int rows = gridStruct.getRows();
        int columns = gridStruct.getColumns();

        int outputWidth = isHighQuality ? 960 : 600;
        int outputHeight;

        switch (layout) {
            case 1: {
                // The longer side takes the base and the other side follows the ratio, then the
                // frame is split evenly among the cells. For ratio 0.5625 in high quality, height
                // is 960 and width 540, so a 1 × 1 cell is 540 × 960 before rounding.
                if (cell.isKeepAspect()) {
                    float ratio = gridStruct.getRatio();
                    if (ratio >= 1.0f) {
                        outputWidth = isHighQuality ? 960 : 600;
                        outputHeight = (int)(outputWidth / ratio);
                    } else {
                        outputHeight = isHighQuality ? 960 : 600;
                        outputWidth = (int)(outputHeight * ratio);
                    }
                    point = new Point(outputWidth / columns, outputHeight / rows);
                } else {
                    // Gives a fixed 3:4 portrait cell: 720 × 960 in high quality, 450 × 600
                    // otherwise.
                    outputWidth = isHighQuality ? 960 : 600;
                    outputHeight = outputWidth;
                    outputWidth *= (3.0 / 4);

                    point = new Point(outputWidth, outputHeight);
                }

                break;
            }
            case 2: {
                if (region == 0) {
                    outputHeight = isHighQuality ? 960 : 600;
                    outputWidth = outputHeight;
                    point = new Point(outputWidth, outputHeight);
                } else {
                    // Cells after the first are square, with a side set by the cell's width
                    // fraction; a width of 0.25 gives 240 in high quality.
                    outputWidth = isHighQuality ? 960 : 600;

                    List<PointF> points = cell.getPoints();
                    float width = points.get(1).x - points.get(0).x;
                    outputWidth *= width;
                    outputHeight = outputWidth;
                    point = new Point(outputWidth, outputHeight);
                }
                break;
            }

            case 3: {
                outputWidth = isHighQuality ? 960 : 600;
                outputHeight = outputWidth;
                point = new Point(outputWidth, outputHeight);
                break;
            }

            default:
                break;
        }

        // Round both sides down to a multiple of 16
        if (SvrDeviceInfo.recordConfig.useMultipleOf16) {
            point = new Point(point.x & (~15), point.y & (~15));
        }

        return point;
    }
}
