/*
 * Reads a rendered frame back into a Bitmap through a GLES 3.0 pixel pack buffer. setSize must run
 * first, with a current context. For each new size it builds two pack buffers of width*height*4
 * bytes, full-quad vertex and texture coordinates, a second framebuffer and a NormalFrameRender.
 * capture lets the listener render into the inherited framebuffer, and the render copies that
 * texture into outputFramebuffer. The pixels are then read into the pack buffer at pboIndex, which
 * is mapped and copied into a new ARGB_8888 bitmap.
 */
package com.lm.fucamera.pixels;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.opengl.GLES30;
import android.os.Build;

import com.lm.camerabase.common.GlFrameBuffer;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.gles.Gl30Wrapper;
import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.utils.JniEntryV2;
import com.lm.camerabase.utils.JniYuvEntry;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lemon.faceu.openglfilter.gpuimage.util.TextureCoordinates;
import com.lm.fucamera.filter2.NormalFrameRender;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * Description：从OpenGL中用pixel buffer读取pixel数据<br>
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class PboPixelsReader extends PixelsReader {
    private final String TAG = "PBOPixelsReader";

    /**
     * Selects which of the two pack buffers capture reads into; setSize and uninit reset it to 0.
     */
    private int pboIndex = 0;
    private IntBuffer pboIds;

    private FloatBuffer vertexBuffer;
    private FloatBuffer texCoordBuffer;

    protected GlFrameBuffer outputFramebuffer;
    private NormalFrameRender gpuFilter;


    public PboPixelsReader() {

    }

    @Override
    public void setSize(int width, int height) {
        // Keeps the existing buffers when the size is unchanged. Otherwise super.setSize calls
        // this class's uninit, so the old pack buffers, output framebuffer and render are freed
        // before new ones are made.
        if (isFboReusable() && mWidth == width && mHeight == height) {
            return;
        } else {
            super.setSize(width, height);
        }

        pboIds = IntBuffer.allocate(2);
        Gl30Wrapper.glGenBuffers(2, pboIds);
        Gl30Wrapper.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(0));
        // Each buffer is sized mSize, e.g. 1280x720x4 = 3,686,400 bytes. Passing null reserves the
        // storage without uploading any data.
        Gl30Wrapper.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mSize, null, GLES30.GL_STATIC_READ);
        Gl30Wrapper.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(1));
        Gl30Wrapper.glBufferData(GLES30.GL_PIXEL_PACK_BUFFER, mSize, null, GLES30.GL_STATIC_READ);
        // Unbinding the buffer keeps unrelated pixel reads from writing into it.
        Gl30Wrapper.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);
        pboIndex = 0;

        // Uses 4 bytes per float, in a direct buffer with native order so GL can read it outside
        // the Java heap.
        vertexBuffer = ByteBuffer.allocateDirect(OpenGlUtils.FULL_QUAD_VERTICES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        vertexBuffer.put(OpenGlUtils.FULL_QUAD_VERTICES).position(0);

        // Normal rotation with no flips, so the copy keeps the texture's orientation.
        float[] TEXTURE_COORDINATES = TextureCoordinates.getCoordinates(
                Rotation.NORMAL, false, false);
        texCoordBuffer = ByteBuffer.allocateDirect(TEXTURE_COORDINATES.length * 4)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texCoordBuffer.put(TEXTURE_COORDINATES).position(0);

        // Same size as the source framebuffer, so the copy is one texel to one texel.
        outputFramebuffer = (new GlFrameBuffer(mWidth, mHeight)).create();

        // Created with the identity transform; its output size matches the frame.
        gpuFilter = new NormalFrameRender();
        gpuFilter.init();
        gpuFilter.onOutputSizeChanged(mWidth, mHeight);
    }

    @Override
    public void uninit() {
        // super.uninit frees the source framebuffer and zeroes the sizes, and the resources below
        // belong to this class alone.
        super.uninit();
        if (pboIds != null) {
            Gl30Wrapper.glDeleteBuffers(2, pboIds);
            pboIds = null;
        }
        pboIndex = 0;

        if (outputFramebuffer != null) {
            outputFramebuffer.destroy();
            outputFramebuffer = null;
        }

        if (gpuFilter != null) {
            gpuFilter.releaseNoGLESRes();
            gpuFilter.destroy();
            gpuFilter = null;
        }
    }

    @Override
    public Bitmap capture(FboBoundListener listener) {
        // 在framebuffer中渲染
        listener.onFboBound(framebuffer.getFrameBufferId());
        // Unbinds the listener's framebuffer. draw then binds outputFramebuffer when its id is
        // non-negative, and the read below uses whatever framebuffer is bound.
        Gl30Wrapper.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        gpuFilter.draw(outputFramebuffer.getFrameBufferId(), framebuffer.getTextureId(), vertexBuffer, texCoordBuffer);
        // Waits for the copy to finish before reading its pixels.
        GlWrapper.glFinish();
        LogUtils.i(TAG, "glReadPixels");
        // While a pack buffer is bound, the pixel read writes into that buffer rather than into
        // client memory.
        Gl30Wrapper.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, pboIds.get(pboIndex));
        JniEntryV2.glReadPixels(0, 0, mWidth, mHeight, GLES30.GL_RGBA, GLES30.GL_UNSIGNED_BYTE);
        // Maps all mSize bytes for reading; the result is null when mapping fails.
        ByteBuffer dataBuffer = (ByteBuffer) Gl30Wrapper.glMapBufferRange(GLES30.GL_PIXEL_PACK_BUFFER, 0, mSize, GLES30.GL_MAP_READ_BIT);
        LogUtils.i(TAG, "capture width = " + mWidth + " height = " + mHeight);
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        // If the map failed, the bitmap is returned with its initial pixels and no unmap is done.
        if (dataBuffer != null) {
            JniYuvEntry.copyPixelsFromPBOByteBuffer(bitmap, dataBuffer, mSize);
            Gl30Wrapper.glUnmapBuffer(GLES30.GL_PIXEL_PACK_BUFFER);
        }
        // Unbinds the pack buffer so later reads go to client memory again.
        Gl30Wrapper.glBindBuffer(GLES30.GL_PIXEL_PACK_BUFFER, 0);

        return bitmap;
    }
}
