package com.ss.android.mediaselector.overlay;

/** Told when the preview's top and bottom bars are to hide (true) or show (false). */
public interface PreviewBarListener {
    void onBarsToggled(boolean isGone);
}
