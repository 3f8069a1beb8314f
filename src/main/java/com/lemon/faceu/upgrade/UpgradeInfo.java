/*
 * Parsed form of the version-check response's data object. fromJson fills it, and the info manager
 * caches the same JSON so the object can be rebuilt on the next start.
 */
package com.lemon.faceu.upgrade;

import org.json.JSONObject;

/**
 * 升级的信息
 */
class UpgradeInfo {

    /**
     * 要弹窗提示升级的版本号
     */
    int tipVersionCode;

    String tipVersionName;

    /**
     * 新的特性
     */
    String whatsNew;

    String title;

    /**
     * 最新的版本号
     */
    int realVersionCode;
    String realVersionName;

    /**
     * 版本别名
     */
    String verboseName;

    /**
     * apk下载的链接
     */
    String downloadUrl;
    /**
     * 是否强制更新。1-是，0-否
     */
    boolean forceUpdate;
    /**
     * 是否预下载
     */
    boolean preDownload;
    /**
     * apk的md5值
     */
    String md5;

    /**
     * Absent required keys throw JSONException, and non-numeric version codes throw
     * NumberFormatException. verbose_name, force_update and pre_download are optional, and the two
     * flags are true only for the string "1". Escaped \n sequences in whats_new become real line
     * breaks.
     */
    static UpgradeInfo fromJson(JSONObject data) throws Throwable {
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.tipVersionCode = Integer.valueOf(data.getString("tip_version_code"));
        upgradeInfo.tipVersionName = data.getString("tip_version_name");

        upgradeInfo.title = data.getString("title");
        upgradeInfo.whatsNew = data.getString("whats_new");
        upgradeInfo.whatsNew = upgradeInfo.whatsNew.replace("\\n", "\n");

        upgradeInfo.realVersionCode = Integer.valueOf(data.getString("real_version_code"));
        upgradeInfo.realVersionName = data.getString("real_version_name");
        upgradeInfo.verboseName = data.optString("verbose_name" , "");
        upgradeInfo.downloadUrl = data.getString("download_url");
        upgradeInfo.forceUpdate = data.optString("force_update" , "0").equals("1");
        upgradeInfo.preDownload = data.optString("pre_download", "0").equals("1");
        upgradeInfo.md5 = data.getString("md5");
        return upgradeInfo;
    }

    String getDisplayVersion(){
        String code = String.valueOf(realVersionCode);
        if (code.length() < 4) {
            return realVersionName;
        } else {
            return code.charAt(0) + "." + code.charAt(1) + "." + code.charAt(2) + "." + code.substring(3);
        }
    }

}
