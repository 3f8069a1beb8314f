package com.lm.camerabase.common;

import android.opengl.GLES20;

import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.utils.OpenGlUtils;

/**
 * A framebuffer with an RGBA texture of width x height as its colour attachment; create() makes
 * both on the GL thread, destroy() deletes them.
 */
public class GlFrameBuffer {
    private final int width;
    private final int height;
    private int frameBufferId = -1;
    private int textureId = -1;

    public GlFrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public GlFrameBuffer create() {
        int[] framebuffers = new int[1];
        int[] textures = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GlWrapper.glGenTextures(1, textures, 0);
        frameBufferId = framebuffers[0];
        textureId = textures[0];
        OpenGlUtils.createFramebufferTexture(frameBufferId, textureId, width, height);
        return this;
    }

    public void destroy() {
        if (textureId != -1) {
            GlWrapper.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
        if (frameBufferId != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBufferId}, 0);
            frameBufferId = -1;
        }
    }

    public int getFrameBufferId() {
        return frameBufferId;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
