/*
 * Shows the color picker layout and then lets ButterKnife fill mImageView; the bind has to follow
 * setContentView, since the view is looked up in the layout just set.
 */
package com.ss.android.eyeu.video.ui;

import android.app.Activity;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.video.widget.ColorBrushView;

public class ColorPickerActivity extends Activity {
    @Bind(R.id.imageView)
    ColorBrushView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);

        ButterKnife.bind(this);
    }
}
