/*
 * Single-method contract for passing download listeners along with a request for a filter data
 * update.
 */
package com.lemon.faceu.filter.data.data.c;

import com.lemon.faceu.filter.data.data.FilterDownloadListener;

import java.util.List;

public interface FilterListener {
    void updateWithListeners(List<FilterDownloadListener> listeners);
}
