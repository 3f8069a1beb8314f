/*
 * Draws one input texture onto a quad through a GLES 2.0 program that multiplies each texture
 * coordinate by a 4x4 textureTransform, which is the identity unless a matrix is supplied. init
 * must run with a current GL context before draw. draw binds the optional fbo and the program,
 * feeds both coordinate buffers, binds the texture on unit 0, uploads the matrix, draws a triangle
 * strip and unbinds. It neither clears nor sets the viewport, so the caller's viewport applies.
 * Subclasses can add work in onBeforeDraw and onAfterDraw, and destroy deletes the program.
 */
package com.lm.fucamera.filter2;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.OpenGlUtils;

import java.nio.FloatBuffer;

/**
 * @description: 简单的GLProgram
 */
public class NormalFrameRender implements FrameRender {
    private long contextHandle;
    /**
     * The binding target for the input texture; it stays GL_TEXTURE_2D because nothing in this
     * class assigns it.
     */
    private int mTarget = GLES20.GL_TEXTURE_2D;

    protected String vertexShader;
    protected String fragmentShader;
    protected boolean initialized;
    protected int program;
    protected int positionAttrib;
    protected int texCoordAttrib;
    /**
     * A column-major matrix applied to each texture coordinate. For example, -1 at index 0 and 1
     * at index 12 maps s = 0.25 to 0.75, which mirrors the image horizontally.
     */
    protected float[] textureTransform;

    protected int inputTextureLoc;
    protected int transformLoc;

    public int outputWidth;
    public int outputHeight;

    public NormalFrameRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        // Starting from the identity means coordinates pass through unchanged when no matrix is
        // given.
        textureTransform = new float[16];
        Matrix.setIdentityM(textureTransform, 0);
    }

    public NormalFrameRender() {
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 textureTransform;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
    }

    public NormalFrameRender(float[] textureTransform) {
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nuniform mat4 textureTransform;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n}",
                "varying highp vec2 textureCoordinate;\n \nuniform sampler2D inputImageTexture;\n \nvoid main()\n{\n     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}");
        // Copies only the first 16 values. A null or shorter array is logged and leaves the
        // identity in place.
        if (textureTransform != null && textureTransform.length >= 16) {
            System.arraycopy(textureTransform, 0, this.textureTransform, 0, 16);
        } else {
            Log.e("NormalFuCamFrameRender", "apply matrix argument error.");
        }
    }

    public void init() {
        // Saves the current context so destroy can detect being called on a different one.
        contextHandle = OpenGlUtils.getContextHandle();

        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        positionAttrib = GlWrapper.glGetAttribLocation(program, "position");
        inputTextureLoc = GlWrapper.glGetUniformLocation(program, "inputImageTexture");
        texCoordAttrib = GlWrapper.glGetAttribLocation(program, "inputTextureCoordinate");
        // A name that does not match the shader gives -1, and the matching uniform or attribute is
        // then not set.
        transformLoc = GlWrapper.glGetUniformLocation(program, "textureTransform");

        initialized = true;
    }

    /**
     * 输出尺寸信息
     */
    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onSceneUpdated(String stickerParamJsonStr) {
    }

    @Override
    public void prepareScene(FaceDetectResult returnResult, final int width,
                             final int height) {
    }

    public void setInputIndex(int index) {
    }

    protected void onBeforeDraw(final int fbo, final int textureId, final FloatBuffer vertexBuffer, final FloatBuffer texCoordBuffer) {
    }

    protected void onAfterDraw(final int fbo, final int textureId, final FloatBuffer vertexBuffer, final FloatBuffer texCoordBuffer) {
    }

    /**
     * 绘制
     *
     * @param fbo           fbo 纹理
     * @param textureId     将要渲染的textureId
     * @param vertexBuffer  顶点坐标
     * @param textureBuffer 纹理坐标系
     */
    public void draw(final int fbo, final int textureId, final FloatBuffer vertexBuffer,
                     final FloatBuffer textureBuffer) {
        if (!initialized) {
            return;
        }
        // A negative fbo keeps the framebuffer that is already bound.
        if (fbo >= 0) {
            GlWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        }
        GlWrapper.glUseProgram(program);
        onBeforeDraw(fbo, textureId, vertexBuffer, textureBuffer);

        // Rewound because the attribute pointer reads from the buffer's current position; two
        // floats per vertex and four vertices.
        vertexBuffer.position(0);
        GlWrapper.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GlWrapper.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GlWrapper.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GlWrapper.glEnableVertexAttribArray(texCoordAttrib);
        // With -1 nothing is bound, and the sampler reads whatever texture unit 0 already holds.
        if (textureId != -1) {
            GlWrapper.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGlUtils.bindTexture(getTarget(), textureId);
            GlWrapper.glUniform1i(inputTextureLoc, 0);
        }

        // The matrix is uploaded on every draw, with transpose false because the array is
        // column-major.
        GlWrapper.glUniformMatrix4fv(transformLoc, 1, false, textureTransform, 0);
        GlWrapper.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlWrapper.glDisableVertexAttribArray(positionAttrib);
        GlWrapper.glDisableVertexAttribArray(texCoordAttrib);
        // Unbinds the texture so later GL code does not sample this input by accident.
        OpenGlUtils.bindTexture(getTarget(), 0);
        onAfterDraw(fbo, textureId, vertexBuffer, textureBuffer);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void releaseNoGLESRes() {
    }

    private int getTarget() {
        return mTarget;
    }

    public void destroy() {
        initialized = false;
        // The program > 0 test makes repeated destroy calls harmless.
        if (program > 0) {
            GlWrapper.glDeleteProgram(program);
            program = -1;
        }

        if (OpenGlUtils.getContextHandle() != contextHandle) {
            LogUtils.e("NormalFuCamFrameRender", "destroy filter on diff context " + this);
        }
    }
}
