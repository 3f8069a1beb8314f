/*
 * Keeps one shared instance, created lazily with double-checked locking, that stores one
 * DecorateController and one DecorateListener so separate parts of the app can register them and
 * later fetch them; each set call replaces the earlier object.
 */
package com.lemon.faceu.decorate;

import com.lemon.faceu.decorate.listener.DecorateController;
import com.lemon.faceu.decorate.listener.DecorateListener;

public class DecorateManager {
    /**
     * volatile so the double-checked creation in getInstance hands other threads a fully built
     * object.
     */
    private static volatile DecorateManager instance;

    public static DecorateManager getInstance() {
        if (instance == null) {
            synchronized (DecorateManager.class) {
                if (instance == null) {
                    instance = new DecorateManager();
                }
            }
        }
        return instance;
    }

    private DecorateController listener;
    private DecorateListener callback;

    public void setListener(DecorateController listener) {
        this.listener = listener;
    }

    public void setCallback(DecorateListener callback) {
        this.callback = callback;
    }

    public DecorateController getListener() {
        return listener;
    }

    public DecorateListener getCallback() {
        return callback;
    }
}
