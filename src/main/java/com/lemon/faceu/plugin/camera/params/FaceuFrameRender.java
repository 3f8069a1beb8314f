/*
 * Frame renderer that feeds camera frames and face detection results into an effect engine and
 * applies effect changes on the render thread. Setters such as setEffect or setExposure only
 * enqueue numbered commands under a lock. draw runs on the GL thread: it enters the engine, passes
 * the latest detection result, and, while the engine helper reports it is occupied, moves out
 * pending commands and runs them in order before drawing. Each effect change reloads the status
 * list from the native side and hands it to the status listener.
 */
package com.lemon.faceu.plugin.camera.params;

import android.opengl.GLES20;
import android.util.Log;
import android.util.Pair;

import com.lemon.faceu.EffectEngineHelper;
import com.lemon.faceu.common.effectstg.EffectFilter;
import com.lemon.faceu.common.util.ViewUtils;
import com.lemon.faceu.plugin.camera.middleware.EffectStatus;
import com.lemon.faceu.plugin.camera.middleware.EffectStatusListener;
import com.lemon.faceu.plugin.camera.middleware.EffectTranslator;
import com.lemon.faceu.plugin.camera.middleware.MiddlewareJni;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.utils.LogUtils;
import com.lm.fucamera.filter2.FrameRender;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class FaceuFrameRender implements FrameRender {
    private long engineHandle;
    private EffectTranslator middlewareCallback;

    protected EffectEngineWrapper engine;
    private EffectFilter currentEffect;
    private int mWidth;
    private int mHeight;
    /**
     * Set by prepareScene and read by applyCvResult without a null check, so prepareScene must run
     * before the first draw.
     */
    private FaceDetectResult mFaceDetectResult;
    private int deviceOrientation;
    /**
     * Picture type 1 lowers the detection scale to 0.65 and makes picture effects apply; any other
     * value removes them.
     */
    private int mPictureType = 0;
    /**
     * Holds the last status list read from the native side. It becomes null whenever
     * getEffectStatus returns null.
     */
    private ArrayList<EffectStatus> effectStatuses = new ArrayList<>();
    private EffectStatusListener statusListener;
    /**
     * Filled by setters on any thread and drained on the GL thread; both the adding and the
     * transfer happen while holding this queue's monitor.
     */
    private final Queue<Pair<Integer, Object>> commandQueue;

    private boolean firstFrame = true;
    /**
     * Kept across draws: ownsWrapper and enterEngine fill it, and draw reads isFailed from it to
     * decide whether to render.
     */
    EffectEngineHelper.EnterResult enterResult = new EffectEngineHelper.EnterResult();

    public FaceuFrameRender(EffectEngineWrapper engine) {
        this.engine = engine;
        this.commandQueue = new LinkedList<>();
    }

    @Override
    public void init() {

    }

    public void setEffectTranslator(EffectTranslator callback) {
        middlewareCallback = callback;
    }

    /**
     * The size is stored for drawFrame and also forwarded to the translator when one is set.
     */
    @Override
    public void onOutputSizeChanged(int width, int height) {
        mWidth = width;
        mHeight = height;

        if (middlewareCallback != null) {
            middlewareCallback.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void setInputIndex(int orientation) {
        // The engine receives the orientation converted by ViewUtils.getRotation. The raw value is
        // stored and converted again in applyCvResult.
        engine.setDeviceOrientation(ViewUtils.getRotation(orientation));
        deviceOrientation = orientation;

        if (middlewareCallback != null) {

            middlewareCallback.onPhoneDirection(orientation);
        }
    }

    @Override
    public void prepareScene(FaceDetectResult faceRes, int width, int height) {
        mFaceDetectResult = faceRes;

        if (middlewareCallback != null) {

            middlewareCallback.setCvResult(mFaceDetectResult, width, height);
        }
    }

    @Override
    public void onSceneUpdated(String scene) {
        if (middlewareCallback != null) {
            middlewareCallback.onSceneUpdated(scene);
        }
    }

    /**
     * With a detection handle of 0, the engine's CV bitmap is cleared. Otherwise the detection
     * results go to the engine with scale 0.65 for picture type 1 and 1.0 for any other type, and
     * the copied frame is passed only while it still has bytes remaining. The index, texture and
     * buffer arguments are not read.
     */
    private void applyCvResult(int index, int tex, FloatBuffer texStride, FloatBuffer pos) {
        if (mFaceDetectResult.cvResultHandle != 0) {
            engine.setCVResult(mFaceDetectResult.cvResultHandle, mFaceDetectResult.cvFaceFittingResultHandle,
                    mFaceDetectResult.imageWidth, mFaceDetectResult.imageHeight, ViewUtils.getRotation(deviceOrientation),
                    mPictureType == 1 ? 0.65f : 1.0f);

            if (mFaceDetectResult.frameCopy != null && mFaceDetectResult.frameCopy.hasRemaining()) {
                engine.setCVBitmap(mFaceDetectResult.frameCopy, mFaceDetectResult.imageWidth, mFaceDetectResult.imageHeight);
            } else {
                engine.setCVBitmap(null, 0, 0);
            }

        } else {
            engine.setCVBitmap(null, 0, 0);
        }
    }

    private void afterDraw(int index, int tex, FloatBuffer texStride, FloatBuffer pos) {
    }


    @Override
    public void draw(int index, int tex, FloatBuffer texStride, FloatBuffer pos) {
        // A negative index is treated as 0; for example, -1 draws with index 0.
        if (index < 0) {
            index = 0;
        }

        // The engine is entered only when this renderer does not already own it. A failed entry is
        // logged and the whole frame is skipped.
        if (!EffectEngineHelper.ownsWrapper(engine, enterResult)) {
            EffectEngineHelper.enterEngine(engine, enterResult,"faceu frame render");
        }
        if (enterResult.isFailed()) {
            Logger2.i("FaceuFrameRender", "error load engine " + enterResult.getDescription());
            return;
        }

        applyCvResult(index, tex, texStride, pos);

        // When the helper is not occupied, commands stay queued and the frame is drawn with the
        // effect state already applied.
        if (EffectEngineHelper.isOccupied()) {
            Queue<Pair<Integer, Object>> queueConsumer = null;
            // The size is checked before taking the lock, so frames with nothing queued skip
            // locking. The copy is made under the lock but run after it is released, so setters
            // wait only for the transfer and not for native effect calls.
            if (commandQueue.size() > 0) {
                synchronized (commandQueue) {
                    queueConsumer = new LinkedList<>();
                    CommandQueueUtils.transferCommands(commandQueue, queueConsumer);
                }
            }
            runCommands(queueConsumer);
            firstFrame = false;
        }
        // Time is passed in seconds; for example, 1500 ms becomes 1.5.
        engine.drawFrame(tex, System.currentTimeMillis() / 1000.0, index, mWidth, mHeight);
        afterDraw(index, tex, texStride, pos);
        // Leaves the default framebuffer bound for whatever GL work follows the frame.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void releaseNoGLESRes() {
        if (middlewareCallback != null) {
            middlewareCallback.releaseNoGLESRes();
        }
    }

    @Override
    public void destroy() {
        if (middlewareCallback != null) {
            middlewareCallback.destroy();
        }

        // Only the local status list is cleared; the listener is not told.
        if (effectStatuses != null) {
            effectStatuses.clear();
        }
    }

    @Override
    public void pause() {
        if (middlewareCallback != null) {
            middlewareCallback.pause();
        }
    }

    @Override
    public void resume() {
        if (middlewareCallback != null) {
            middlewareCallback.resume();
        }
    }

    /**
     * A type-1 filter replaces any type-1 filter still waiting in the queue, as enqueueCommand
     * shows.
     */
    public void setEffect(EffectFilter effect) {
        enqueueCommand(1001, effect);
    }

    /**
     * Clamps the value to the range 0 to 1.25 before queuing; for example, 1.5 becomes 1.25 and
     * -0.2 becomes 0.
     */
    public void setDeformationDegree(float value) {
        float fixedValue = value;
        if (value < 0) {
            fixedValue = 0;
        } else if (value > 1.25) {
            fixedValue = 1.25f;
        }
        enqueueCommand(1002, fixedValue);
    }

    public void setExposure(String recognition) {
        enqueueCommand(1003, recognition);
    }

    public void setPictureEffect(String type) {
        enqueueCommand(1004, type);
    }

    public void removeEffect(long type) {
        enqueueCommand(1005, type);
    }

    public void removeSpecialEffect(long type) {
        enqueueCommand(1008, type);
    }

    public void setStatusListener(EffectStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    public void setPercentage(String align, float value) {
        enqueueCommand(1006, new Pair(align, value));
    }

    /**
     * Set directly rather than through the queue. A queued picture effect therefore uses the type
     * in force when it runs on the GL thread, not the one in force when it was queued.
     */
    public void setPictureType(int pictureType) {
        mPictureType = pictureType;
    }

    private void enqueueCommand(int cmdId, Object param) {
        LogUtils.d("FaceuFrameRender", "runOnDraw cmdId: " + cmdId + ", param: " + param);
        Pair cmd = new Pair(cmdId, param);
        synchronized (commandQueue) {
            // 队列中尚未执行的类型1 filter直接删除掉
            if (1001 == cmdId &&
                    1001 == (Integer) (cmd.first) &&
                    cmd.second instanceof EffectFilter &&
                    ((EffectFilter) (cmd.second)).getType() == 1) {
                // Drops any type-1 effect commands still pending so that only the newest one runs.
                // For example, setEffect(A) then setEffect(B), both type 1, before the next
                // drained frame leaves only B. Commands with other ids keep their order.
                Iterator<Pair<Integer, Object>> iterator = commandQueue.iterator();
                while (iterator.hasNext()) {
                    Pair oldCmd = iterator.next();
                    if (oldCmd != null && 1001 == (Integer) (oldCmd.first) &&
                            oldCmd.second instanceof EffectFilter &&
                            ((EffectFilter) (oldCmd.second)).getType() == 1) {
                        iterator.remove();
                    }
                }
            }
            commandQueue.add(cmd);
        }
    }

    /**
     * Runs commands in arrival order. The casts rely on the parameter types the setters use, such
     * as a boxed Float for 1002 and a boxed Long for 1005. An unknown id throws a
     * RuntimeException.
     */
    private void runCommands(Queue<Pair<Integer, Object>> commands) {
        if (commands != null) {
            while (!commands.isEmpty()) {
                Pair runCommand = commands.poll();
                LogUtils.d("FaceuFrameRender", "runAll cmdId: " + runCommand.first + ", param: " + runCommand.second);
                switch ((int) (runCommand.first)) {
                    case 1001:
                        applyEffect((EffectFilter) (runCommand.second));
                        break;
                    case 1002:
                        applyDeformationDegree((float) (runCommand.second));
                        break;
                    case 1003:
                        applyExposure((String) (runCommand.second));
                        break;
                    case 1004:
                        applyPictureEffect((String) (runCommand.second));
                        break;
                    case 1005:
                        applyRemoveEffect((long) (runCommand.second));
                        break;
                    case 1006:
                        applyPercentage((Pair) (runCommand.second));
                        break;
                    case 1007:
                        handleUnused();
                        break;
                    case 1008:
                        applySpecialRemoval();
                        break;
                    default:
                        throw new RuntimeException("can't find command");
                }
            }
        }
    }

    /**
     * Unapplies type 21, reloads the statuses, drops the first type-21 entry from that list and
     * notifies the listener, which may receive null.
     */
    private void applySpecialRemoval() {
        MiddlewareJni.unapplyEffect(engineHandle, 21);
        effectStatuses = MiddlewareJni.getEffectStatus(engineHandle);
        if (effectStatuses != null) {
            for (EffectStatus status : effectStatuses) {
                if (21 == status.getType()) {
                    // Leaving the loop right after remove avoids a ConcurrentModificationException
                    // from the for-each iterator.
                    effectStatuses.remove(status);
                    break;
                }
            }
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(effectStatuses);
        }
    }

    private void applyPercentage(Pair setPercentagePair) {

        engine.setPercentage((String) setPercentagePair.first, (float) setPercentagePair.second);
    }

    /**
     * Only the type -413 does anything; any other value is ignored. For -413 it unapplies type 1
     * and forgets the current effect, so deformation changes stop applying. It then removes the
     * first status of type 1 or 2 from the reloaded list before notifying.
     */
    private void applyRemoveEffect(long removeEffectType) {

        if (removeEffectType == -413L) {
            MiddlewareJni.unapplyEffect(engineHandle, 1);
            Logger2.i("FaceuFrameRender", "unload effect ");

            currentEffect = null;
            effectStatuses = MiddlewareJni.getEffectStatus(engineHandle);
            if (effectStatuses != null) {
                for (EffectStatus status : effectStatuses) {
                    if (1 == status.getType() || 2 == status.getType()) {
                        // Breaking right after the removal keeps the for-each iterator from
                        // failing on the changed list.
                        effectStatuses.remove(status);
                        break;
                    }
                }
            }
            if (statusListener != null) {
                statusListener.onStatusChanged(effectStatuses);
            }

        }

    }

    private void applyPictureEffect(String pictureType) {

        // Reads mPictureType at run time. Type 1 applies pictureType as a type 1003 effect, and
        // any other value unapplies type 1003.
        if (mPictureType == 1) {

            MiddlewareJni.applyEffectWithCallback(engineHandle, pictureType, "params.txt",
                    1003, 10000, 10000);
        } else {

            MiddlewareJni.unapplyEffect(engineHandle, 1003);
        }
        effectStatuses = MiddlewareJni.getEffectStatus(engineHandle);
        if (statusListener != null) {
            statusListener.onStatusChanged(effectStatuses);
        }
    }

    /**
     * The recognition string is applied as the effect path under type 1002.
     */
    private void applyExposure(String recognition) {
        Log.i("FaceuFrameRender", "set exposure "+recognition);
        MiddlewareJni.applyEffectWithCallback(engineHandle, recognition, "params.txt",
                1002, 10000, 10000);
    }

    private void applyDeformationDegree(float degree) {

        // Needs a type-1 effect recorded by applyEffect. Without one, the degree is dropped and
        // not kept for later.
        if (currentEffect != null) {
            engine.setFaceDeformationDegree(currentEffect.getPath(), degree);
        }
    }

    /**
     * Type-1 effects become currentEffect and are always reapplied. An effect of another type is
     * skipped when a status with the same type and path is present and not disabled. A null path
     * ends the check and the effect is applied. After applying, the status list is reloaded and
     * sent to the listener.
     */
    private void applyEffect(EffectFilter effect) {
        if (effect.getType() == 1) {
            currentEffect = effect;
        }
        if (effectStatuses != null) {
            for (EffectStatus bean : effectStatuses) {

                if (effect.getPath() == null) {
                    break;
                } else if (effect.getType() != bean.getType()) {
                    continue;
                } else if (!effect.getPath().equals(bean.getPath())) {
                    continue;
                }
                if (!bean.isDisable() && effect.getType() != 1) {
                    return;
                }
            }
        }
        MiddlewareJni.applyEffectWithCallback(engineHandle, effect.getPath() + "",
                "params", effect.getType(), effect.getEffectID(), effect.getVersion());

        Logger2.i("FaceuFrameRender", "load effect id " + effect.getEffectID() + " path is " + effect.getPath());
        effectStatuses = MiddlewareJni.getEffectStatus(engineHandle);
        if (statusListener != null) {
            statusListener.onStatusChanged(effectStatuses);
        }
    }

    /**
     * The native handle used by every MiddlewareJni call here; until it is set, those calls
     * receive 0.
     */
    public void setEngineHandle(long engineHandle) {
        this.engineHandle = engineHandle;
    }

    private void handleUnused() {
    }
}
