/*
 * Blends two fixed textures with a GLES 2.0 program whose fragment colour is mix(src, dst,
 * factor): factor 0 shows srcTexture, 1 shows dstTexture, 0.5 an even blend. init must run on a
 * thread with a current GL context before draw, because draw does nothing until then.
 * onOutputSizeChanged sets the size that the default onBeforeDraw applies as the viewport, and
 * setFactor sets the weight read at each draw. destroy deletes the program and logs when it runs
 * on a context other than the one init saw. The scene, input-index, pause and resume callbacks are
 * empty.
 */
package com.lm.fucamera.filter2;

import android.opengl.GLES20;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class GradientRender implements FrameRender {

    /**
     * The GL context handle captured by init, which destroy compares against the current handle.
     */
    private long contextHandle;
    protected int program;
    protected int positionAttrib;
    protected int texCoordAttrib;
    protected int srcTextureLoc;
    protected int dstTextureLoc;
    protected int factorLoc;
    /**
     * A value of -1 means no texture, and draw then skips binding that sampler unit.
     */
    private int srcTexture = -1;
    private int dstTexture = -1;
    /**
     * Weight for the shader's factor uniform, e.g. 0.25 gives 75% of the src colour plus 25% of
     * the dst colour; no clamping is applied.
     */
    protected float factor = 0f;
    /**
     * Set by init and cleared by destroy; draw returns at once while it is false.
     */
    protected boolean initialized;
    protected String vertexShader;
    protected String fragmentShader;
    public int outputWidth;
    public int outputHeight;

    /**
     * Only stores the shader sources, because compiling them waits for init and a current GL
     * context.
     */
    private GradientRender(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    /**
     * Runs after the program is bound and the target cleared. It sets the viewport to the full
     * output size, which is 0x0 until onOutputSizeChanged is called, so an override must set its
     * own viewport.
     */
    protected void onBeforeDraw(final int fbo, final int textureId, final FloatBuffer vertexBuffer, final FloatBuffer texCoordBuffer) {
        GlWrapper.glViewport(0, 0, this.outputWidth, this.outputHeight);
    }

    /**
     * 转场OpenGL Render。重写onBeforeDraw()和onAfterDraw()可以绘制自定义的内容
     *
     * @param srcTexture 进入过程中的视频的textureId（或者图片）
     * @param dstTexture 将要出现的视频的textureId
     */
    @SuppressWarnings("unused")
    public GradientRender(int srcTexture, int dstTexture) {
        // The vertex shader passes each position through and forwards the texture coordinate, and
        // the fragment shader samples both textures at that same coordinate.
        this("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\n \nvarying vec2 textureCoordinate;\n \nvoid main()\n{\n    gl_Position = position;\n    textureCoordinate = inputTextureCoordinate.xy;\n}",
                "precision mediump float;\nvarying highp vec2 textureCoordinate;\n \nuniform sampler2D srcTexture;\nuniform sampler2D dstTexture;\nuniform highp float factor; \nvoid main()\n{\n     vec4 srcColor = texture2D(srcTexture, textureCoordinate);\n     vec4 dstColor = texture2D(dstTexture, textureCoordinate);\n     gl_FragColor = mix(srcColor, dstColor, factor);\n}");
        this.srcTexture = srcTexture;
        this.dstTexture = dstTexture;
    }

    /**
     * 初始化OpenGL Program的内容
     */
    public void init() {
        contextHandle = OpenGlUtils.getContextHandle();

        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);

        // These names must match the identifiers in the shader sources, or the lookups return -1
        // and the matching attribute or uniform is not fed.
        positionAttrib = GlWrapper.glGetAttribLocation(program, "position");
        texCoordAttrib = GlWrapper.glGetAttribLocation(program, "inputTextureCoordinate");
        srcTextureLoc = GlWrapper.glGetUniformLocation(program, "srcTexture");
        dstTextureLoc = GlWrapper.glGetUniformLocation(program, "dstTexture");
        factorLoc = GlWrapper.glGetUniformLocation(program, "factor");
        initialized = true;
    }

    public void onOutputSizeChanged(final int width, final int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public void onSceneUpdated(final String jsonInfo) {
    }

    /**
     * @param width        frame's width
     * @param height       frame's height
     * @param returnResult face detection result
     */
    public void prepareScene(final FaceDetectResult returnResult, final int width,
                             final int height) {
    }

    public void setInputIndex(final int index) {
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
        // A negative fbo leaves whatever framebuffer is already bound as the target.
        if (fbo >= 0) {
            GlWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        }

        GlWrapper.glUseProgram(program);
        // Clears the target to transparent black, so only the blended quad shows after the draw.
        GlWrapper.glClearColor(0, 0, 0, 0);
        GlWrapper.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        onBeforeDraw(fbo, textureId, vertexBuffer, textureBuffer);

        // Each buffer is rewound because the attribute pointer reads from its current position.
        // Each vertex takes two floats and four vertices are drawn, so each buffer needs at least
        // eight floats.
        vertexBuffer.position(0);
        GlWrapper.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GlWrapper.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GlWrapper.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GlWrapper.glEnableVertexAttribArray(texCoordAttrib);
        // srcTexture uses unit 0 and dstTexture uses unit 1, matching the sampler values set here.
        if (srcTexture != -1) {
            GlWrapper.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGlUtils.bindTexture(GLES20.GL_TEXTURE_2D, srcTexture);
            GlWrapper.glUniform1i(srcTextureLoc, 0);
        }
        if (dstTexture != -1) {
            GlWrapper.glActiveTexture(GLES20.GL_TEXTURE1);
            OpenGlUtils.bindTexture(GLES20.GL_TEXTURE_2D, dstTexture);
            GlWrapper.glUniform1i(dstTextureLoc, 1);
        }
        GlWrapper.glUniform1f(factorLoc, factor);
        GlWrapper.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlWrapper.glDisableVertexAttribArray(positionAttrib);
        GlWrapper.glDisableVertexAttribArray(texCoordAttrib);

        // glFinish blocks until the blend is complete, so the target holds the frame when draw
        // returns. The unbind then acts on the last active unit.
        GlWrapper.glFinish();
        OpenGlUtils.bindTexture(GLES20.GL_TEXTURE_2D, 0);

        onAfterDraw(fbo, textureId, vertexBuffer, textureBuffer);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void releaseNoGLESRes() {
    }

    /**
     * Takes effect at the next draw.
     */
    public void setFactor(float factor) {
        this.factor = factor;
    }

    /**
     * The program > 0 test stops a second destroy from deleting it again. srcTexture and
     * dstTexture are not deleted here.
     */
    public void destroy() {
        initialized = false;
        if (program > 0) {
            GlWrapper.glDeleteProgram(program);
            program = -1;
        }

        // Only logs; the program has already been deleted.
        if (OpenGlUtils.getContextHandle() != contextHandle) {
            LogUtils.e("GradientRender", "destroy filter on diff context " + this);
        }
    }

}
