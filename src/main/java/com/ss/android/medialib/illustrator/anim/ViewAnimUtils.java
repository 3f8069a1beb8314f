package com.ss.android.medialib.illustrator.anim;

import android.content.Context;
import android.view.View;

/**
 * Fades the editor's bars out of the way while a finger draws, and back afterwards.
 */
public class ViewAnimUtils {
    private static final long FADE_MS = 200;

    public static void hide(Context context, View view) {
        view.animate().alpha(0f).setDuration(FADE_MS);
    }

    public static void show(Context context, View view) {
        view.animate().alpha(1f).setDuration(FADE_MS);
    }
}
