package com.lemon.faceu.uimodule.fragment;

import android.os.Bundle;

/**
 * A screen that shows the tips of the fragments it holds and hears when one of them finishes
 * (the request code it was started with, its result code and data).
 */
public interface TipHost {
    void onFragmentFinish(int reqCode, int result, Bundle outParams, Bundle extras);
}
