package com.ss.android.eyeu.common.stats;

/** The camera's click events, through EventTracker. */
public class ClickTracker {
    public static final String PREVIEW_SIZE_9_16 = "9:16";
    public static final String PREVIEW_SIZE_3_4 = "3:4";
    public static final String PREVIEW_SIZE_1_1 = "1:1";

    public static void trackClick(String label) {
        EventTracker.trackEvent("click", label);
    }

    public static void trackPreviewSize(String size) {
        EventTracker.trackEvent("preview_size", size);
    }

    public static void trackTouchShot(String label) {
        EventTracker.trackEvent("touch_shot", label);
    }
}
