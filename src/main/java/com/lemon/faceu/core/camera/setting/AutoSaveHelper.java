/*
 * Stores the auto-save choice in KVSysConfigStorage under key 20098 as 1 or 0. It then reports the
 * change twice: an "automatic_save" event with an open/close value, and a
 * "click_auto_save_setting_page" event with an on/off value sent to the TOUTIAO platform.
 */
package com.lemon.faceu.core.camera.setting;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;
import com.lemon.faceu.common.database.KVSysConfigStorage;

import java.util.HashMap;
import java.util.Map;

public class AutoSaveHelper {

    public static void setAutoSave(boolean isAutoSave) {
        if (isAutoSave) {
            KVSysConfigStorage.getInstance().setInt(20098, 1);
        } else {
            KVSysConfigStorage.getInstance().setInt(20098, 0);
        }

        // Each event gets its own one-entry map; the second map replaces the first rather than
        // editing it.
        Map<String, String> reportProps = new HashMap<String, String>(1);
        reportProps.put("open", isAutoSave ? "open" : "close");
        ReportManager.getInstance().reportEvent("automatic_save", reportProps, 1);

        reportProps = new HashMap<String, String>(1);
        reportProps.put("click", isAutoSave ? "on" : "off");
        ReportManager.getInstance().reportEvent("click_auto_save_setting_page", reportProps, StatsPltf
                .TOUTIAO);
    }
}
