/*
 * Draws one textured quad through a shader program, optionally into a framebuffer, with separate
 * matrices transforming the vertex positions and the texture coordinates. init compiles the
 * program on the current GL context and looks up its attribute and uniform locations; draw does
 * nothing until init has run and again after destroy. Each draw binds the framebuffer, selects the
 * program, runs the onDraw hook, feeds both buffers, binds the input texture, uploads both
 * matrices, draws a four-vertex strip, then cleans up and runs onDrawFinished. setRect rebuilds
 * the position matrix so the quad lands on a chosen part of the target.
 */
package com.lm.fucamera.filter2;

import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.gles.GlWrapper;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.camerabase.utils.LogUtils;

import java.nio.FloatBuffer;

public class GlFilter implements FrameRender {

    /**
     * Uniform names
     */
    private final static String POSITION_TRANSFORM = "positionTransform";
    private final static String TEXTURE_TRANSFORM = "textureTransform";
    private final static String INPUT_TEXTURE = "inputImageTexture";
    private long contextHandle;
    protected int program;
    protected int positionTransformUniform;
    protected int textureTransformUniform;
    protected int positionAttrib;
    protected int inputTextureUniform;
    private RectF frameRect = null;
    /**
     * Texture target used both to bind the input and to unbind it after drawing; nothing in this
     * class changes it from GL_TEXTURE_2D.
     */
    private int mTarget = GLES20.GL_TEXTURE_2D;

    public int outputWidth;
    public int outputHeight;

    /**
     * Applied to every texture coordinate in the vertex shader; it starts as identity, so
     * coordinates pass through unchanged unless a subclass rewrites it.
     */
    protected float[] textureTransformMatrix;

    /**
     * Vertex shader source
     */
    protected String vertexShader;

    /**
     * Fragment shader source
     */
    protected String fragmentShader;
    protected int texCoordAttrib;
    /**
     * Multiplies every vertex position; setRect rebuilds it, and the identity set in the
     * constructor leaves the quad exactly as the vertex buffer gives it.
     */
    protected float[] positionTransformMatrix;
    /**
     * Set only by init and cleared by destroy, so drawing before init or after destroy silently
     * returns.
     */
    protected boolean initialized;

    /**
     * Shader sources are only stored here; compiling waits for init, which needs a current GL
     * context.
     */
    public GlFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;

        textureTransformMatrix = new float[16];
        positionTransformMatrix = new float[16];
        Matrix.setIdentityM(textureTransformMatrix, 0);
        Matrix.setIdentityM(positionTransformMatrix, 0);
    }

    /**
     * Pass-through shaders that apply the two matrices and sample inputImageTexture unchanged;
     * custom shaders must keep the attribute and uniform names looked up in init, or those lookups
     * find nothing.
     */
    public GlFilter() {
        this(
                "" +
                        "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureTransform;\n" +
                        "uniform mat4 positionTransform;\n" +
                        " \n" +
                        "varying vec2 textureCoordinate;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "    gl_Position = positionTransform * position;\n" +
                        "    textureCoordinate = (textureTransform * inputTextureCoordinate).xy;\n" +
                        "}",
                "" +
                        "varying highp vec2 textureCoordinate;\n" +
                        " \n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        " \n" +
                        "void main()\n" +
                        "{\n" +
                        "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}");
    }

    /**
     * Takes a rect in 0..1 units with y growing downward and maps the -1..1 quad onto it. Example:
     * RectF(0.5, 0, 1, 0.5) gives ndcX 0.5, ndcY 0.5 and scale 0.5, so x and y both run 0..1, the
     * top-right quarter.
     */
    public void setRect(RectF rect) {

        float ndcX = rect.left * 2 + rect.width() - 1;
        float ndcY = 1 - rect.height() - rect.top * 2;
        Matrix.setIdentityM(positionTransformMatrix, 0);
        Matrix.translateM(positionTransformMatrix, 0, ndcX, ndcY, 0);
        // translateM then scaleM builds T·S, so vertices are scaled first and then moved; swapping
        // the calls would also scale the offset.
        Matrix.scaleM(positionTransformMatrix, 0, rect.width(), rect.height(), 1);
    }

    @Override
    public void init() {
        // Kept so destroy can tell whether it runs on a different GL context than the one the
        // program was built in.
        contextHandle = OpenGlUtils.getContextHandle();
        program = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
        positionAttrib = GlWrapper.glGetAttribLocation(program, "position");
        inputTextureUniform = GlWrapper.glGetUniformLocation(program, INPUT_TEXTURE);
        texCoordAttrib = GlWrapper.glGetAttribLocation(program, "inputTextureCoordinate");
        textureTransformUniform = GlWrapper.glGetUniformLocation(program, TEXTURE_TRANSFORM);
        positionTransformUniform = GlWrapper.glGetUniformLocation(program, POSITION_TRANSFORM);
        initialized = true;
    }


    @Override
    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    @Override
    public void prepareScene(FaceDetectResult faceDetectResult, int screenWidth, int screenHeight) {

    }

    @Override
    public void draw(int fbo, int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (!initialized) {
            return;
        }

        // A negative fbo leaves the current framebuffer binding as it is.
        if (fbo >= 0) {
            GlWrapper.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        }
        GlWrapper.glUseProgram(program);
        // Runs after glUseProgram, so subclass uniform calls target this program, and before the
        // shared attributes, texture and matrices are set.
        onDraw(fbo, textureId, vertexBuffer, textureBuffer);
        // glVertexAttribPointer reads from the buffer's current position, so both buffers are
        // rewound; each holds 2 floats per vertex for the 4 strip vertices.
        vertexBuffer.position(0);
        GlWrapper.glVertexAttribPointer(positionAttrib, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GlWrapper.glEnableVertexAttribArray(positionAttrib);
        textureBuffer.position(0);
        GlWrapper.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GlWrapper.glEnableVertexAttribArray(texCoordAttrib);

        // -1 means no input texture
        if (textureId != -1) {
            GlWrapper.glActiveTexture(GLES20.GL_TEXTURE0);
            OpenGlUtils.bindTexture(getTarget(), textureId);
            GlWrapper.glUniform1i(inputTextureUniform, 0);
        }

        GlWrapper.glUniformMatrix4fv(positionTransformUniform, 1, false, positionTransformMatrix, 0);
        GlWrapper.glUniformMatrix4fv(textureTransformUniform, 1, false, textureTransformMatrix, 0);
        GlWrapper.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GlWrapper.glDisableVertexAttribArray(positionAttrib);
        GlWrapper.glDisableVertexAttribArray(texCoordAttrib);
        // Unbinding the input and disabling both attributes keeps this filter's state out of the
        // next draw.
        OpenGlUtils.bindTexture(getTarget(), 0);
        onDrawFinished(fbo, textureId, vertexBuffer, textureBuffer);
    }

    @Override
    public void destroy() {
        initialized = false;
        if (program > 0) {
            GlWrapper.glDeleteProgram(program);
            // Resetting to -1 makes a second destroy skip the delete.
            program = -1;
        }

        // Only logged; the delete above has already gone to whichever context is current.
        if (OpenGlUtils.getContextHandle() != contextHandle) {
            LogUtils.e("PhotoFrameRender", "destroy filter on diff context " + this);
        }
    }

    @Override
    public void releaseNoGLESRes() {

    }

    @Override
    public void onSceneUpdated(String extraRes) {

    }

    @Override
    public void setInputIndex(int index) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    protected void onDraw(int fbo, int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
    }

    /**
     * Called after drawing and cleanup, with the same arguments draw received.
     */
    protected void onDrawFinished(int fbo, int texId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
    }

    private int getTarget() {
        return mTarget;
    }
}
