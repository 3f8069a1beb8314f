package com.lemon.faceu.uimodule.fragment;

/**
 * A parent fragment that hands data to its FuChildFragments.
 */
public interface ParentDataListener {
}
