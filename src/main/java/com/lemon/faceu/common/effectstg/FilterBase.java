package com.lemon.faceu.common.effectstg;

/**
 * Marks the filter data that FilterDataManager hands to its download listeners (FilterStruct).
 */
public interface FilterBase {
}
