package com.ss.baselibrary.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lm.components.localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;

/**
 * The older app's image loading: after FrescoHelper.initialize (as the app's start calls it), an
 * image that loadImage puts into a drawee is fetched over OkHttp by SafeNetworkFetcher and decoded
 * into the pipeline's cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrescoHelperTest {

    @Test
    public void loadImageFetchesThroughTheAppsNetworkFetcher() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff2e7dd2);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            server.answer("/avatar.png", 200, "image/png", png.toByteArray());

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // the host has no native library folder: Fresco's loader runs in its test mode
            com.facebook.soloader.SoLoader.setInTestMode();
            FrescoHelper.initialize(activity.getApplicationContext());
            SimpleDraweeView view = new SimpleDraweeView(activity);
            activity.setContentView(view);
            String url = server.url("/avatar.png");
            FrescoHelper.loadImage(view, url);
            for (int i = 0; i < 500 && !Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)); i++) {
                Thread.sleep(10);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(Fresco.getImagePipeline().isInBitmapMemoryCache(Uri.parse(url)));
            assertEquals("/avatar.png", server.requests().get(0).path);
        } finally {
            server.close();
        }
    }
}
