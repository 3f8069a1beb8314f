/*
 * Contract for an object that holds a selected flag and notifies registered listeners.
 */
package com.ss.android.mediaselector.selection;

public interface Selectable {

    void setSelected(boolean selected);

    boolean isSelected();

    void addListener(OnSelectChangedListener listener);

}
