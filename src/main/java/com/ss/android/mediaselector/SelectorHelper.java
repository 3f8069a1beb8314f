/*
 * Initializes ImageLoader with the given context; this class does nothing else.
 */
package com.ss.android.mediaselector;

import android.content.Context;

import com.ss.android.mediaselector.util.ImageLoader;

public class SelectorHelper {
	public static void init(Context context) {
		ImageLoader.init(context);
	}
}
