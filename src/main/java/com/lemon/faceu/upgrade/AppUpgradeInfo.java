package com.lemon.faceu.upgrade;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An upgrade as the upgrade prompt gets it ("upgrade_arg"): the server's upgrade data, with the
 * keys that UpgradeInfo reads.
 */
public class AppUpgradeInfo {
    public String version = "";
    public String title = "";
    public String content = "";
    public String downloadUrl = "";
    public String md5Apk = "";
    public boolean forceUpdate;

    /** A text that is no JSON object leaves every field empty. */
    public void parseJson(String json) {
        try {
            JSONObject data = new JSONObject(json);
            version = data.optString("real_version_name");
            title = data.optString("title");
            content = data.optString("whats_new");
            downloadUrl = data.optString("download_url");
            md5Apk = data.optString("md5");
            forceUpdate = data.optString("force_update", "0").equals("1");
        } catch (JSONException e) {
            version = "";
        }
    }
}
