/*
 * Reports an event under the given key with a single map entry, "action" mapped to the action, and
 * an empty platform array.
 */
package com.lemon.faceu.decorate;

import android.support.annotation.NonNull;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;

import java.util.HashMap;
import java.util.Map;

public class ReportHelper {
    public static void reportAction(@NonNull String key,String action){
        HashMap<String,String> map = new HashMap<>();
        map.put("action",action);
        ReportManager.getInstance().reportEvent(key,(Map) map,new StatsPltf[0]);
    }
}
