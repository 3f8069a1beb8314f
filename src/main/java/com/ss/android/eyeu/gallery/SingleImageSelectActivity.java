package com.ss.android.eyeu.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ss.android.eyeu.base.BaseActivity;

/**
 * Picks one picture or video for its caller: it shows SingleImageSelectFragment with the caller's
 * title, subtitle and filter, and the fragment sets the result (extras "path" and "type").
 */
public class SingleImageSelectActivity extends BaseActivity {
    public static final int FILTER_ALL = 0;
    public static final int FILTER_IMAGE = 1;
    public static final int FILTER_VIDEO = 2;
    public static final int FILTER_GIF = 3;

    public static void startForResult(Activity activity, String title, String subtitle, int filter, int requestCode) {
        Intent intent = new Intent(activity, SingleImageSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subtitle);
        intent.putExtra("filter", filter);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(android.R.id.widget_frame);
        setContentView(content);
        if (savedInstanceState == null) {
            SingleImageSelectFragment fragment = new SingleImageSelectFragment();
            Bundle args = new Bundle();
            args.putString("title", getIntent().getStringExtra("title"));
            args.putString("subtitle", getIntent().getStringExtra("subtitle"));
            args.putInt("filter", getIntent().getIntExtra("filter", FILTER_ALL));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.widget_frame, fragment).commit();
        }
    }
}
