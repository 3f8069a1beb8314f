package com.ss.android.chat.upload;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.lm.components.localserver.LocalServer;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.baselibrary.BaseUrlConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The async image upload: the file goes to the upload address on the app's API host and the answer comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadHelperTest {

    private LocalServer server;
    private File image;
    private ImageMessage uploaded;
    private String error;
    private String savedHost;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        savedHost = BaseUrlConfig.apiHost;
        BaseUrlConfig.apiHost = server.url("").replaceAll("/$", "");
        image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @After
    public void tearDown() {
        BaseUrlConfig.apiHost = savedHost;
        server.close();
    }

    private void upload() throws Exception {
        UploadHelper.uploadImage(image, 1, new UploadCallback.ImageUploadCallback() {
            public void onStart() { }
            public void onProgress(int progress) { }
            public void onSuccess(ImageMessage message) { uploaded = message; }
            public void onError(Throwable throwable, String message) { error = message; }
        }).execute2();
        for (int i = 0; i < 500 && uploaded == null && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
    }

    @Test
    public void uploadedImageComesBackAsAnImageMessage() throws Exception {
        server.answer("/im/image/upload/", 200, "application/json",
                "{\"message\":\"success\",\"data\":{\"image_url\":\"http://img.example/photo.png\"}}");
        upload();

        assertEquals("http://img.example/photo.png", uploaded.url);
        assertEquals(40, uploaded.width);
        assertEquals(30, uploaded.height);
        String body = server.requests().get(0).bodyText();
        assertTrue(body.contains("name=\"type\"") && body.contains("filename=\"photo.png\""));
    }

    @Test
    public void refusedUploadReportsTheServersToast() throws Exception {
        server.answer("/im/image/upload/", 200, "application/json", "{\"message\":\"error\",\"toast\":\"too large\"}");
        upload();

        assertEquals("too large", error);
    }
}
