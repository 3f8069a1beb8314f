package com.lemon.faceu.openglfilter.core;

import com.lemon.faceu.sdk.cache.ImageLoader;

/**
 * Holds the image loader the app hands in, through which the filter library loads and decodes its
 * bitmaps.
 */
public class FilterBitmapLoader {
    private static ImageLoader sLoader;

    public static void setLoader(ImageLoader loader) {
        sLoader = loader;
    }
}
