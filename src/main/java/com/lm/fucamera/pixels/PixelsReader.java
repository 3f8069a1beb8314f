/*
 * Reads a frame into an ARGB_8888 Bitmap with plain glReadPixels. setSize creates a framebuffer of
 * the requested size, capture lets the listener render into it before reading, and uninit frees
 * it. All calls need a current GL context.
 */
package com.lm.fucamera.pixels;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lm.camerabase.common.GlFrameBuffer;
import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * Description：普通的pixel读取<br>
 */
public class PixelsReader {

    private final String TAG = "PixelsReader";

    protected int mWidth;
    protected int mHeight;
    /**
     * RGBA byte count, width*height*4, e.g. 640x480 gives 1,228,800.
     */
    protected int mSize;

    protected GlFrameBuffer framebuffer;

    public void setSize(int width, int height) {
        if (isFboReusable() && mWidth == width && mHeight == height) {
            return;
        }

        // This is a virtual call, so a subclass's uninit runs here and frees its own resources
        // too.
        uninit();
        mWidth = width;
        mHeight = height;
        mSize = mWidth * mHeight * 4;

        framebuffer = (new GlFrameBuffer(mWidth, mHeight)).create();
    }

    public void uninit() {
        if (framebuffer != null) {
            framebuffer.destroy();
            framebuffer = null;
        }
        mWidth = 0;
        mHeight = 0;
        mSize = 0;
    }

    public Bitmap capture(FboBoundListener listener) {
        // A heap buffer, so array() can hand its backing bytes to invertRgba.
        ByteBuffer rgbaBuf = ByteBuffer.allocate(mSize);
        listener.onFboBound(framebuffer.getFrameBufferId());
        GlWrapper.glFinish();
        LogUtils.i(TAG, "glReadPixels");
        // GL returns rows bottom row first, while Bitmap rows run top down. The bytes go through
        // invertRgba, with the negated height, before the copy.
        GlWrapper.glReadPixels(0, 0, mWidth, mHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgbaBuf);
        LogUtils.i(TAG, "capture width = " + mWidth + " height = " + mHeight);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        JniYuvEntry.invertRgba(rgbaBuf.array(), mWidth, -mHeight);
        bitmap.copyPixelsFromBuffer(rgbaBuf);

        return bitmap;
    }

    /**
     * True only when a framebuffer exists and matches the recorded size; after uninit it is false.
     */
    protected boolean isFboReusable() {
        return framebuffer != null &&
                framebuffer.getWidth() == mWidth &&
                framebuffer.getHeight() == mHeight;
    }

    public int getTextureId() {
        if (framebuffer != null) {
            return framebuffer.getTextureId();
        }

        // Returns -1 when setSize has not run or uninit has freed the framebuffer.
        return -1;
    }
}
