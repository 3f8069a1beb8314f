/*
 * Static helpers for screen size, vibration, color blending, time formatting, rotation angles and
 * finding an Activity. Screen width and height are read from the default display of the
 * AppSettings context on first use and cached in statics, so later calls keep the first values
 * even after rotation; screenStatus is a shared field read and written only through its accessors.
 */
package com.lemon.faceu.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.DimenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ViewUtils {

    private static int mScreenWidth;
    private static int mScreenHeight;
    public static float screenScale;
    public static int screenDensityA;
    public static int screenDensityB;
    private static int millisPerSecond = 1000;
    private static int screenStatus;

    public static int getScreenWidth() {
        // Zero or negative means not yet measured, so a read that returned 0 is retried on the
        // next call.
        if (mScreenWidth <= 0) {
            DisplayMetrics mDisplayMetrics = getDisplayMetrics();
            mScreenWidth = mDisplayMetrics.widthPixels;
        }
        return mScreenWidth;
    }

    public static int getScreenHeight() {
        if (mScreenHeight <= 0) {
            DisplayMetrics mDisplayMetrics = getDisplayMetrics();
            mScreenHeight = mDisplayMetrics.heightPixels;
        }
        return mScreenHeight;
    }

    private static DisplayMetrics getDisplayMetrics() {
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppSettings.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(mDisplayMetrics);
        return mDisplayMetrics;
    }

    public static void setScreenStatus(int screenStatus) {
        ViewUtils.screenStatus = screenStatus;
    }

    public static int getScreenStatus() {
        return screenStatus;
    }

    public static String formatTimestamp(long timestampSecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Takes seconds, not milliseconds; e.g. 1 is formatted as one second past the epoch in the
        // device time zone.
        Date recordDate = new Date(timestampSecond * millisPerSecond);
        return sdf.format(recordDate);
    }

    /**
     * Vibrate feedback for {@code millis} milliseconds.
     *
     * @param millis Duration of the vibration in milliseconds.
     */
    public static void vibrate(Activity activity, long millis) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(millis);
        }
    }

    /**
     * Vibrate feedback once at intervals (in milliseconds) specified by pattern.
     *
     * @param pattern An array describing the alternating on and off intervals in milliseconds.
     *                The first value in the array is the on interval.
     */
    public static void vibratePattern(Activity activity, long[] pattern) {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index -1 plays the pattern once instead of looping.
        vibrator.vibrate(pattern, -1);
    }

    public static int blendColor(int startColor, int endColor, float ratio) {
        int sr = Color.red(startColor);
        int sb = Color.blue(startColor);
        int sg = Color.green(startColor);

        int sa = Color.alpha(startColor);
        int er = Color.red(endColor);
        int eb = Color.blue(endColor);
        int eg = Color.green(endColor);
        int ea = Color.alpha(endColor);

        // Each channel moves linearly from start toward end, and +0.5 rounds to nearest; e.g. red
        // 0 to 255 at ratio 0.5 gives (int)(0 + 127.5 + 0.5) = 128, and 255 to 0 gives 255 - 127 =
        // 128.
        int newR = (int) (sr + ((er - sr) * ratio + 0.5));
        int newG = (int) (sg + ((eg - sg) * ratio + 0.5));
        int newB = (int) (sb + ((eb - sb) * ratio + 0.5));
        int newA = (int) (sa + ((ea - sa) * ratio + 0.5));

        return Color.argb(newA, newR, newG, newB);
    }

    public static int dpToPx(float dp) {
        return DimenUtils.dp2px(dp);
    }

    /** 从一个Context向上查找其所属的Activity. */
    public static Activity getActivity(Context view) {
        // Walks the base-context chain of wrappers until an Activity appears; null input, or a
        // chain ending in a context that is not a wrapper, returns null, the latter with a
        // warning.
        while (view != null) {
            if (view instanceof Activity) {
                return (Activity) view;
            } else if (view instanceof ContextWrapper) {
                view = ((ContextWrapper) view).getBaseContext();
            } else {
                Logger2.w("ViewUtils", "find non-ContextWrapper in view: " + view);
                return null;
            }
        }
        return null;
    }

    public static int getRealScreenHeight(Context context){
        int heightPx = 0;
        // Falls back to the AppSettings context when none is given; from API 17 getRealMetrics
        // includes system decorations such as the navigation bar, while older versions use
        // getMetrics.
        WindowManager wm = (WindowManager)(context != null ? context: AppSettings.getInstance().getContext()).getSystemService(Context.WINDOW_SERVICE);
        if (wm != null){
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 17)
            {
                display.getRealMetrics(metrics);
            }
            else
            {
                display.getMetrics(metrics);
            }
            heightPx = metrics.heightPixels;
        }else{
            // Without a WindowManager the cached getScreenHeight value is used.
            heightPx = getScreenHeight();
        }
        return heightPx;
    }

    /**
     * For 0, 2 and 3 returns getRotation's angle minus 360, e.g. 0 gives 270 - 360 = -90; every
     * other value, 1 included, gives 0.
     */
    public static int getInverseRotation(int cameraOrientation) {
        int rotation = 0;
        switch (cameraOrientation) {
            case 0:
                rotation = -90;
                break;
            case 2:
                rotation = -270;
                break;
            case 3:
                rotation = -180;
                break;
        }
        return rotation;
    }

    /**
     * 0, 2 and 3 map to 270, 90 and 180 degrees; any other input, including 1, gives 0.
     */
    public static int getRotation(int cameraOrientation) {
        int rotation = 0;
        switch (cameraOrientation) {
            case 0:
                rotation = 270;
                break;
            case 2:
                rotation = 90;
                break;
            case 3:
                rotation = 180;
                break;
        }
        return rotation;
    }
}
