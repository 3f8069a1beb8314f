package com.lemon.faceu.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * The texture view video players draw into; built anew for each player.
 */
public class RebuildTextureView extends TextureView {
    public RebuildTextureView(Context context) {
        super(context);
    }

    public RebuildTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
