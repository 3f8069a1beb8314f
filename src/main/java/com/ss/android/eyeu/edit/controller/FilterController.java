package com.ss.android.eyeu.edit.controller;

import android.view.View;

/** The filter layer's controller: as the layer moves in, the edit bar fades in and the top and bottom bars fade out. */
public class FilterController extends EditController {

    public void attachViews(final View topLayout, final View bottomLayout, final View editLayout) {
        addLayerListener(new LayerListener() {
            @Override
            public void onProgress(float progress) {
                topLayout.setAlpha(1 - progress);
                bottomLayout.setAlpha(1 - progress);
                editLayout.setAlpha(progress);
            }

            @Override
            public void onFinish() {
            }
        });
    }
}
