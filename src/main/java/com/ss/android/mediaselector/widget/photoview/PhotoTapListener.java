package com.ss.android.mediaselector.widget.photoview;

import android.view.View;

/** Told of a tap on the photo, where it fell as fractions (0..1) of the view's width and height. */
public interface PhotoTapListener {
    void onPhotoTap(View view, float xInPercents, float yInPercents);
}
