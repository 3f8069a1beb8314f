package com.lemon.faceu.share;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;

import org.json.JSONObject;

/**
 * Share-page reports of the decorate pages.
 */
public class ShareStats {
    /**
     * The long-video page wins over the video page; with neither flag it is the picture page, as
     * in ShareHelper's share reports.
     */
    public static void reportEnterSharePage(boolean longVideo, boolean video, JSONObject params) {
        String event = longVideo ? "long_video_enter_share_page"
                : video ? "video_enter_share_page" : "picture_enter_share_page";
        ReportManager.getInstance().reportEvent(event, params, StatsPltf.TOUTIAO);
    }
}
