package com.ss.android.eyeu.collage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.eyeu.base.BaseActivity;

/**
 * The collage of the pictures that the gallery's collage page chose: start() hands over their
 * paths (launch mode 1: opened straight from the effect store); it lays them out one above another.
 */
public class CollageActivity extends BaseActivity {
    public static final String EXTRA_PATHS = "paths";
    public static final String EXTRA_LAUNCH_MODE = "launch_mode";

    public static void start(Activity activity, String[] paths, int requestCode, int launchMode) {
        Intent intent = new Intent(activity, CollageActivity.class);
        intent.putExtra(EXTRA_PATHS, paths);
        intent.putExtra(EXTRA_LAUNCH_MODE, launchMode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        String[] paths = getIntent().getStringArrayExtra(EXTRA_PATHS);
        for (String path : paths == null ? new String[0] : paths) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            column.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(column);
    }
}
