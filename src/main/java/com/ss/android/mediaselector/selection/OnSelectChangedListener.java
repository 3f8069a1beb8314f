/*
 * Callback that receives the new selected state when a Selectable changes.
 */
package com.ss.android.mediaselector.selection;

public interface OnSelectChangedListener {

    void onSelectChanged(boolean selected);

}
