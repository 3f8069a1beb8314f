package com.ss.android.eyeu.common.task;

import com.bytedance.article.common.utility.concurrent.NamedThread;
import com.ss.android.common.AppContext;
import com.ss.android.common.applog.AppLog;
import com.ss.android.eyeu.common.app.BaseAppSettings;
import com.ss.baselibrary.BaseUrlConfig;

import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the server settings on the API host ({"settings_version", "app", "user"}) and hands
 * them to the settings store on its handler.
 */
public class SettingsFetchThread extends NamedThread {

    public static final String SETTINGS_PATH = "/eyeu/settings/";

    private final AppContext appContext;
    private final int version;
    private final boolean firstFetch;
    private final boolean withUser;

    public SettingsFetchThread(AppContext appContext, int version, boolean firstFetch, boolean withUser) {
        super("SettingsFetchThread");
        this.appContext = appContext;
        this.version = version;
        this.firstFetch = firstFetch;
        this.withUser = withUser;
    }

    @Override
    public void run() {
        JSONObject result = null;
        try {
            String url = AppLog.addCommonParams(BaseUrlConfig.buildApiUrl(SETTINGS_PATH)
                    + "?settings_version=" + version + "&first=" + (firstFetch ? 1 : 0)
                    + "&user=" + (withUser ? 1 : 0), true);
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                JSONObject json = new JSONObject(response.body().string());
                JSONObject data = json.optJSONObject("data");
                if (response.isSuccessful()) {
                    result = data;
                }
            } finally {
                response.close();
            }
        } catch (Exception ignored) {
        }
        BaseAppSettings.getInstance(appContext).postSettings(result);
    }
}
