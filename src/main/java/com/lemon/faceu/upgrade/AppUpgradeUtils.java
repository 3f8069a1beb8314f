package com.lemon.faceu.upgrade;

import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.common.settings.AppSettings;
import com.lemon.faceu.upgrade.force.ForceUpgradeActivity;

import org.json.JSONObject;

/** The upgrade flow's shared parts: the downloader the app installs at start. */
public class AppUpgradeUtils {

    private static UpgradeDownloader sDownloader;

    public static void setDownloader(UpgradeDownloader downloader) {
        sDownloader = downloader;
    }

    /** After a version change: the tag that asked for this is cleared, so it runs once. */
    public static void clearUpgradeRecord() {
        AppSettings.getInstance().getPreferences().edit().remove("clear_upgrade_tag").apply();
    }

    /** Opens the forced upgrade prompt for the server's "update" block (picture, download link). */
    public static void handleForceUpdate(Context context, JSONObject update) {
        if (update == null) {
            return;
        }
        Intent intent = new Intent(context, ForceUpgradeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pic_url", update.optString("pic_url"));
        intent.putExtra("downloadurl", update.optString("downloadurl"));
        intent.putExtra("cleartoken", update.optInt("cleartoken"));
        context.startActivity(intent);
    }
}
