package com.ss.android.eyeu.camera;

import com.ss.android.eyeu.camera.utils.FilterCatalog;

/** Which camera scene a filter belongs to: the catalog's filters are the person scene's. */
public class FilterNameUtils {

    public static String getSceneName(String filterName) {
        return FilterCatalog.names.contains(filterName) ? "PERSON" : "NONE";
    }
}
