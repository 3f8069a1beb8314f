package com.ss.android.eyeu.edit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;

/**
 * The editor the camera hands what it took to (intent extras "meida_type_key": 1 photo, 2 video,
 * 3 GIF, with IMAGE_PATH/IMAGE_WIDTH/IMAGE_HEIGHT, VIDEO_PATH/VIDEO_WIDTH/VIDEO_HEIGHT or
 * NORMAL_GIF_PATH/FAST_GIF_PATH). It shows EditGifFragment for a GIF and EditFragment for a photo
 * or a video in its container, with the intent's extras (the keys they read) as their arguments.
 */
public class EditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_content);
        setContentView(content);
        if (savedInstanceState == null) {
            Fragment page = getIntent().getIntExtra("meida_type_key", 0) == 3 ? new EditGifFragment() : new EditFragment();
            page.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_content, page).commit();
        }
    }
}
