/*
 * Static entry points for preloading following-shot resources and materials. Both return without
 * doing any work.
 */
package com.lemon.faceu.followingshot.preload;

import android.annotation.SuppressLint;

public class FsPreloader {


    @SuppressLint("CheckResult")
    public static void preloadResources() {


    }

    @SuppressLint("CheckResult")
    public static void preloadMaterials() {
    }


}
