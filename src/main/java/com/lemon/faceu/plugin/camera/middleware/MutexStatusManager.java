package com.lemon.faceu.plugin.camera.middleware;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects the engine last reported as applied, kept for the panels. Some effects exclude a
 * filter's inner makeup: one in type slot 4, and the special one in slot 21 (the slot the renderer
 * removes on its own). A switched-off effect excludes nothing.
 */
public class MutexStatusManager {
    private static List<EffectStatus> sStatusList = new ArrayList<>();

    public static void updateStatus(List<EffectStatus> statusList) {
        sStatusList = statusList == null ? new ArrayList<EffectStatus>() : new ArrayList<>(statusList);
    }

    public static List<EffectStatus> getStatusList() {
        return sStatusList;
    }

    public static void clear() {
        sStatusList = new ArrayList<>();
    }

    public static boolean getType4Mutex() {
        return hasEnabled(4);
    }

    public static boolean getSpecialMutex() {
        return hasEnabled(21);
    }

    private static boolean hasEnabled(int type) {
        for (EffectStatus status : sStatusList) {
            if (status.getType() == type && !status.isDisable()) {
                return true;
            }
        }
        return false;
    }
}
