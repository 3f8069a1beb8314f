/*
 * Groups two result callback interfaces. Implementers of ResultCallback must supply both onResult
 * overloads: one carries an error message and code, the other paths and a video flag.
 */
package com.lemon.faceu.common;

import java.util.List;

/**
 * Callbacks for common uses
 */
public class CommonCallbacks {
    public interface ResultCallback {
        void onResult(boolean isOk, String errorMessage, int errorCode);

        void onResult(boolean isOk, List<String> paths, boolean isVideo);
    }

    public interface LongResultCallback {
        void onResult(boolean isOk, String errorMessage, long longValue);
    }
}
