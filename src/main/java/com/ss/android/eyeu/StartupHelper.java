package com.ss.android.eyeu;

import android.app.Activity;

import com.ss.android.eyeu.common.app.BaseAppData;
import com.ss.update.UpdateManager;

/**
 * Readies what the main screen's start needs before its update check: the update manager is set
 * up by the application's main-process start; a start that skipped it gets it here, with the
 * app data (when it stands) as the listener that prompts the user.
 */
public class StartupHelper {

    public static void init(Activity activity) {
        if (UpdateManager.getInstance() == null) {
            UpdateManager.init(activity, BaseAppData.isInitialized() ? BaseAppData.getInstance() : null);
        }
    }
}
