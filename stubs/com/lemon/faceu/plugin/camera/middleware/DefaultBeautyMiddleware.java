/* Stand-in for the native default beauty middleware (JNI, not served): renders no beauty; its beauty is always loaded. */
package com.lemon.faceu.plugin.camera.middleware;

public class DefaultBeautyMiddleware {
    public static boolean isBeautyAvailable() {
        return true;
    }
}
