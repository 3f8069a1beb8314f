package com.lm.fucamera.filter2;

import com.lm.camerabase.detect.FaceDetectResult;

import java.nio.FloatBuffer;

/**
 * @description: 渲染器接口，主要进行OpenGL绘制
 */
public interface FrameRender {
    /**
     * 初始化OpenGL相关内容
     */
    void init();

    /**
     * 销毁OpenGL相关内容
     */
    void destroy();

    /**
     * 记录渲染器的输出大小
     */
    void onOutputSizeChanged(int width, int height);

    /**
     * OpenGL 绘制
     *
     * @param fbo           帧缓冲ID
     * @param textureId     将要渲染的textureId
     * @param vertexBuffer  顶点坐标值
     * @param textureBuffer 纹理坐标值
     */
    void draw(int fbo, int textureId, FloatBuffer vertexBuffer,
              FloatBuffer textureBuffer);

    void onSceneUpdated(String sceneInfo);

    /**
     * Receives face detection results and the surface size before drawing.
     */
    void prepareScene(FaceDetectResult result, int surfaceWidth, int surfaceHeight);

    void setInputIndex(int index);

    void pause();

    void resume();

    /**
     * Frees resources not tied to GL; PboPixelsReader calls it before destroy().
     */
    void releaseNoGLESRes();
}
