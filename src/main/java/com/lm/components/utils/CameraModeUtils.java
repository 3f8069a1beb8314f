package com.lm.components.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

/**
 * Screen shape for the camera layouts: a tall (18:9 and up) screen runs the full-screen camera
 * mode, where the preview fills the screen under the bars and the activity runs immersive.
 */
public final class CameraModeUtils {

    /** Height/width at and above which a screen counts as tall (18:9 = 2.0, 16:9 = 1.78). */
    private static final float TALL_RATIO = 1.9f;
    /** Height/width below which a screen counts as small (4:3 = 1.33, 16:10 = 1.6). */
    private static final float SMALL_RATIO = 1.7f;

    private static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private CameraModeUtils() {
    }

    private static Context context() {
        return AppContext.getAppContext();
    }

    private static DisplayMetrics metrics() {
        Context c = context();
        return c != null ? c.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getWindowHeight() {
        return getScreenHeight();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    /** Height of the whole display, with the system bars. */
    public static int getRealScreenHeight() {
        Context c = context();
        WindowManager wm = c == null ? null : (WindowManager) c.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getScreenHeight();
        }
        Display display = wm.getDefaultDisplay();
        Point p = new Point();
        display.getRealSize(p);
        return p.y;
    }

    private static float ratio() {
        int w = getScreenWidth();
        return w <= 0 ? 0f : getRealScreenHeight() / (float) w;
    }

    public static boolean isTallScreen() {
        return ratio() >= TALL_RATIO;
    }

    public static boolean isFullScreen() {
        return isTallScreen();
    }

    public static boolean isFullScreenMode() {
        return isTallScreen();
    }

    public static boolean isEnabled() {
        return isTallScreen();
    }

    public static boolean isMultiCameraMode() {
        return isTallScreen();
    }

    /** The 1:1 preview is centred with a top margin in full-screen mode. */
    public static boolean useTopMargin() {
        return isTallScreen();
    }

    public static boolean isSmallScreen() {
        return ratio() < SMALL_RATIO;
    }

    public static boolean hasNotch() {
        return NotchUtil.hasNotch(context());
    }

    public static boolean isNotchScreen() {
        return hasNotch();
    }

    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    // ---- immersive mode

    public static void enterImmersive(Activity activity) {
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    public static void enterImmersiveMode(Activity activity) {
        enterImmersive(activity);
    }

    /** Sets up the activity for the screen: immersive on tall screens. */
    public static void setup(Activity activity) {
        setActivityMode(activity, isTallScreen());
    }

    public static void setActivityMode(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            enterImmersive(activity);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /** The system takes immersive mode away while the window is unfocused: set it again. */
    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (hasFocus && isTallScreen()) {
            enterImmersive(activity);
        }
    }

    public static void updateImmersiveMode(Activity activity, boolean hasFocus) {
        if (hasFocus) {
            enterImmersive(activity);
        }
    }
}
