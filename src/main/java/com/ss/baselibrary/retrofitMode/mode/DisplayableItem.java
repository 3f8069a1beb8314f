package com.ss.baselibrary.retrofitMode.mode;

/**
 * 能在listview上展示的元素
 */

public interface DisplayableItem {
}
