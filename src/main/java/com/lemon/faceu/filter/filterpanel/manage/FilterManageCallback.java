/*
 * ItemTouchListener plus the inclusive adapter-position range that FilterDragCallback lets rows
 * move within.
 */
package com.lemon.faceu.filter.filterpanel.manage;

import com.lemon.faceu.filter.view.touch.ItemTouchListener;

/**
 * 主要用于 Drag 回调
 */
public interface FilterManageCallback extends ItemTouchListener {
    int getStartPosition();

    int getEndPosition();
}
