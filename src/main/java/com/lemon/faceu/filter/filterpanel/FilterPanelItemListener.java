package com.lemon.faceu.filter.filterpanel;

import com.lemon.faceu.common.effectstg.FilterInfo;

/**
 * Told when the filter panel selects a filter.
 */
public interface FilterPanelItemListener {
    void onItemSelected(boolean isSubThreadCall, int collectionIndex, FilterInfo info, boolean isPreviewMode,
                        boolean isFromUser, boolean playChangeSound);
}
