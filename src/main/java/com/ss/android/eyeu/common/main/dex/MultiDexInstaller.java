package com.ss.android.eyeu.common.main.dex;

import android.content.Context;
import android.support.multidex.MultiDex;

/**
 * Installs the app's secondary dex files in the process that starts (the application calls it
 * for its main and push processes).
 */
public class MultiDexInstaller {

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
