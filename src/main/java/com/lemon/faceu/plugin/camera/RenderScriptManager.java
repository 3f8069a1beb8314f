/*
 * Keeps one lazily created holder of a flag saying whether RenderScript may be used. The flag
 * reads false until init runs, and init sets it to true.
 */
package com.lemon.faceu.plugin.camera;

import com.lemon.faceu.sdk.utils.Logger2;

/**
 * RenderScript管理类
 */
public class RenderScriptManager {

    private static RenderScriptManager instance;
    private boolean canUseRenderScript;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static RenderScriptManager getInstance() {
        if (instance == null) {
            instance = new RenderScriptManager();
        }
        return instance;
    }

    public void init() {
        try {
            canUseRenderScript = true;
            Logger2.i("RenderScriptManager", "can use renderscript");
        } catch (Exception e) {
            canUseRenderScript = false;
            Logger2.i("RenderScriptManager", "can't use renderscript");
        }
    }


    public boolean canUseRenderScript() {
        return canUseRenderScript;
    }
}
