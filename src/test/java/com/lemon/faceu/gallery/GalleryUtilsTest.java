package com.lemon.faceu.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GalleryUtilsTest {

    /** Cropped pictures go to gallery_tmp under external storage, named by the current time. */
    @Test
    public void saveBitmapWritesIntoGalleryTmpNamedByTime() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        long before = System.currentTimeMillis();

        String tmp = GalleryUtils.INSTANCE.saveBitmap(bitmap, 0, true);
        String kept = GalleryUtils.INSTANCE.saveBitmap(bitmap, 90, false);

        String dir = Environment.getExternalStorageDirectory() + "/gallery_tmp/";
        assertTrue(tmp, tmp.startsWith(dir) && tmp.endsWith(".jpg.tmp"));
        assertTrue(kept, kept.startsWith(dir) && kept.endsWith(".jpg"));
        long stamp = Long.parseLong(new File(kept).getName().replace(".jpg", ""));
        assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
        // A rotation of 90 is applied before writing: 4x3 becomes 3x4.
        Bitmap written = BitmapFactory.decodeFile(kept);
        assertEquals(3, written.getWidth());
        assertEquals(4, written.getHeight());
    }

    /** The app's start hands in its own runner (GalleryModule); a null task never reaches it. */
    @Test
    public void tasksRunThroughTheRunnerTheAppHandsIn() {
        final List<String> calls = new ArrayList<>();
        GalleryUtils.setTaskExecutor(new GalleryThread.TaskRunner() {
            @Override
            public void execute(@NotNull Runnable runnable) {
                calls.add("execute");
                runnable.run();
            }

            @Override
            public void removeTask(@Nullable Runnable runnable) {
                calls.add("remove");
            }
        });
        Runnable task = new Runnable() {
            @Override
            public void run() {
                calls.add("ran");
            }
        };

        GalleryUtils.INSTANCE.execute(task);
        GalleryUtils.INSTANCE.removeTask(null);
        GalleryUtils.INSTANCE.removeTask(task);

        assertEquals("[execute, ran, remove]", calls.toString());
    }
}
