package com.lemon.faceu.openglfilter.gpuimage.base;

import android.opengl.GLES20;

import com.lm.camerabase.detect.FaceDetectResult;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A filter made of child filters drawn in order. It hands its life, size, direction and face
 * results on to the children, keeps the recording status, timestamp, scene and audio switch the
 * camera sets, and tells a SectionChangeListener when its section changes.
 */
public class BaseGroupFilter extends BaseFilter {

    public interface SectionChangeListener {
        void onSectionChanged(int grpType, String grpName, int configIdx, int sectionTotalCount, String grpKey,
                              FaceModelFilter sectionState);
    }

    protected List<BaseFilter> mFilters = new ArrayList<>();
    protected SectionChangeListener mSectionChangeListener;
    protected FaceDetectResult mFaceDetectResult;
    protected int mStatus;
    protected int mTimestamp;
    protected boolean mAudioEnabled = true;
    protected String mScene;

    public void setSectionChangeListener(SectionChangeListener listener) {
        mSectionChangeListener = listener;
    }

    /** Loads what the children need outside GL, before init. */
    public void prepare() {
        for (BaseFilter filter : mFilters) {
            if (filter instanceof BaseGroupFilter) {
                ((BaseGroupFilter) filter).prepare();
            }
        }
    }

    @Override
    public void onInit() {
        for (BaseFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        for (BaseFilter filter : mFilters) {
            filter.destroy();
        }
    }

    @Override
    public void releaseNoGLESRes() {
        super.releaseNoGLESRes();
        for (BaseFilter filter : mFilters) {
            filter.releaseNoGLESRes();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (BaseFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setPhoneDirection(int direction) {
        super.setPhoneDirection(direction);
        for (BaseFilter filter : mFilters) {
            filter.setPhoneDirection(direction);
        }
    }

    @Override
    public void pause() {
        super.pause();
        for (BaseFilter filter : mFilters) {
            filter.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        for (BaseFilter filter : mFilters) {
            filter.resume();
        }
    }

    public void setFaceDetectResult(FaceDetectResult result, int width, int height) {
        mFaceDetectResult = result;
        for (BaseFilter filter : mFilters) {
            if (filter instanceof BaseGroupFilter) {
                ((BaseGroupFilter) filter).setFaceDetectResult(result, width, height);
            }
        }
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public void setTimestamp(int timestamp) {
        mTimestamp = timestamp;
    }

    public void enableAudio() {
        mAudioEnabled = true;
    }

    public void disableAudio() {
        mAudioEnabled = false;
    }

    public void updateScene(String scene) {
        mScene = scene;
    }

    /** Draws into frameBuffer (-1: the bound target). */
    public void draw(int textureId, int frameBuffer, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (frameBuffer != -1) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
        drawDirect(textureId, cubeBuffer, textureBuffer);
    }

    public void drawDirect(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        runPendingOnDrawTasks();
        for (BaseFilter filter : mFilters) {
            filter.draw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
