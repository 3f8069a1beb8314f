package com.ss.android.eyeu.edit.medialib.illustrator.helper;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Keeps the screen that the illustrator (text, stickers, painter) works for: the last one resumed. */
public class IllustratorHelper {

    private static WeakReference<Activity> current = new WeakReference<>(null);

    public static void onActivityResume(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
