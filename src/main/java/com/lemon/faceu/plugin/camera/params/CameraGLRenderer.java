/*
 * Ties the effect engine to the lifetime of a GL surface. On surface creation it may create and
 * register an external engine, then enters the effect engine, runs a pending task and records the
 * current thread as owning GL resources. On destroy, only such a thread releases effect nodes, the
 * external engine, the engine entry, GL resources and FPS statistics. Recording start and stop
 * toggle the engine's recording state. setEngine must be called before the surface is created,
 * because engine is used there without a null check.
 */
package com.lemon.faceu.plugin.camera.params;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.openglfilter.resource.GlResourceManager;
import com.lemon.faceu.plugin.camera.fps.FpsReporter;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.fucamera.display.FrameListener;

import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraGLRenderer implements FrameListener {
    private long engineHandle;
    private Runnable waitingTask;
    private EffectEngineWrapper engine;
    /**
     * Thread ids of the GL threads that ran onSurfaceCreated. onDestroy uses them so that only a
     * thread that set up resources releases them.
     */
    private ConcurrentHashMap<Long, Boolean> glres = new ConcurrentHashMap<>();

    private EffectTranslator translator;
    private long externalEngineHandle = 0;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (EffectEngineHelper.isSingleInstance()) {
            externalEngineHandle = MiddlewareJni.createOldEngine(translator);
            engine.registerExternalEngine(externalEngineHandle);
        }

        EffectEngineHelper.enterEngine(engine, new EffectEngineHelper.EnterResult(),"life call back");
        // The pending task is not cleared here, so it runs again on every new surface until
        // onDestroy clears it or setPendingTask replaces it.
        if (waitingTask != null) {
            waitingTask.run();
        }
        glres.put(Thread.currentThread().getId(), true);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public void onRecordingStart() {
        engine.restartSticker();
        engine.setDuringRecording(true);
    }

    @Override
    public void onRecordingStop() {
        engine.setDuringRecording(false);
    }

    @Override
    public void onDestroy() {
        waitingTask = null;
        long threadId = Thread.currentThread().getId();
        // 只有当前线程创建过GL资源时才释放
        Boolean value = glres.remove(threadId);
        if (value != null) {
            Logger2.i("FuGL", "onDestroy release gl: " + threadId);
            // A handle of 0 means none was set, in which case clearing effect nodes is skipped.
            if (0 != engineHandle) {
                MiddlewareJni.clearAllEffectNode(engineHandle);
            }
            if (EffectEngineHelper.isSingleInstance()) {
                engine.destroyExternalEngine(externalEngineHandle);
                externalEngineHandle = 0;
            }
            EffectEngineHelper.exitEngine("life call back");
            GlResourceManager.getInstance().releaseAll();
            FpsReporter.getInstance().reset();
        }
    }

    public void setEngine(EffectEngineWrapper engine, EffectTranslator translator) {
        this.engine = engine;
        this.translator = translator;
    }

    public void setEngineHandle(long engineHandle) {
        this.engineHandle = engineHandle;
    }

    public void setPendingTask(Runnable waitingTask) {
        this.waitingTask = waitingTask;
    }
}
