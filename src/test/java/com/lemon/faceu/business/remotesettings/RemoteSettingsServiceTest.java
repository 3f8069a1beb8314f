package com.lemon.faceu.business.remotesettings;

import com.android.maya_faceu_android.service_remote_setting.RemoteSettingService;
import com.lemon.faceu.AppStartTest;
import com.lemon.faceu.business.advertisement.recommend.RecommendHelper;
import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.contants.UrlHostManagerV2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import my.maya.android.sdk.service_seek.ServiceLocator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings the remote settings service receives are applied to the stores and hosts. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RemoteSettingsServiceTest {

    @Test
    public void receivedSettingsAreApplied() throws Exception {
        AppStartTest.startApp();
        RemoteSettingService service = ServiceLocator.getService(RemoteSettingService.class);
        JSONObject app = new JSONObject()
                .put("op_new_coming", new JSONObject().put("tip", "new"))
                .put("faceu_publish_to_duoshan", new JSONObject().put("op_save_and_send", 2))
                .put("faceu_api_domain", new JSONObject().put("api",
                        new JSONObject().put("configure", "http://127.0.0.1:9")))
                .put("shootingrec", new JSONObject().put("cv", 3)
                        .put("cm", new JSONObject().put("url_prefix", "http://127.0.0.1:9/rec/"))
                        .put("cd", new JSONArray().put(new JSONObject().put("name", "rec1").put("res_type", 1)
                                .put("res_url", "bg.png").put("width", 720).put("height", 1280).put("dailycount", 1)
                                .put("totalcount", 3).put("endtime", 4102444800000L)
                                .put("play", new JSONObject().put("action_type", 1).put("btn_url", "btn.png")
                                        .put("deeplink", "faceu://main").put("width", 200).put("height", 80)))));

        service.onSettingsReceived(app, new JSONObject());

        KVSysConfigStorage kv = KVSysConfigStorage.getInstance();
        for (int i = 0; i < 100 && !UrlHostManagerV2.globalConfigUrl.startsWith("http://127.0.0.1:9"); i++) {
            Thread.sleep(50);
        }
        assertEquals("{\"tip\":\"new\"}", kv.getString("tips_data_key", ""));
        // only 1 switches save-and-send on
        assertEquals(0, kv.getInt("sys_info_save_and_send", -1));
        assertTrue(UrlHostManagerV2.globalConfigUrl, UrlHostManagerV2.globalConfigUrl.startsWith("http://127.0.0.1:9/"));
        // the recommend page after shooting keeps the served config
        assertEquals(3, RecommendHelper.getLocalVersion());
        assertEquals("http://127.0.0.1:9/rec/bg.png", RecommendHelper.loadRecommendList().get(0).getBackgroundUrl());
    }

    @Test
    public void aServedRecommendationWithoutStartTimeIsInItsShowWindow() throws Exception {
        JSONObject rec = new JSONObject()
                .put("cm", new JSONObject().put("url_prefix", "http://127.0.0.1:9/rec/"))
                .put("cd", new JSONArray().put(new JSONObject().put("name", "rec1").put("res_type", 1)
                        .put("res_url", "bg.png").put("width", 720).put("height", 1280).put("dailycount", 1)
                        .put("totalcount", 3).put("endtime", System.currentTimeMillis() / 1000L + 86400L)
                        .put("play", new JSONObject().put("action_type", 1).put("btn_url", "btn.png")
                                .put("deeplink", "faceu://main").put("width", 200).put("height", 80))));

        // with no "starttime" the item is shown from now on
        assertTrue(RecommendHelper.isInShowTime(RecommendHelper.parseRecommendJson(rec).get(0)));
    }
}
