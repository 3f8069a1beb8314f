package com.ss.android.eyeu.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.model.MediaInfo;

/**
 * The editor that the gallery opens on a picture or video: start() hands it the media, its place
 * in the gallery list and the action that opened it; it shows the picture.
 */
public class EditActivity extends BaseActivity {
    public static final String EXTRA_MEDIA_INFO = "media_info";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ACTION = "action";

    public static void start(Context context, MediaInfo mediaInfo, int position, String action) {
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_MEDIA_INFO, mediaInfo);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_ACTION, action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaInfo mediaInfo = (MediaInfo) getIntent().getSerializableExtra(EXTRA_MEDIA_INFO);
        ImageView image = new ImageView(this);
        if (mediaInfo != null && mediaInfo.type != 2) {
            image.setImageBitmap(BitmapFactory.decodeFile(mediaInfo.path));
        }
        setContentView(image);
    }
}
