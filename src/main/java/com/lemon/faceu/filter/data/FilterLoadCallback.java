package com.lemon.faceu.filter.data;

/**
 * Told by FilterLoadManager when the download of a queued filter ends.
 */
public interface FilterLoadCallback {
    void onLoadResult(boolean success, long filterId);
}
