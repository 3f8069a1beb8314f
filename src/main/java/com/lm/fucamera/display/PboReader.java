/*
 * Reads rendered pixels back from the GPU through OpenGL ES 3 pixel pack buffers. init, which must
 * run on a thread with a current GL context, allocates two buffers of width*height*4 bytes, a
 * framebuffer and a NormalFrameRender. drawToPbo draws a texture through that render and reads the
 * rect region into the buffer at readIndex; copyToBitmap later maps that buffer and copies it into
 * a Bitmap through native code. canRead reports whether a read has been made since construction or
 * the last uninit, and uninit frees every GL object.
 */
package com.lm.fucamera.display;

import static android.opengl.GLES20.GL_FRAMEBUFFER;
import static android.opengl.GLES20.GL_RGBA;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES30.GL_MAP_READ_BIT;
import static android.opengl.GLES30.GL_PIXEL_PACK_BUFFER;
import static android.opengl.GLES30.GL_STATIC_READ;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;

import com.lm.camerabase.common.GlFrameBuffer;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.gles.Gl30Wrapper;
import com.lm.camerabase.utils.DebugFlags;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.fucamera.display.coords.CoordsUtil;
import com.lm.fucamera.filter2.NormalFrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Pixel Buffer Object for OpenGL ES
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PboReader {
    private FloatBuffer textureBuffer;
    private FloatBuffer vertexBuffer;
    private IntBuffer pboIds;
    private int pboSize;
    private GlFrameBuffer frameBuffer;
    private NormalFrameRender pboFrameRender;
    private int mWidth;
    private int mHeight;
    private boolean hasData = false;
    /**
     * Region that glReadPixels reads and copyToBitmap maps; its width*height*4 bytes must fit in
     * pboSize, because it is read into and mapped from a buffer of that size.
     */
    private Rect mRect;
    /**
     * Set to 0 and 1 by init; drawToPbo and copyToBitmap both use the buffer at readIndex.
     */
    private int writeIndex;
    private int readIndex;

    /**
     * Only stores the sizes and the region; no GL work happens until init.
     */
    public PboReader(int width, int height, Rect rect) {
        this.mWidth = width;
        this.mHeight = height;
        this.mRect = rect;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void init() {
        // Direct, native-order buffers with 4 bytes per float; their positions are reset so GL
        // reads from the start.
        textureBuffer = ByteBuffer.allocateDirect(DebugFlags.TEXTURE_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        textureBuffer.put(DebugFlags.TEXTURE_COORDS).position(0);
        float[] vertexCoords = CoordsUtil.getVertexCoords(Rotation.NORMAL, false, false);
        vertexBuffer = ByteBuffer.allocateDirect(vertexCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertexCoords).position(0);

        // For example, 720x1280 gives 3,686,400 bytes per buffer.
        pboSize = mWidth * mHeight * 4; // 4 bytes per RGBA pixel
        pboIds = IntBuffer.allocate(2);
        Gl30Wrapper.glGenBuffers(2, pboIds);

        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds.get(0));
        // Storage is allocated with no initial data; GL_STATIC_READ hints that GL writes the data
        // and the app reads it.
        Gl30Wrapper.glBufferData(GL_PIXEL_PACK_BUFFER, pboSize, null, GL_STATIC_READ);

        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        Gl30Wrapper.glBufferData(GL_PIXEL_PACK_BUFFER, pboSize, null, GL_STATIC_READ);

        // Unbinding makes later glReadPixels calls elsewhere write to client memory instead of
        // this buffer.
        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, 0);

        // The offscreen target and the render are sized to the full width and height, not to the
        // rect.
        frameBuffer = new GlFrameBuffer(mWidth, mHeight).create();
        pboFrameRender = new NormalFrameRender();
        pboFrameRender.init();
        pboFrameRender.onOutputSizeChanged(mWidth, mHeight);

        readIndex = 0;
        writeIndex = 1;
    }

    /**
     * False until the first drawToPbo after init, and false again after uninit.
     */
    public boolean canRead() {
        return hasData;
    }

    /**
     * Needs a prior drawToPbo. It maps the rect's bytes from offset 0, where glReadPixels put
     * them; a 100x50 rect maps 20,000 bytes.
     */
    public void copyToBitmap(Bitmap bitmap) {
        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        int size = mRect.width() * mRect.height() * 4;
        ByteBuffer buffer = (ByteBuffer) Gl30Wrapper.glMapBufferRange(GL_PIXEL_PACK_BUFFER, 0, size, GL_MAP_READ_BIT);
        // A failed map leaves the bitmap unchanged; the buffer is still unmapped and unbound.
        if (buffer != null) {
            JniYuvEntry.copyPixelsFromPBOByteBuffer(bitmap, buffer, size);
        }
        Gl30Wrapper.glUnmapBuffer(GL_PIXEL_PACK_BUFFER);
        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, 0);
    }

    public void drawToPbo(int texture) {
        // Does nothing before init or after uninit, since uninit nulls both fields.
        if (pboFrameRender == null || frameBuffer == null) {
            return;
        }
        Gl30Wrapper.glBindFramebuffer(GL_FRAMEBUFFER, 0);
        // Draws the texture through pboFrameRender, passing the id of the offscreen framebuffer
        // that init created.
        pboFrameRender.draw(frameBuffer.getFrameBufferId(), texture, vertexBuffer, textureBuffer);

        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, pboIds.get(readIndex));
        // With a pixel pack buffer bound, glReadPixels stores the rect's RGBA bytes in that buffer
        // object instead of client memory, so the call can return before the copy finishes.
        JniEntryV2.glReadPixels(mRect.left, mRect.top, mRect.width(), mRect.height(), GL_RGBA, GL_UNSIGNED_BYTE);

        // Both bindings are cleared so that later GL code in the frame is not affected.
        Gl30Wrapper.glBindBuffer(GL_PIXEL_PACK_BUFFER, 0);
        Gl30Wrapper.glBindFramebuffer(GL_FRAMEBUFFER, 0);
        hasData = true;
    }

    public void uninit() {
        // Each resource is nulled after it is freed, so a second uninit does nothing.
        if (pboIds != null) {
            Gl30Wrapper.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        if (pboFrameRender != null) {
            pboFrameRender.releaseNoGLESRes();
            pboFrameRender.destroy();
            pboFrameRender = null;
        }
        hasData = false;
    }
}
