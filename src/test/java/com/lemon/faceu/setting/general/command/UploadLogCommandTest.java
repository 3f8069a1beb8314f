package com.lemon.faceu.setting.general.command;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.Constants;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.setting.R;
import com.lm.components.localserver.LocalServer;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.ZoneInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The developer console's uploadlog: a file token from the server, then today's log goes up to the CDN with it. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadLogCommandTest {
    private LocalServer server;

    @After
    public void tearDown() {
        server.close();
    }

    /** The Qiniu SDK asks its zone server for the bucket's upload host: here the local server. */
    @SuppressWarnings("unchecked")
    private void zoneAnswersLocalServer(String token) throws Exception {
        Class<?> indexClass = Class.forName("com.qiniu.android.common.AutoZone$ZoneIndex");
        Method fromToken = indexClass.getDeclaredMethod("getFromToken", String.class);
        fromToken.setAccessible(true);
        Field zones = AutoZone.class.getDeclaredField("zones");
        zones.setAccessible(true);
        Map<String, Long> frozen = new HashMap<>();
        frozen.put(server.host(), 0L);
        ((Map<Object, ZoneInfo>) zones.get(AutoZone.autoZone)).put(fromToken.invoke(null, token),
                new ZoneInfo(86400, Collections.singletonList(server.host()), frozen));
    }

    @Test
    public void uploadlogSendsTodaysLog() throws Exception {
        server = LocalServer.start();
        AppStartTest.startApp();
        UrlHostManagerV2.updateApiHosts(Collections.singletonMap("upload", server.url("")));
        String token = "testAccessKey:testSign=:" + Base64.encodeToString(
                "{\"scope\":\"faceu-log\",\"deadline\":4102444800}".getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        zoneAnswersLocalServer(token);
        server.answer("/faceu/v3/selfdefupload.php", 200, "application/json",
                "{\"ret\":0,\"data\":{\"filename\":\"log/manual.zip\",\"qiniutoken\":\"" + token + "\"}}");
        server.answer("/", 200, "application/json", "{\"key\":\"log/manual.zip\",\"hash\":\"Fh1\"}");
        File log = new File(Constants.logDir, "Fu_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".xlog");
        log.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("a log line".getBytes(StandardCharsets.UTF_8));
        }

        CommandActivity console = Robolectric.buildActivity(CommandActivity.class).setup().get();
        ((EditText) console.findViewById(R.id.edit_command)).setText("uploadlog 1");
        console.findViewById(R.id.btn_execute).performClick();

        LocalServer.Recorded upload = null;
        for (int i = 0; i < 200 && upload == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            for (LocalServer.Recorded r : server.requests()) {
                if (r.path.equals("/")) {
                    upload = r;
                }
            }
        }
        assertTrue("the success toast, shown on the main thread",
                ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.str_manual_log_success)));
        assertTrue("the log goes up with the token", upload != null && upload.bodyText().contains(token));
    }
}
