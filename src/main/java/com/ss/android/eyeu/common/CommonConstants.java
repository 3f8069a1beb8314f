package com.ss.android.eyeu.common;

import com.ss.android.medialib.config.MediaPathConfig;

/** Values the camera screens share. */
public class CommonConstants {
    /** the mask categories, in the order of the names in R.array.classify_arrays */
    public static final String[] CLASSIFY_TAGS = {"recommend", "new", "hot", "funny", "cute"};

    /** how far the capture button grows while pressed */
    public static final float PRESS_SCALE = MediaPathConfig.BUTTON_SCALE;
}
