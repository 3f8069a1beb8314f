package com.lemon.faceu.core.av.widget;

import java.util.Locale;

/**
 * Time labels of the video controls.
 */
class BeautifyController {

    /** Milliseconds as minutes:seconds, e.g. 75500 gives "01:15". */
    static String formatTime(int millis) {
        int seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
