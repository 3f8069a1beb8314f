/* Stand-in for Fresco 0.x's SoLoaderShim (com.facebook.common.soloader; gone from the served Fresco 1.13). */
package com.facebook.common.soloader;

/**
 * Stand-in for Fresco 0.x's SoLoaderShim: how Fresco's native libraries are loaded. A handler set
 * by the app loads each one; without one, System.loadLibrary does.
 */
public class SoLoaderShim {
    public interface Handler {
        void loadLibrary(String libraryName);
    }

    private static volatile Handler handler;

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static void loadLibrary(String libraryName) {
        Handler h = handler;
        if (h != null) {
            h.loadLibrary(libraryName);
        } else {
            System.loadLibrary(libraryName);
        }
    }
}
