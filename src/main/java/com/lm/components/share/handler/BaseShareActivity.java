package com.lm.components.share.handler;

import android.app.Activity;
import android.os.Bundle;

/**
 * Blank screen that hosts one platform SDK share and closes itself on the result.
 */
public abstract class BaseShareActivity extends Activity {

    protected abstract int getContentLayout();

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void onInitData(Bundle bundle) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayout());
        initViews(savedInstanceState);
        onInitData(getIntent().getExtras());
    }
}
