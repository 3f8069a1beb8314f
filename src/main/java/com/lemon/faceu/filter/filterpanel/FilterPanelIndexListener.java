/*
 * Single-method callback that receives an index when the implementer is told it changed.
 */
package com.lemon.faceu.filter.filterpanel;

public interface FilterPanelIndexListener {
    void onIndexChanged(int index);
}
