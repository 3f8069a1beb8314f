/*
 * Loads the H5 configuration once, on the first foreground event after init is called. init
 * subscribes to the app lifecycle's foreground subject on the IO scheduler, and the observer calls
 * H5DataManager.INSTANCE.loadConfig() and then disposes its own subscription, so later foreground
 * events do nothing.
 */
package com.lemon.faceu.business.operation;

import com.lemon.faceu.business.web.data.H5DataManager;
import com.lemon.ltcommon.util.AppLifecycle;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class OperationManager {
    private static OperationManager instance;

    private OperationManager() {
    }

    /**
     * Creates the single instance lazily on the first call and returns that same object
     * afterwards.
     */
    public static OperationManager getInstance() {
        if (instance == null) {
            instance = new OperationManager();
        }
        return instance;
    }

    public void init() {
        // array holder so the observer can dispose its own subscription after the first foreground event
        final Disposable[] disposables = new Disposable[1];
        disposables[0] = AppLifecycle.instance.getForegroundSubject()
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isForeground) throws Exception {
                        // Background events (false) are ignored, and the subscription stays alive
                        // until a true value arrives.
                        if (isForeground) {
                            H5DataManager.INSTANCE.loadConfig();
                            disposables[0].dispose();
                        }
                    }
                });
    }
}
