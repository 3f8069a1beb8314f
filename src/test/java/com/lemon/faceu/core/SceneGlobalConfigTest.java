package com.lemon.faceu.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.contants.UrlHostManagerV2;
import com.lemon.faceu.upgrade.force.ForceUpgradeActivity;
import com.lm.components.localserver.LocalServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;

/** The start asks the global config with the settings; a forced upgrade in it opens the upgrade screen. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SceneGlobalConfigTest {

    @Test
    public void aForcedUpgradeInTheStartsConfigOpensTheUpgradeScreen() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            JSONObject cd = new JSONObject().put("server", new JSONObject().put("isnew", "1"))
                    .put("update", new JSONObject().put("pic_url", server.url("/force.png"))
                            .put("downloadurl", server.url("/app.apk")));
            JSONObject data = new JSONObject().put("config_map",
                    new JSONObject().put("checkconfig", new JSONObject().put("cd", cd)));
            server.answer("/faceu/v3/globalconfig", 200, "application/json",
                    new JSONObject().put("ret", 0).put("data", data).toString());
            UrlHostManagerV2.updateApiHosts(Collections.singletonMap("configure", server.url("")));
            AppStartTest.startApp();
            Application app = RuntimeEnvironment.getApplication();

            Intent upgrade = null;
            for (int i = 0; i < 300 && upgrade == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
                upgrade = shadowOf(app).getNextStartedActivity();
            }
            assertNotNull("no screen opened", upgrade);
            assertEquals(ForceUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
            assertEquals(server.url("/app.apk"), upgrade.getStringExtra("downloadurl"));
            Robolectric.buildActivity(ForceUpgradeActivity.class, upgrade).setup();
        } finally {
            server.close();
        }
    }
}
