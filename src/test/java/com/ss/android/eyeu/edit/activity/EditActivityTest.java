package com.ss.android.eyeu.edit.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.ss.android.eyeu.R;
import com.ss.android.eyeu.camera.utils.CameraFileUtils;
import com.ss.android.eyeu.common.main.EyeUApplication;
import com.ss.android.eyeu.edit.controller.FilterController;
import com.ss.android.eyeu.model.MediaInfo;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's editor: a picture opened in EditActivity is edited in its EditScreen and saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = EyeUApplication.class)
public class EditActivityTest {

    private File picture;

    @BeforeClass
    public static void frescoLoaderInTestMode() {
        com.facebook.soloader.SoLoader.setInTestMode();
    }

    @Before
    public void takePicture() throws Exception {
        picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Opens the editor on the picture as the gallery does (EditActivity.start). */
    private EditActivity open(String originalPath) {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        MediaInfo info = new MediaInfo();
        info.type = 1;
        info.mediaSource = 1;
        info.path = picture.getPath();
        info.originalPath = originalPath;
        EditActivity.start(gallery, info, 0, "album");
        return Robolectric.buildActivity(EditActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aPictureIsEditedAndSavedToTheCameraFolder() throws Exception {
        EditActivity activity = open(null);
        View save = activity.findViewById(R.id.tv_save);
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertTrue(activity.getEditController() instanceof FilterController);

        activity.findViewById(R.id.tv_crop).performClick();
        assertEquals(View.VISIBLE, save.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_share).getVisibility());

        save.performClick();
        File[] saved = CameraFileUtils.getImageDir().listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), Files.readAllBytes(saved[0].toPath()));
        assertTrue(saved[0].delete());
        // saving leaves edit mode
        assertEquals(View.INVISIBLE, save.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_share).getVisibility());
    }

    @Test
    public void backInEditModeAsksAndDiscardRestoresTheOriginalWithoutSaving() {
        EditActivity activity = open("/original.jpg");
        activity.findViewById(R.id.tv_art_filter).performClick();

        activity.onBackPressed();
        assertFalse("edit mode asks first", activity.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_save).getVisibility());
        assertEquals(0, CameraFileUtils.getImageDir().listFiles().length);
        // the picture is the original again: it is what is shared now
        activity.findViewById(R.id.tv_share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("original.jpg", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        activity.onBackPressed();
        assertTrue("out of edit mode, back leaves", activity.isFinishing());
    }
}
