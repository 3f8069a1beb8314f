/*
 * Holds following-shot report context in public static fields and merges it into analytics events
 * sent through ReportManager to the TOUTIAO platform. While the flag is enabled, fillReport writes
 * six keys (speed, material, material_id, material_rank, imitation_sticker and
 * imitation_sticker_id) into the caller's object. While it is disabled, the object comes back
 * unchanged. Disabling resets only the two imitation-sticker fields, so speed and the material
 * values carry over.
 */
package com.lemon.faceu.followingshot;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lm.components.report.util.ReportLog;

import org.json.JSONException;
import org.json.JSONObject;

public class FsReportManager {

    public static boolean enabled = false;
    public static String speed = "normal";
    public static String material = "";
    public static String materialId = "";
    public static String materialRank = "";
    public static String imitationSticker = "";
    public static String imitationStickerId = "";


    public static void setEnabled(boolean set) {
        enabled = set;
        if (!enabled)
            clear();
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static JSONObject fillReport(JSONObject paramsObject) {

        if (!enabled) {
            return paramsObject;
        }

        // A failing put is logged, and the object is returned holding whatever keys were written
        // before the failure.
        try {
            paramsObject.put("speed", speed);
            paramsObject.put("material", material);
            paramsObject.put("material_id", materialId);
            paramsObject.put("material_rank", materialRank);
            paramsObject.put("imitation_sticker", imitationSticker);
            paramsObject.put("imitation_sticker_id", imitationStickerId);

        } catch (JSONException e) {
            ReportLog.e("FsReportManager", "error at getFsReportJson :" + e.getMessage());
        }
        return paramsObject;
    }

    public static void reportWithParams(String event, JSONObject paramsObject) {
        ReportManager.getInstance().reportEvent(event, fillReport(paramsObject), StatsPltf.TOUTIAO);
    }

    /**
     * Sends the event with no parameters, so the following-shot fields are not attached.
     */
    public static void reportEvent(String event) {
        ReportManager.getInstance().reportEvent(event, StatsPltf.TOUTIAO);
    }

    public static void clear() {
        imitationSticker = "";
        imitationStickerId = "";
    }


}
