package com.ss.android.eyeu.base.mvp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * A screen of the older app's camera: the views and clicks of one page, which its fragment hands
 * its view lifecycle to.
 */
public class BaseScreen {

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroyView() {
    }
}
