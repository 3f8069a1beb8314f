package com.lemon.faceu.business.advertisement;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Readies the host window for a splash ad: the ad covers the whole screen, status bar included.
 */
public class SplashAdWindowUtils {
    public static void setupWindow(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
