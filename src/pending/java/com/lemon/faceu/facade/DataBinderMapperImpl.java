/*
 * DataBinderMapper subclass whose layout-ID lookup is an empty SparseIntArray with zero initial
 * capacity.
 */
package com.lemon.faceu.facade;

import android.databinding.DataBinderMapper;
import android.util.SparseIntArray;

public class DataBinderMapperImpl extends DataBinderMapper {

  private static final SparseIntArray layoutIdLookup = new SparseIntArray(0);
}
