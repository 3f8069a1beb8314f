package com.ss.android.eyeu.base;

import android.support.v4.app.Fragment;

/**
 * Base of the older app's fragments (the main screen's pages and the send pages).
 */
public class BaseFragment extends Fragment {
}
