/*
 * Keeps one selected flag and calls every registered listener, in registration order, each time
 * the flag actually changes value.
 */
package com.ss.android.mediaselector.selection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SelectionController implements Selectable {

    private Context context;
    private List<OnSelectChangedListener> listeners = new ArrayList<>();
    private boolean selected = false;
    private int[] sizes = new int[2];

    public SelectionController(Context context) {
        this.context = context;
    }

    @Override
    public void setSelected(boolean selected) {
        // Setting the current value again does nothing, so listeners hear only real transitions.
        if (this.selected != selected) {
            this.selected = selected;
            notifyListeners(selected);
        }
    }

    private void notifyListeners(boolean selected) {
        for (OnSelectChangedListener listener : listeners) {
            listener.onSelectChanged(selected);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * There is no duplicate check: a listener added twice is called twice per change, and this
     * interface offers no way to remove one.
     */
    @Override
    public void addListener(OnSelectChangedListener listener) {
        listeners.add(listener);
    }

}
