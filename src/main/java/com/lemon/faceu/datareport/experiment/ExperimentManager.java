package com.lemon.faceu.datareport.experiment;

import android.content.Context;

public class ExperimentManager {
    public static void init(Context context) {
    }

    /**
     * Passes straight through to the data platform ExperimentManager.refresh with no local state or checks.
     */
    public static void refresh() {
        com.bytedance.dataplatform.ExperimentManager.refresh();
    }
}
