package com.ss.android.eyeu.screen;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/** Screen measures the camera lays its bars out by. */
public class ScreenSizeHelper {

    /** the navigation bar's size: what the real screen has beyond the app's area (0 x 0 without one) */
    public static Point getNavigationBarSize(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point app = new Point(), real = new Point();
        display.getSize(app);
        display.getRealSize(real);
        if (real.x > app.x) {
            return new Point(real.x - app.x, app.y);
        }
        if (real.y > app.y) {
            return new Point(app.x, real.y - app.y);
        }
        return new Point();
    }

    /** The screen's width (x) and height (y) in pixels. */
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
