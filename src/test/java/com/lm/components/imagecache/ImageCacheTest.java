package com.lm.components.imagecache;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.lemon.faceu.AppStartTest;
import com.lm.components.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

    @Test
    public void servedWatermarkInDiskCacheIsReadOnTheMainThread() throws Exception {
        AppStartTest.startApp();
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = LocalServer.start();
        try {
            Bitmap src = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
            src.eraseColor(Color.rgb(30, 120, 200));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            src.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.answer("/mark.png", 200, "image/png", png.toByteArray());
            String url = server.url("/mark.png");
            Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), app);
            // the disk cache is written after the prefetch finishes
            CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
            for (int i = 0; i < 400 && !ImagePipelineFactory.getInstance().getMainFileCache().hasKey(key); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }

            // as the picture page reads its watermark, on the main thread
            Bitmap mark = ImageCache.INSTANCE.getBitmapSync(app, url);

            assertNotNull("watermark read", mark);
            assertEquals(20, mark.getWidth());
            assertEquals(10, mark.getHeight());
        } finally {
            server.close();
        }
    }
}
