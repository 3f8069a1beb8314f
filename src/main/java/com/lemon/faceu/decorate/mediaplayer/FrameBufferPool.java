package com.lemon.faceu.decorate.mediaplayer;

import android.opengl.GLES20;
import android.util.Pair;

import com.lm.camerabase.utils.OpenGlUtils;

import java.util.concurrent.Semaphore;

/**
 * A ring of framebuffers (framebuffer id, texture id) of one size, made on the GL thread. A
 * buffer handed to a consumer is bound to the consumer's fence (bindOutput); acquire() waits on
 * that fence before the buffer is drawn into again.
 */
public class FrameBufferPool {
    private final int capacity;
    private int width;
    private int height;
    private Pair<Integer, Integer>[] buffers;
    private Semaphore[] fences;
    private int next;

    public FrameBufferPool(int capacity) {
        this.capacity = capacity;
    }

    /**
     * A new size drops the buffers made for the old one.
     */
    public void setSize(int width, int height) {
        if (this.width != width || this.height != height) {
            destroy();
            this.width = width;
            this.height = height;
        }
    }

    @SuppressWarnings("unchecked")
    public Pair<Integer, Integer> acquire() {
        if (buffers == null) {
            int[] framebuffers = new int[capacity];
            int[] textures = new int[capacity];
            GLES20.glGenFramebuffers(capacity, framebuffers, 0);
            GLES20.glGenTextures(capacity, textures, 0);
            buffers = new Pair[capacity];
            fences = new Semaphore[capacity];
            for (int i = 0; i < capacity; i++) {
                OpenGlUtils.createFramebufferTexture(framebuffers[i], textures[i], width, height);
                buffers[i] = new Pair<>(framebuffers[i], textures[i]);
            }
            next = 0;
        }
        int index = next;
        next = (next + 1) % capacity;
        Semaphore fence = fences[index];
        if (fence != null) {
            // The consumer releases the fence once it no longer reads the texture.
            try {
                fence.acquire();
                fence.release();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fence.acquireUninterruptibly();
                fence.release();
            }
            fences[index] = null;
        }
        return buffers[index];
    }

    /**
     * The buffer whose texture is textureId stays untouched until fence is released.
     */
    public void bindOutput(int textureId, Semaphore fence) {
        if (buffers == null) {
            return;
        }
        for (int i = 0; i < buffers.length; i++) {
            if (buffers[i].second == textureId) {
                fences[i] = fence;
                return;
            }
        }
    }

    public void destroy() {
        if (buffers == null) {
            return;
        }
        for (Pair<Integer, Integer> buffer : buffers) {
            GLES20.glDeleteTextures(1, new int[]{buffer.second}, 0);
            GLES20.glDeleteFramebuffers(1, new int[]{buffer.first}, 0);
        }
        buffers = null;
        fences = null;
    }
}
