/* Stand-in for the native alternate beauty middleware (JNI, not served): renders no beauty; its beauty is always loaded. */
package com.lemon.faceu.plugin.camera.middleware;

public class AlternateBeautyMiddleware {
    public static boolean isBeautyAvailable() {
        return true;
    }
}
