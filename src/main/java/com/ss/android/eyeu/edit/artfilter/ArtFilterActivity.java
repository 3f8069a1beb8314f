package com.ss.android.eyeu.edit.artfilter;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.eyeu.base.BaseActivity;

/**
 * Only the start() of the art filter screen, as the gallery's art page calls it; the screen itself
 * (src/pending/.../edit/artfilter/ArtFilterActivity.java) comes into the build with edit/artfilter
 * and replaces this file.
 */
public class ArtFilterActivity extends BaseActivity {
    public static void start(Activity activity, String url, String from, int requestCode) {
        Intent intent = new Intent(activity, ArtFilterActivity.class);
        intent.putExtra("extra_path", url);
        intent.putExtra("from", from);
        activity.startActivityForResult(intent, requestCode);
    }
}
