package com.lemon.faceu.plugin.camera.middleware;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects the engine last reported as applied, kept for the panels. Slot 4 holds the face
 * shape and slot 21, the special one the renderer removes on its own, the body shape; an effect
 * that excludes either makes the engine switch that slot off, and that is its mutex. An applied
 * face or body shape is no mutex.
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
        return isSwitchedOff(4);
    }

    public static boolean getSpecialMutex() {
        return isSwitchedOff(21);
    }

    private static boolean isSwitchedOff(int type) {
        for (EffectStatus status : sStatusList) {
            if (status.getType() == type && status.isDisable()) {
                return true;
            }
        }
        return false;
    }
}
