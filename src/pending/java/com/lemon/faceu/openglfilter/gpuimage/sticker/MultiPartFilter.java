/*
 * Draws the camera image through BaseFilter, then draws every AnimatedPart over each detected face
 * with alpha blending. The base pass and the parts use the same shader program, told apart only by
 * the mvpMatrix uniform. Parts must be added before onInit or onOutputSizeChanged, which lock the
 * list and push shader locations and screen layout into each part. With no faces, all parts are
 * rewound.
 */
package com.lemon.faceu.openglfilter.gpuimage.sticker;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.openglfilter.gpuimage.dstickers.StickerConfig;
import com.lm.camerabase.detect.FaceData;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiPartFilter extends BaseFilter {
    private static final String TAG = "a";

    /**
     * Loaded into mvpMatrix for the base pass, so the full-screen quad is drawn untransformed.
     */
    private static final float[] identityMatrix = new float[] {
        1.0f, 0, 0, 0,
        0, 1.0f, 0, 0,
        0, 0, 1.0f, 0,
        0, 0, 0, 1.0f,
    };
    /**
     * Evaluates to 2.0. The frustum's near plane is at distance 1 and parts sit at depth −2, so
     * sizes laid out for the near plane must double to cover the same screen area at twice the
     * distance.
     */
    private static final float stickerScale = Math.abs(-2.0f) * 1.0f / Math.abs(1.0f);

    private float leftBound = -1.0f;
    private float aspectRatio = 1.0f;
    /**
     * Half the output height in pixels, handed to parts as pixels per unit so half the screen
     * height spans one unit.
     */
    private float halfHeight = 1.0f;
    private StickerConfig settings = null;
    private List<AnimatedPart> parts = new ArrayList<>();
    /**
     * Set by onInit and onOutputSizeChanged; once set, addPart throws.
     */
    private boolean partsLocked = false;

    private int mvpMatrixLocation = -1;
    private float[] projectionMatrix = new float[16];

    public MultiPartFilter() {
        super("precision mediump float;" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "uniform mat4 mvpMatrix; \n" +
                "varying vec2 textureCoordinate;\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "    gl_Position = mvpMatrix * position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "}",
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n"
        );
    }

    /**
     * Example: 720 × 1280 gives ratio 0.5625, a part width of 0.5625 − (−0.5625) = 1.125 units,
     * height 2 and 640 pixels per unit.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);

        float[] modelMatrix = new float[16];
        float[] viewMatrix = new float[16];
        float[] projectionMatrix = new float[16];

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(projectionMatrix, 0);

        float ratio;
        if (height != 0 && width != 0) {
            ratio = (float) width / (float) height;
            aspectRatio = ratio;
            leftBound = -aspectRatio;
            halfHeight = (float) height / 2.0f;
        } else {
            ratio = 1.0f;
        }

        // Near plane at 1 spans −ratio to ratio by −1 to 1; far plane at 3, so parts at depth −2
        // lie inside.
        Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1.0f, 1.0f, 1, 3);
        // Eye at the origin looking down −z with y up, so the view matrix stays the identity.
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 0, 0, 0, -1.0f, 0, 1.0f, 0);
        Matrix.multiplyMM(modelMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
        this.projectionMatrix = modelMatrix;

        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                // Arguments are part width, part height, pixels per unit, depth and scale.
                part.setLayout(aspectRatio - leftBound, 2, halfHeight, -2, stickerScale);
            }
        }

        partsLocked = true;
    }

    @Override
    public void onInit() {
        super.onInit();
        mvpMatrixLocation = GLES20.glGetUniformLocation(programId, "mvpMatrix");

        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                // Parts reuse the filter's own attribute and sampler handles, since they draw with
                // the same program.
                part.setLocations(positionHandle, textureCoordinateHandle, inputTextureHandle, mvpMatrixLocation);
            }
        }

        partsLocked = true;
    }

    @Override
    public void resetEffect() {
        super.resetEffect();
        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.rewind();
            }
        }
    }

    @Override
    protected void onDrawArraysPre(int inputTextureId) {
        super.onDrawArraysPre(inputTextureId);

        // The uniform keeps whatever value was last set on the program, so the base pass must
        // restore the identity after parts have drawn.
        GLES20.glUniformMatrix4fv(mvpMatrixLocation, 1, false, identityMatrix, 0);
    }

    @Override
    public void onDraw(int inputTextureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        super.onDraw(inputTextureId, vertexBuffer, textureBuffer);

        if (faceDetectResult.faceCount > 0) {
            GLES20.glEnable(GLES20.GL_BLEND);
            // Source colours are added unscaled, which suits textures whose colours are
            // premultiplied by alpha.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            GLES20.glUseProgram(programId);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glEnableVertexAttribArray(textureCoordinateHandle);

            // Every part draws once per face, with one shared timing and texture state, so all
            // faces show the same frame.
            for (int i = 0; i < faceDetectResult.faceCount; i++){
                FaceData face = faceDetectResult.faces[i];

                for (AnimatedPart part : parts) {
                    part.draw(faceDetectResult, face, projectionMatrix);
                }
            }

            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(textureCoordinateHandle);
            GLES20.glUseProgram(0);
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            // No faces rewinds every part, so animations restart from frame 0 when a face returns.
            resetEffect();
        }
    }

    @Override
    public int getFlags() {
        // Flags come from the config of the first non-null part added, or 0 with none.
        return settings != null ? settings.flags : 0;
    }

    @Override
    public void pause() {
        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.pause();
            }
        }
    }

    @Override
    public void resume() {
        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.resume();
            }
        }
    }

    @Override
    public void pauseMedia() {
        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.suspendPlayer();
            }
        }
    }

    @Override
    public void resumeMedia() {
        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.resumePlayer();
            }
        }
    }

    @Override
    public void setPlayMode(int playModeType) {
        super.setPlayMode(playModeType);

        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.setPlayMode(playModeType);
            }
        }
    }

    @Override
    public void setSeekTime(int seekTimeMs) {
        super.setSeekTime(seekTimeMs);

        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.setSeekTime(seekTimeMs);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (parts != null && parts.size() > 0) {
            for (AnimatedPart part : parts) {
                part.destroy();
            }
            parts.clear();
        }
    }

    /**
     * Only sound players are released; the parts stay in the list and keep drawing.
     */
    public void releasePartsExcept(Set<AnimatedPart> excepts) {
        Set<AnimatedPart> partsToRelease = new HashSet<>(parts);
        if (excepts != null) {
            partsToRelease.removeAll(excepts);
        }

        for (AnimatedPart part : partsToRelease) {
            part.release();
        }
    }

    public void addPart(AnimatedPart part) {
        // Throws once the filter is initialised or sized. A null part is ignored, and the first
        // non-null part supplies settings.
        if (partsLocked) throw new RuntimeException("forbidden to add part");
        if (part != null) {
            parts.add(part);
        }

        if (settings == null && part != null) {
            settings = part.getConfig();
        }
    }

    public List<AnimatedPart> getParts() {
        return parts;
    }

}
