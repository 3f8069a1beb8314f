/*
 * Reports the AB vid to the report manager as a one-parameter event, sent to a single stats
 * platform.
 */
package com.lemon.faceu.core.ablib;

import com.lemon.faceu.datareport.manager.ReportManager;
import com.lemon.faceu.datareport.manager.StatsPltf;

import java.util.HashMap;
import java.util.Map;

public class ClientAbReporter implements AbVidReporter {
    @Override
    public void reportVid(String vid) {
        // A capacity of 1 fits the single clientABVid entry.
        Map<String, String> params = new HashMap<>(1);
        params.put("clientABVid", vid);
        ReportManager.getInstance().reportEvent("faceu_libra_clientab_info", params, new StatsPltf[]{StatsPltf.TOUTIAO});
    }
}
