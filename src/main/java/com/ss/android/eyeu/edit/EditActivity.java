package com.ss.android.eyeu.edit;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.base.BaseActivity;

/**
 * The editor the camera hands what it took to (intent extras "meida_type_key": 1 photo, 2 video,
 * 3 GIF, with IMAGE_PATH/IMAGE_WIDTH/IMAGE_HEIGHT, VIDEO_PATH/VIDEO_WIDTH/VIDEO_HEIGHT or
 * NORMAL_GIF_PATH/FAST_GIF_PATH). Its pages, EditFragment and EditGifFragment, read the same keys
 * as their arguments and join this host in its container as they build.
 */
public class EditActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(R.id.fragment_content);
        setContentView(content);
    }
}
