package com.lemon.faceu.openglfilter.resource;

import android.opengl.GLES20;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * GL textures the filters keep across frames; releaseAll deletes them when the GL context goes
 * away (on the GL thread).
 */
public class GlResourceManager {
    private static final GlResourceManager INSTANCE = new GlResourceManager();
    private final Set<Integer> textures = new LinkedHashSet<>();

    public static GlResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void track(int textureId) {
        textures.add(textureId);
    }

    public synchronized void releaseAll() {
        if (textures.isEmpty()) {
            return;
        }
        int[] ids = new int[textures.size()];
        int i = 0;
        for (Integer id : textures) {
            ids[i++] = id;
        }
        GLES20.glDeleteTextures(ids.length, ids, 0);
        textures.clear();
    }
}
