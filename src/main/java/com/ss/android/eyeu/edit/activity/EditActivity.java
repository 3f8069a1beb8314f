package com.ss.android.eyeu.edit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ss.android.eyeu.base.BaseActivity;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.edit.controller.EditController;
import com.ss.android.eyeu.model.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The editor that the gallery opens on a picture or video: start() hands it the media, its place
 * in the gallery list and the action that opened it. Its EditScreen shows it; this host follows the
 * screen's back, save and share, and hands the screen's layer controller to the edit tools.
 */
public class EditActivity extends BaseActivity implements EditActivityHost {
    public static final String EXTRA_MEDIA_INFO = "media_info";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ACTION = "action";

    private EditScreen mScreen;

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
        mScreen = new EditScreen(this, mediaInfo, getIntent().getStringExtra(EXTRA_ACTION));
        mScreen.mBackSubject.subscribe(ignored -> finish());
        mScreen.mSaveImageSubject.subscribe(this::save);
        mScreen.mShareSubject.subscribe(share -> startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                .setType(share.first == 1 ? "image/*" : "video/*").putExtra(Intent.EXTRA_STREAM, share.second)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), null)));
    }

    /** Writes the edited picture into the gallery's camera folder and leaves edit mode. */
    private void save(MediaInfo mediaInfo) {
        File saved = new File(CameraFileUtils.getImageDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            Files.copy(new File(mediaInfo.path).toPath(), saved.toPath());
            mediaInfo.path = saved.getPath();
        } catch (IOException e) {
            saved.delete();
            Toast.makeText(this, "Could not save the picture", Toast.LENGTH_SHORT).show();
            return;
        }
        mScreen.exitEditMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mScreen.onResume();
    }

    @Override
    protected void onPause() {
        mScreen.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        mScreen.onBackKey();
        mScreen.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mScreen.onDestroy();
        super.onDestroy();
    }

    @Override
    public EditController getEditController() {
        return mScreen.getController();
    }
}
