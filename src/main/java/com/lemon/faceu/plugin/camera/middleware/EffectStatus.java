package com.lemon.faceu.plugin.camera.middleware;

/**
 * One effect applied in the effect engine, as MiddlewareJni.getEffectStatus reports it: its type
 * slot, id, resource path and version, whether it is switched off, and the face/body detections
 * it needs (empty when none).
 */
public class EffectStatus {
    private final int type;
    private final int effectID;
    private final String path;
    private final int version;
    private final boolean disable;
    private final String detectFlags;

    public EffectStatus(int type, int effectID, String path, int version, boolean disable, String detectFlags) {
        this.type = type;
        this.effectID = effectID;
        this.path = path;
        this.version = version;
        this.disable = disable;
        this.detectFlags = detectFlags;
    }

    public int getType() {
        return type;
    }

    public int getEffectID() {
        return effectID;
    }

    public String getPath() {
        return path;
    }

    public int getVersion() {
        return version;
    }

    public boolean isDisable() {
        return disable;
    }

    public String getDetectFlags() {
        return detectFlags;
    }
}
