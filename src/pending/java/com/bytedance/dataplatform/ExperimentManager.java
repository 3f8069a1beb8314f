package com.bytedance.dataplatform;

import java.util.concurrent.Future;

public class ExperimentManager {
    private static volatile ExperimentRefresher instance;
    private static volatile Future initTask;

    public static void refresh() {
        if (initTask == null) {
            throw new RuntimeException("ExperimentManager has not been init (refresh)");
        }
        try {
            // Blocks until init finishes. An init failure is swallowed and refresh proceeds
            // anyway.
            initTask.get();
        } catch (Exception e) {
            // ignored
        }
        instance.refresh();
    }
}
