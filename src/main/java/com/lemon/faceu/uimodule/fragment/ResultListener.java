package com.lemon.faceu.uimodule.fragment;

import android.os.Bundle;

/**
 * Receives the result a child fragment finishes with, keyed by the request code it was started
 * with.
 */
public interface ResultListener {
    void onFragmentResult(int reqCode, int resultCode, Bundle params, Bundle resultData);
}
