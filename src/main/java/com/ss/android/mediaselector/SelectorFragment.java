/*
 * Base fragment holding a Selectable listener that a host sets through setListener.
 */
package com.ss.android.mediaselector;

import android.support.v4.app.Fragment;

import com.ss.android.mediaselector.selection.Selectable;

public class SelectorFragment extends Fragment {
	Selectable listener;

	public void setListener(Selectable listener) {
		this.listener = listener;
	}
}
