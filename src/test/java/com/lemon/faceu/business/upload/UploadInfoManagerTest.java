package com.lemon.faceu.business.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lm.components.localserver.LocalServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** The picture page's experience zip goes to the upload host the auth answer names, then is deleted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadInfoManagerTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void theZipIsUploadedWithTheAuthAnswersKeyAndDeleted() throws Exception {
        server = LocalServer.start();
        AppStartTest.startApp();
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("upload", server.url("")));
        JSONObject auth = new JSONObject().put("file_upload_domain", server.host()).put("image_upload_domain", server.host())
                .put("user_key", "uk").put("upload_auth", "auth-1");
        server.answer("/faceu/v3/guest/tt_upload_auth_v4", 200, "application/json",
                new JSONObject().put("ret", 0).put("errmsg", "").put("data", auth.toString()).toString());
        server.answer("/upload", 200, "application/json", "{\"uri\":\"tos/1\"}");
        File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "experience.zip");
        byte[] data = {'P', 'K', 3, 4, 1, 2, 3};
        try (FileOutputStream out = new FileOutputStream(zip)) {
            out.write(data);
        }

        UploadInfoManager.uploadFileToTos(zip.getPath());
        for (int i = 0; i < 200 && zip.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }

        assertFalse("deleted once uploaded", zip.exists());
        LocalServer.Recorded upload = server.requests().get(1);
        assertEquals("/upload", upload.path);
        assertEquals("auth-1", upload.header("Authorization"));
        assertArrayEquals(data, upload.body);
    }
}
