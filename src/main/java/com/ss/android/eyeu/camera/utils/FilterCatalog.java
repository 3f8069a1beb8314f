package com.ss.android.eyeu.camera.utils;

import com.ss.android.eyeu.R;

import java.util.Arrays;
import java.util.List;

/**
 * The camera's colour filters after "original": each one's name, as the camera keeps the chosen
 * filter, and its thumbnail, in the same order.
 */
public class FilterCatalog {
    public static final List<String> names = Arrays.asList(
            "young", "leaf", "tokyo", "pink", "mist", "dream", "lullaby", "autumn", "black");

    public static final int[] thumbnails = {
            R.drawable.age, R.drawable.tranquility, R.drawable.reveries, R.drawable.serenity, R.drawable.mist,
            R.drawable.melancholy, R.drawable.lullaby, R.drawable.flipped, R.drawable.memories
    };
}
