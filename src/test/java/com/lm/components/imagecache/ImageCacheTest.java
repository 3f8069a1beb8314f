package com.lm.components.imagecache;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lemon.faceu.AppStartTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    @Test
    public void loadsImageFileIntoView() throws Exception {
        // Fresco as CoreInitService set it up at start
        AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();

        Bitmap src = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        src.eraseColor(Color.rgb(200, 30, 60));
        File file = File.createTempFile("sticker", ".png");
        FileOutputStream out = new FileOutputStream(file);
        src.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        final ImageView view = new ImageView(app);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<String> loaded = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        ImageCache.INSTANCE.loadString(app, file.getAbsolutePath(), new ImageCache.ImageLoadListener() {
            @Override
            public void onLoaded(String uri, Bitmap bitmap) {
                loaded.set(uri);
                thread.set(Thread.currentThread());
                view.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                done.countDown();
            }

            @Override
            public void onFailed() {
                done.countDown();
            }
        });
        for (int i = 0; i < 400 && done.getCount() > 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            done.await(50, TimeUnit.MILLISECONDS);
        }

        assertTrue("loaded", loaded.get() != null && loaded.get().startsWith("file:"));
        assertEquals("handed over on the main thread", Looper.getMainLooper().getThread(), thread.get());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(24, shown.getWidth());
        assertEquals(16, shown.getHeight());
        assertEquals(Color.rgb(200, 30, 60), shown.getPixel(5, 5));
    }
}
