/*
 * Runs face detection for camera frames on its own "face_detect" thread and shares one instance
 * through getInstance. submitFrame keeps only the newest frame and queues it as a message. On the
 * detect thread, detectFrame rotates and scales that frame into an RGBA frameBuffer at the detect
 * size, then runs CvlibManager.doDetect and stores the result in lastResult while holding the
 * instance monitor. fillDetectResult, getFaceCenters and getFaceAttributes read that result and
 * map detect coordinates onto a screen that is center-cropped to the detect aspect ratio. Settings
 * are also sent as messages, so cvlib is only called on the thread that built it. A separate
 * request path (submitRequest, then handleCycleDetect) fills a Detectable's result, dispatches it
 * to listeners and resubmits itself.
 */
package com.lm.fucv;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.WorkerThread;
import android.util.Log;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.common.Request;
import com.lm.camerabase.common.Rotation;
import com.lm.camerabase.common.Sizes;
import com.lm.camerabase.detect.DetectConfig;
import com.lm.camerabase.detect.DetectorApi;
import com.lm.camerabase.detect.FaceAttribute;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceStyleItem;
import com.lm.camerabase.detect.ImageSizeUtils;
import com.lm.camerabase.detect.MaskData;
import com.lm.camerabase.detect.SkeletonItem;
import com.lm.camerabase.detect.SkeletonPoint;
import com.lm.camerabase.frame.BufferedFrame;
import com.lm.camerabase.frame.Frame;
import com.lm.camerabase.source.Detectable;
import com.lm.camerabase.stats.StatEvent;
import com.lm.camerabase.stats.Stats;
import com.lm.camerabase.utils.FpsCounter;
import com.lm.camerabase.utils.ImageConverter;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.SizeHolder;
import com.lm.cvlib.CvlibConfig;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTAttribute;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceAttributeInfo;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTHand;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTPointFInfo;
import com.lm.cvlib.common.TTRect;
import com.lm.cvlib.common.TTSkeletonInfo;
import com.lm.cvlib.common.TTSkeletonResult;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements Runnable because run() is the body of the detect thread. That thread owns
 * cvlibManager, handler, frameBuffer and the face-direction state.
 */
public class FuCvDetector implements DetectorApi, Runnable {
    private static final String TAG = "FuCvDetector";
    /**
     * MSG_SYSTEM_* codes go to systemHandler and MSG_DETECT_* codes go to handler. Values overlap
     * across the two handlers: MSG_SYSTEM_DETECT and MSG_DETECT_VIDEO are both 0, so only the
     * target handler tells them apart. MSG_SYSTEM_CLEAR_RESULT has the same value as
     * SystemDetectHandler.MSG_STOP.
     */
    private static final int MSG_SYSTEM_DETECT = 0;
    private static final int MSG_SYSTEM_CLEAR_RESULT = 1;
    private static final int MSG_DETECT_CHANGE_MAX = 2;
    private static final int MSG_DETECT_VIDEO = 0;
    private static final int MSG_DETECT_APPLY_CONFIG = 4;

    /**
     * These codes are handled by DetectThreadHandler, which calls the matching method on the
     * detect thread.
     */
    private static final int MSG_SWITCH_FAST_FACE_MODE = 5;
    private static final int MSG_DETECT_SKELETON_FORCE_DETECT = 6;
    private static final int MSG_DETECT_SKELETON_SUSPEND = 7;
    private static final int MSG_DETECT_SKELETON_RESUME = 8;
    private static final int MSG_DETECT_CYCLE_DETECT = 10;

    /**
     * Holds the config message when setConfig runs before the detect thread has created handler.
     * run() sends it once handler exists, and a later setConfig overwrites it.
     */
    private volatile Message pendingMessage = null;
    // Guarded by detectLock: the request queued under MSG_DETECT_VIDEO and not yet taken.
    private DetectRequest pendingRequest = null;
    /**
     * SystemDetectHandler sets this just before calling detectFrame, which sends that frame to
     * fallbackDetector and then resets it to false. While it is true, submitFrame does not queue
     * frames.
     */
    private volatile boolean forceDetect = false;

    /**
     * Caps how many faces fillFaceResults and getFaceCenters copy out. While handler exists it is
     * changed on the detect thread through MSG_DETECT_CHANGE_MAX.
     */
    private int mMaxFaceCount = 5;
    private CvlibManager cvlibManager;

    // run in detect thread
    private boolean detectReady = false;
    /**
     * Guards detectReady, the creation and clearing of handler, and pendingRequest. waitUntilReady
     * waits on it, and run() calls notifyAll on it once handler is ready.
     */
    private final Object detectLock = new Object();
    /**
     * True while detectFrame or handleCycleDetect is working. It is read without a lock in
     * submitFrame, so a frame that arrives mid-detection is dropped rather than queued.
     */
    private boolean detecting = false;
    private boolean mInited = false;
    private boolean exiting = false;
    /**
     * The config most recently applied on the detect thread. fillDetectResult reads its saveFrame
     * and bgMaskEnabled flags on the caller's thread.
     */
    private DetectConfig config = new DetectConfig();
    /**
     * Copy of frameBuffer from the last cvlib detection, kept only when config.saveFrame is set.
     * It is written and read under the instance monitor.
     */
    private ByteBuffer savedBuffer = null;
    /**
     * Detect size at which lastResult was computed. fillDetectResult falls back to detectSize
     * while these are 0 or below.
     */
    private int lastDetectWidth = 0;
    private int lastDetectHeight = 0;

    private int lastFaceCount;

    /**
     * Passed to Detectable.toBuffer in handleCycleDetect, and its width and height are the detect
     * size on that path. getFrameSize reports it.
     */
    private SizeHolder.Dimension detectSize = new SizeHolder.Dimension();

    private ImageConverter imageConverter;

    /**
     * Face direction of the first face in the last two successful detections, or -1 when none.
     * When both match, the next detection uses that direction instead of the device orientation.
     */
    private int lastFaceDirection = -1;
    private int prevFaceDirection = -1;

    /**
     * Guards the lazy creation of systemHandler and its use in clearResult and postDetectOnThread.
     */
    private final Object systemLock = new Object();
    private Handler systemHandler;

    private long lastTimestamp = 0;

    private FpsCounter detectTimer = new FpsCounter("detect_time");
    private FpsCounter yuvTimer = new FpsCounter("yuv2Rgba_time");

    /**
     * Faces found by the fallback path. getFaceCenters converts them once and then clears
     * androidFaces.
     */
    private FallbackDetector fallbackDetector;
    private FaceDetector.Face[] androidFaces;
    private Thread mThread;
    Handler handler;

    /**
     * Keyed callbacks held weakly, so registering one does not keep it alive. A new registration
     * under an existing key replaces the old one.
     */
    private ConcurrentHashMap<String, WeakReference<Callback>> callbacks;
    /**
     * Latest detection result. detectFrame replaces it under the instance monitor, and readers
     * take a snapshot of the reference under the same monitor.
     */
    private TTDetectResult lastResult;
    /**
     * skeletonSize is passed to resizeSkeleton once, at thread start. skeletonEnabled mirrors the
     * last applied config.skeletonEnabled. skeletonForceDetect is the requested state, pushed to
     * cvlib only while the skeleton is enabled.
     */
    private int skeletonSize = 1;
    private boolean skeletonEnabled = false;
    private boolean skeletonForceDetect = false;

    /**
     * Requested suspend state for the skeleton ability. It is recorded even while the skeleton is
     * disabled and applied when applyConfig enables it.
     */
    private boolean abilitySuspended = false;
    /**
     * Used by handleCycleDetect to count detections in windows longer than one second.
     */
    private long lastFpsTime = 0;
    private int fpsFrameCount = 0;

    /**
     * Both are read once in run(): a non-zero smooth level is pushed to cvlib, and a null
     * fastFaceMode takes the value of CvlibConfig.useFastFaceMode.
     */
    private float faceSmoothLevel;
    Boolean fastFaceMode;

    /**
     * Weakly held listeners, guarded by the list's own monitor. Only the request path
     * (dispatchFrameResult) notifies them.
     */
    private final List<WeakReference<DetectListener>> mListeners = new ArrayList<>();

    /**
     * The holder class defers construction to the first call. That call also starts the detect
     * thread, so handler may still be null just after it returns.
     */
    public static FuCvDetector getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder{
        static final FuCvDetector instance = new FuCvDetector();
    }

    private FuCvDetector(){
        init();
    }

    /**
     * Throws if called when handler is already set. handler is only created later on the detect
     * thread, so until then callers that check handler fall back to storing values or dropping
     * messages.
     */
    private void init() {
        if (handler != null) {
            throw new RuntimeException("Face detector already initialized!");
        }

        callbacks = new ConcurrentHashMap<>();
        imageConverter = new ImageConverter();
        // Routes cvlib logging into LogUtils by level.
        CvlibManager.setLogger(new CvlibManager.ICvlibLog() {
            @Override
            public void i(String tag, String msg) {
                LogUtils.i(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                LogUtils.e(tag, msg);
            }

            @Override
            public void e(String tag, String msg, Throwable throwable) {
                LogUtils.e(tag, msg, throwable);
            }

            @Override
            public void d(String tag, String msg) {
                LogUtils.e(tag, msg);
            }
        });

        fallbackDetector = new FallbackDetector(1);
        // open detect thread
        mInited = true;
        exiting = false;
        // The thread runs run(), which builds cvlibManager and the Looper-bound handler before
        // marking the detector ready.
        mThread = new Thread(this, "face_detect");
        mThread.start();
    }

    @Override
    public void registerCallback(String key, Callback callback) {
        if (callback == null) {
            return;
        }
        callbacks.put(key, new WeakReference<>(callback));

        for (Map.Entry<String, WeakReference<Callback>> entry : callbacks.entrySet()) {
          if (entry.getValue() == null) {
              callbacks.remove(entry.getKey());
          }
        }
    }

    @Override
    public void clearResult() {
        if (systemHandler != null) {
            synchronized (systemLock) {
                if (systemHandler != null) {
                    systemHandler.obtainMessage(MSG_SYSTEM_CLEAR_RESULT).sendToTarget();
                }
            }
        } else {
            lastResult = null;
        }

        synchronized (this) {
            if (lastResult != null) {
                lastResult.faceCount = 0;
                lastResult.handCount = 0;
                lastResult.cvResultHandle = 0;
                lastResult.cvFaceFittingResultHandle = 0;
            }
        }
    }

    /**
     * 锁操作，阻塞调用方，谨慎调用
     */
    public void waitUntilReady() {
        // Blocks the caller until run() sets detectReady and calls notifyAll. An interrupt is
        // printed and the wait continues, so this returns only once the detector is ready.
        synchronized (detectLock) {
            while (!detectReady) {
                try {
                    detectLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setMaxFaces(int max) {
        if (max == 0) max = 1;
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_DETECT_CHANGE_MAX, max, 0));
        } else {
            mMaxFaceCount = max;
        }
    }

    @Override
    public void setConfig(DetectConfig config) {
        if (handler != null) {
            // 清空上次配置
            handler.removeMessages(MSG_DETECT_APPLY_CONFIG);
            handler.sendMessage(Message.obtain(handler, MSG_DETECT_APPLY_CONFIG, 0, 0, config.getPayload()));
        } else {
            // 使用pendingMessage存起来
            pendingMessage = Message.obtain(handler, MSG_DETECT_APPLY_CONFIG, 0, 0, config.getPayload());
        }
    }

    @Override
    public boolean submitFrame(final Frame frame, Rotation rotation, int orientation) {
        // With queueWhenNotReady, frames that arrive before the detect thread is ready go to the
        // system-detect fallback path. false reports that no cvlib detection was queued.
        if (!detectReady && queueWhenNotReady) {
            postDetectOnThread(frame, rotation, orientation);
            return false;
        }

        // detectReady is written under detectLock in run(), so it is checked again here under the
        // lock before handler is used.
        synchronized (detectLock) {
            // 设备人脸检测未初始化完毕，不进行处理
            if (!detectReady) {
                return false;
            }
        }
        if (!detecting && !forceDetect) {
            final DetectRequest request = new DetectRequest();
            request.rotation = rotation;
            request.frame = frame;
            request.direction = orientation;
            if (frame != null) {
                frame.setInUse(true);
            }
            // Only the newest waiting frame is kept, so the detect thread never works through a
            // backlog. The frame it replaces, when not this refilled one, is no longer in use.
            synchronized (detectLock) {
                DetectRequest replaced = pendingRequest;
                pendingRequest = request;
                handler.removeMessages(MSG_DETECT_VIDEO);
                handler.sendMessage(Message.obtain(handler, MSG_DETECT_VIDEO, 0, 0, request));
                if (replaced != null && replaced.frame != null && replaced.frame != frame) {
                    replaced.frame.setInUse(false);
                }
            }
            return true;
        } else {
            return true;
        }
    }

    /**
     * Each face starts at age 0 and gender -1. A "gender" label of male gives 1, female gives 0,
     * and any other label gives 2. "age" labels are parsed with Float.valueOf, so a non-numeric
     * label throws NumberFormatException. Example: with faceCount 3 and faceAttributeCount 2, the
     * third face keeps age 0 and gender -1.
     */
    public FaceStyleItem getFaceAttributes() {
        FaceStyleItem result = new FaceStyleItem();
        TTDetectResult lastRest;
        synchronized (this) {
            lastRest = lastResult;
        }
        if (lastRest == null) {
            return result;
        }
        int count = lastRest.faceCount;
        float[] ages = new float[count];
        int[] genders = new int[count];
        for (int i=0;i<count; i++) {
            ages[i] = 0;
            genders[i] = -1;
        }

        for (int i = 0; i < Math.min(lastRest.faceAttributeCount, count); i++) {
            for (TTAttribute attr : lastRest.attributeInfos[i].attributes) {
                if (attr != null) {
                    if ("gender".equals(attr.category)) {
                        if ("male".equals(attr.label)) {
                            genders[i] = 1;
                        } else if ("female".equals(attr.label)) {
                            genders[i] = 0;
                        } else {
                            genders[i] = 2;
                        }
                    }
                    if ("age".equals(attr.category)) {
                        ages[i] = Float.valueOf(attr.label);
                    }
                }
            }
        }

        result.setAges(ages);
        result.setCount(count);
        result.setGenders(genders);

        return result;
    }


    @Override
    public int fillDetectResult(FaceDetectResult result, int screenWidth, int screenHeight) {
        TTDetectResult lastRest;
        int width;
        int height;
        // Before the first cvlib detection, lastDetectWidth and lastDetectHeight are still 0, so
        // the current detectSize is used instead.
        if (lastDetectWidth <= 0) lastDetectWidth = detectSize.width;
        if (lastDetectHeight <= 0) lastDetectHeight = detectSize.height;
        synchronized (this) {
            lastRest = lastResult;

            width = lastDetectWidth;
            height = lastDetectHeight;
            result.imageWidth = lastDetectWidth;
            result.imageHeight = lastDetectHeight;
            // The frame copy is reallocated only when its capacity differs. When no frame is
            // saved, position is moved to capacity so remaining() is 0 and the caller reads no
            // frame data.
            if (config.saveFrame && savedBuffer != null) {
                if (result.frameCopy == null || result.frameCopy.capacity() != savedBuffer.capacity()) {
                    result.frameCopy = ByteBuffer.allocateDirect(savedBuffer.capacity());
                }
                result.frameCopy.clear();
                savedBuffer.position(0);
                result.frameCopy.put(savedBuffer);
                result.imageWidth = lastDetectWidth;
                result.imageHeight = lastDetectHeight;
                result.frameCopy.position(0);
            } else if (result.frameCopy != null && result.frameCopy.capacity() > 0) {
                result.frameCopy.position(result.frameCopy.capacity());
            }
        }

        // The mask is reset unless masks are enabled and the snapshot carries one. Its size comes
        // from TTDetectResult constants, and its detect size comes from the current detectWidth
        // and detectHeight rather than the snapshot's size.
        if (!config.bgMaskEnabled || lastRest == null || !lastRest.hasCvBgMask || lastRest.cvBagMask == null) {
            result.bgMask.reset();
        } else {
            MaskData mask = new MaskData();
            mask.imageData = lastRest.cvBagMask;
            mask.width = TTDetectResult.BgMask_W;
            mask.height = TTDetectResult.BgMsk_H;
            mask.detectHeight = detectHeight;
            mask.detectWidth = detectWidth;
            mask.reversed = false;
            result.bgMask = mask;
        }

        // Example: detect 720x1280 (ratio 0.5625) on a 1080x2160 screen (ratio 0.5). previewRatio
        // is larger, so previewWidth = 2160*0.5625 = 1215 and left = (1215-1080)/2 = 67. A detect
        // x of 360 then maps to 360/720*1215-67 ≈ 540, the screen center.
        int previewWidth = screenWidth, previewHeight = screenHeight;
        int left = 0, top = 0;
        float previewRatio = (float) width / height;
        float bufferRatio = screenWidth * 1.0f / screenHeight;
        if (previewRatio > bufferRatio) {
            previewWidth = (int) (screenHeight * 1.0f * previewRatio);
            left = (previewWidth - screenWidth) / 2;
        } else if (previewRatio < bufferRatio) {
            previewHeight = (int) (screenWidth * 1.0f / previewRatio);
            top = (previewHeight - screenHeight) / 2;
        }
        int count = fillFaceResults(result, lastRest, width, height, previewWidth, previewHeight, left, top);
        result.faceCount = count;
        // The face action comes from the first face only, and the hand action from the first hand
        // only.
        if (count > 0) {
            TTFaceInfoBase face0 = lastRest.faceInfoBases[0];
            result.faceAction = face0.getSensetimeDefAction();
        }

        // fill hand result
        int handCount;
        result.handCount = handCount = fillHandResults(result, lastRest, width, height, previewWidth, previewHeight, left, top);
        if (handCount > 0) {
            result.handAction = lastRest.hands[0].getSensetimeDefAction();
        }

        if (lastRest != null) {
            result.cvResultHandle = lastRest.cvResultHandle;
            result.cvFaceFittingResultHandle = lastRest.cvFaceFittingResultHandle;
            // A new FaceAttribute array is built on every call, with one entry per attribute info
            // and one item per attribute.
            if (lastRest.faceAttributeCount > 0) {
                result.faceAttributes = new FaceAttribute[lastRest.faceAttributeCount];
                for (int i = 0; i < result.faceAttributes.length; i++) {
                    TTFaceAttributeInfo attr = lastRest.attributeInfos[i];
                    FaceAttribute itm = new FaceAttribute();
                    itm.count = attr.attributeCount;
                    itm.items = new FaceAttribute.Attribute[itm.count];
                    for (int k = 0; k < itm.count; k++) {
                        TTAttribute at = attr.attributes[k];
                        FaceAttribute.Attribute fatr = new FaceAttribute.Attribute();
                        fatr.category = at.category;
                        fatr.label = at.label;
                        fatr.score = at.score;
                        itm.items[k] = fatr;
                    }

                    result.faceAttributes[i] = itm;
                }
            }
        }

        fillSkeletonResults(result, lastRest, width, height, previewWidth, previewHeight, left, top);
        // A non-positive faceCount is reported as 0.
        return result.faceCount <= 0 ? 0 : count;
    }

    /**
     * Creates the "system-detect" HandlerThread on first use. Queued fallback frames are removed
     * first, so only the newest one waits. SystemDetectHandler later runs that frame through
     * detectFrame with forceDetect set.
     */
    private void postDetectOnThread(Frame frame, Rotation rotation, int orientation) {
        if (frame != null) {
            frame.setInUse(true);
        }
        DetectRequest request = new DetectRequest();
        request.frame = frame;
        request.rotation = rotation;
        request.direction = orientation;
        synchronized (systemLock) {
            if (systemHandler == null) {
                HandlerThread thread = new HandlerThread("system-detect");
                thread.start();
                systemHandler = new SystemDetectHandler(thread.getLooper(), this);
            }
            systemHandler.removeMessages(MSG_SYSTEM_DETECT);
            systemHandler.obtainMessage(MSG_SYSTEM_DETECT, request).sendToTarget();
        }
    }

    /**
     * @param lastRest 检测结果
     * @param srcW 检测宽度
     * @param srcH 检测高度
     * @param dstW 目标宽度
     * @param dstH 目标高度
     * @param left 左边偏移
     * @param top 上边偏移
     */
    private int fillFaceResults(FaceDetectResult result, TTDetectResult lastRest, int srcW, int srcH,
                                        int dstW, int dstH, int left, int top) {
        if (lastRest == null || lastRest.resultCode != 0) {
            result.hasFaceExtra = false;
            result.handCount = 0;
            return 0;
        }

        result.faceCount = lastRest.faceCount;
        TTFaceInfoBase[] faces = lastRest.faceInfoBases;
        if (lastRest.faceCount == 0) {
            result.hasFaceExtra = false;
            return 0;
        }

        result.hasFaceExtra = lastRest.faceExtraCount != 0;
        // result.faces must have at least min(mMaxFaceCount, faceCount) entries, or indexing
        // throws.
        int count = Math.min(mMaxFaceCount, lastRest.faceCount);
        for (int i = 0; i < count; i++) {
            TTPoint[] points = faces[i].points_array;
            PointF[] dPoints = result.faces[i].getPoints();
            int pCnt = Math.min(points.length, dPoints.length);
            final TTFaceInfoExtra info = lastRest.faceInfoExtras[i];
            TTFaceInfoBase base = lastRest.faceInfoBases[i];
            if (info != null && i < lastRest.faceExtraCount){
                PointF[] dYes = result.faces[i].leftBrow;
                PointF[] dZuo = result.faces[i].rightBrow;
                PointF[] dShang = result.faces[i].leftEye;
                PointF[] dXia = result.faces[i].rightEye;
                PointF[] dLeft = result.faces[i].mouth;
                TTPoint[] kLeft = info.eyebrowLeft;
                TTPoint[] kRight = info.eyebrowRight;
                TTPoint[] kUp = info.eyeLeft;
                TTPoint[] kDown = info.eyeRight;
                TTPoint[] kOutLips = info.lips;
                for (int k = 0; k < 13; k++) {
                    dYes[k].x = (kLeft[k].x / srcW * dstW- left);
                    dYes[k].y = (kLeft[k].y / srcH * dstH - top);
                    dZuo[k].x = (kRight[k].x / srcW * dstW - left);
                    dZuo[k].y = (kRight[k].y / srcH * dstH - top);
                }

                for (int k = 0; k < 22; k++) {
                    dShang[k].x = (kUp[k].x / srcW * dstW - left);
                    dShang[k].y = (kUp[k].y / srcH * dstH - top);
                    dXia[k].x = (kDown[k].x / srcW * dstW - left);
                    dXia[k].y = (kDown[k].y / srcH * dstH - top);
                }
                for (int k = 0; k < 64; k++) {
                    dLeft[k].x = (kOutLips[k].x / srcW * dstW - left);
                    dLeft[k].y = (kOutLips[k].y / srcH * dstH - top);
                }
            }

            for (int k = 0; k < pCnt; k++) {
                dPoints[k].x = (points[k].x / srcW * dstW - left);
                dPoints[k].y = (points[k].y / srcH * dstH - top);
            }

            // reset() runs after the point arrays are written and before id, pose, eye distance
            // and rect are set on the face.
            result.faces[i].reset();
            result.faces[i].setId(base.ID);
            result.faces[i].setPose(base.yaw, base.pitch, base.roll);
            result.faces[i].setEyeDist(base.eye_dist);

            TTRect rect = base.rect;
            if (rect != null) {
                int l = (int) (rect.left * dstW / srcW - left);
                int t = (int) (rect.top * dstH / srcH - top);
                int r = (int) (rect.right * dstW / srcW - left);
                int b = (int) (rect.bottom * dstH / srcH - top);
                result.faces[i].setRect(l, t, r, b);
                // mainFaceRect follows the first face only, and is left unchanged when that face
                // has no rect.
                if (i == 0) {
                    result.mainFaceRect.set(l, t, r, b);
                }
            }
        }

        return count;
    }

    /**
     * Copies at most 5 hand rects, so result.hands must hold 5 entries. Only the rects are mapped;
     * hand points are not copied.
     */
    private int fillHandResults(FaceDetectResult result, TTDetectResult lastRest, int srcW, int srcH,
                                        int dstW, int dstH, int left, int top) {
        if (lastRest == null || lastRest.resultCode != 0 || lastRest.handCount <= 0) {
            result.handAction = 0;
            result.handCount = 0;
            return 0;
        }
        TTHand[] hands = lastRest.hands;
        int count = Math.min(5, lastRest.handCount);
        for (int i = 0; i < count; i++) {
            Rect hRect = result.hands[i].mRect;
            TTRect rect = hands[i].rect;
            hRect.top = (int) (rect.top * dstH / srcH - top);
            hRect.bottom = (int) (rect.bottom * dstH / srcH - top);
            hRect.left = (int) (rect.left * dstW / srcW - left);
            hRect.right = (int) (rect.right * dstW / srcW - left);
        }
        return count;
    }

    // 坐标转换
    private static int fillSkeletonResults(FaceDetectResult result, TTDetectResult lastRest, int srcW, int srcH,
                                           int dstW, int dstH, int left, int top) {
        if (lastRest == null || lastRest.resultCode != 0 || lastRest.skeletonResult.count <= 0) {
            result.skeleton.count = 0;
            return 0;
        }
        TTSkeletonResult sResult = lastRest.skeletonResult;
        result.skeleton.count = lastRest.skeletonResult.count;
        for (int i = 0; i < sResult.count; i++) {
            TTSkeletonInfo info = sResult.infos[i];
            SkeletonItem skeletonItem = result.skeleton.items[i];
            skeletonItem.id = info.getID();
            Rect rect = info.getRect();
            skeletonItem.rect.top = (int) (rect.top * dstH / srcH - top);
            skeletonItem.rect.bottom = (int) (rect.bottom * dstH / srcH - top);
            skeletonItem.rect.left = (int) (rect.left * dstW / srcW - left);
            skeletonItem.rect.right = (int) (rect.right * dstW / srcW - left);
            for (int k = 0; k < info.getPoints().length; k++) {
                TTPointFInfo point = info.getPoints()[k];
                SkeletonPoint sp = skeletonItem.points[k];
                sp.point.x = (point.point.x / srcW * dstW - left);
                sp.point.y = (point.point.y / srcH * dstH - top);
                sp.isDetect = point.isDetect;
            }
        }

        return sResult.count;
    }

    /**
     * Uses the current detectWidth and detectHeight with the same center-crop mapping as
     * fillDetectResult. cvlib faces are used first, stopping at the first null base. Otherwise the
     * fallback faces are converted once and cleared. Returns null when neither exists.
     */
    public PointF[] getFaceCenters(int screenWidth, int screenHeight) {
        TTDetectResult lastRest;
        synchronized (this) {
            lastRest = lastResult;
        }

        int faceCount = 0;
        if (lastRest != null && lastRest.resultCode == 0) {
            faceCount = lastRest.faceCount;
        }
        int count = Math.min(mMaxFaceCount, faceCount);

        int width = detectWidth;
        int height = detectHeight;

        int previewWidth = screenWidth;
        int previewHeight = screenHeight;
        int left = 0;
        int top = 0;
        float previewRatio = width / (float) height;
        float bufferRatio = screenWidth / (float) screenHeight;
        if (previewRatio > bufferRatio) {
            previewWidth = (int) (screenHeight * previewRatio);
            left = (previewWidth - screenWidth) / 2;
        } else if (previewRatio < bufferRatio) {
            previewHeight = (int) (screenWidth / previewRatio);
            top = (previewHeight - screenHeight) / 2;
        }

        if (count > 0) {
            List<PointF> points = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                TTFaceInfoBase base = lastRest.faceInfoBases[i];
                if (base == null) {
                    break;
                }

                TTRect rect = base.rect;
                if (rect != null) {
                    float lf = (rect.left * 1.0f / width * previewWidth - left);
                    float rf = (rect.right * 1.0f / width * previewWidth - left);
                    float rt = (rect.top * 1.0f / height * previewHeight - top);
                    float rh =(rect.bottom * 1.0f / height * previewHeight - top);
                    // The y center is (top+bottom)/2.3 as coded, not the midpoint used for x.
                    PointF center = new PointF((lf + rf)/2f,  (rt + rh)/2.3F);
                    points.add(center);
                }
            }

            PointF[] result = new PointF[points.size()];
            result = points.toArray(result);
            return result;
        } else if (androidFaces != null) {
            PointF[] points = new PointF[androidFaces.length];
            for (int i = 0; i < androidFaces.length; i++) {
                points[i] = new PointF();
                androidFaces[i].getMidPoint(points[i]);
                points[i].x = points[i].x / width * previewWidth - left;
                points[i].y = points[i].y / height * previewHeight - top;
            }

            androidFaces = null;
            return points;
        }

        return null;
    }

    private Sizes.Size frameSize;

    @Override
    public Sizes.Size getFrameSize() {
        if (detectSize != null) {
            if (frameSize == null) {
                frameSize = new Sizes.Size(detectSize.width, detectSize.height);
            } else {
                frameSize.width = detectSize.width;
                frameSize.height = detectSize.height;
            }
        }
        return frameSize;
    }

    @Override
    public void run() {
        LogUtils.d(TAG, "Detect thread entering");
        if (fastFaceMode == null) {
            fastFaceMode = CvlibConfig.useFastFaceMode;
        }
        cvlibManager = new CvlibManager.Builder()
                .context(AppContextProvider.getContext())
                .detectVideo()
                .detectFace()
                .create();
        Looper.prepare();
        // A local snapshot, so a later change to this.exiting cannot start the loop after setup
        // was skipped.
        boolean exiting;
        synchronized (detectLock) {
            exiting = this.exiting;
            if (!exiting) {
                handler = new DetectThreadHandler(FuCvDetector.this);
                if (pendingMessage != null) {
                    handler.sendMessage(pendingMessage);
                }
                detectReady = true;
                detectLock.notifyAll();
            }
        }
        if (faceSmoothLevel != 0) {
            cvlibManager.setTtFaceSmoothLevel(faceSmoothLevel);
        }
        cvlibManager.resizeSkeleton(skeletonSize);
        if (!exiting) {
            // Blocks until the looper quits. DetectThreadHandler quits it when it receives
            // MSG_SYSTEM_CLEAR_RESULT.
            Looper.loop();
        }
        LogUtils.d(TAG, "Detect thread exiting");

        // clear resources valid only on this thread
        synchronized (detectLock){
            detecting = false;
            detectReady = false;
            handler = null;
        }

        if (cvlibManager != null) {
            cvlibManager.destroy();
            cvlibManager = null;
        }
    }

    @WorkerThread
    void detectFrame(DetectRequest request) {
        Stats.instance().getReporter().report(StatEvent.ofType(16));

        detecting = true;
        long yuvStart = System.currentTimeMillis();

        yuvTimer.start();
        Frame.Info frameData = request.frame.getInfo();

        // A frame that is not ready is released and skipped without notifying callbacks.
        if (!request.frame.isReady()) {
            request.frame.release();
            detecting = false;
            if(request.frame != null){
                request.frame.setInUse(false);
            }
            return;
        }

        final boolean copy = request.frame.isCopy();
        ByteBuffer pData = frameData.data;
        int width = frameData.width;
        int height = frameData.height;
        // For example, a rotation of 450 becomes 90.
        int orientation = frameData.rotation % 360;
        Rotation rotation = request.rotation;

        // rotate and scale the frame data
        updateDetectSize(width, height, rotation);
        final int length = frameData.bufferSize;
        ensureFrameBuffer(length);

        if (copy) {
            // copied frame data is taken over as is
            byte[] infoArray = pData.array();
            byte[] toArray = frameBuffer.array();
            if (infoArray.length > toArray.length) {
                frameBuffer = ByteBuffer.allocateDirect(infoArray.length);
                toArray = frameBuffer.array();
            }
            System.arraycopy(infoArray, 0, toArray, 0, infoArray.length);
        } else {
            if (request.frame instanceof BufferedFrame) {
                // 用原始数据转换
                rotateYuvFrame(pData, length, orientation, frameData.mirror);
                ((BufferedFrame) request.frame).flipped = true;
            } else {
                // 用rgba数据转换
                rotateRgbaFrame(pData, length, rotation, frameData.mirror);
            }
        }

        // The frame is released once conversion is done; detection reads only frameBuffer after
        // this point.
        request.frame.release();

        int yuv2RgbaCost = (int) (System.currentTimeMillis() - yuvStart);
        yuvTimer.stop();

        long detectStart;
        // Fallback path: lastResult is cleared, so cvlib readers report no faces, and the found
        // faces are kept for getFaceCenters. Callbacks are always told false here.
        if (forceDetect) {
            // fallback detector
            lastResult = null;
            androidFaces = fallbackDetector.detect(frameBuffer, detectWidth, detectHeight);

            detecting = false;
            lastFaceDirection = -1;
            notifyDetectResult(false, request);
            forceDetect = false;
            if (request.frame != null) {
                request.frame.setInUse(false);
            }
            return;
        } else if (cvlibManager == null) {
            detecting = false;
            lastFaceDirection = -1;
            notifyDetectResult(false, request);
            if (request.frame != null) {
                request.frame.setInUse(false);
            }
            return;
        } else {
            detectStart = System.currentTimeMillis();

            detectTimer.start();
            // detect
            frameBuffer.position(0);

            // Throws IllegalArgumentException for any direction outside 0..3.
            FaceDirection direction = mapDeviceDirection(request.direction);

            int faceDir = direction.faceDirection;

            // Example: if the last two detections both had first-face direction 2, faceDir is 2
            // whatever the device direction is.
            if (prevFaceDirection == lastFaceDirection && lastFaceDirection != -1) {
                // 最近两次方向相同时沿用上次方向
                faceDir = lastFaceDirection;
            }

            TTDetectResult result = cvlibManager.doDetect(frameBuffer.array(), 0, faceDir,
                    detectWidth, detectHeight);

            // A detection with no face resets both directions to -1, which turns the reuse off
            // until two faces in a row agree.
            if (result.faceCount > 0 && result.faceInfoBases.length > 0) {
                prevFaceDirection = lastFaceDirection;
                lastFaceDirection = result.faceInfoBases[0].faceDirection;
            } else {
                lastFaceDirection = -1;
                prevFaceDirection = -1;
            }

            int detectCost = (int) (System.currentTimeMillis() - detectStart);
            detectTimer.stop();

            // The result, its size and the saved frame are replaced together under the monitor, so
            // fillDetectResult never pairs a result with another frame's size.
            synchronized (FuCvDetector.this) {
                lastResult = result;
                lastDetectWidth = detectWidth;
                lastDetectHeight = detectHeight;
                if (config.saveFrame) {
                    if (savedBuffer == null || savedBuffer.capacity() != frameBuffer.capacity()) {
                        savedBuffer = ByteBuffer.allocateDirect(frameBuffer.capacity());
                    }
                    frameBuffer.position(0);
                    savedBuffer.clear();
                    savedBuffer.put(frameBuffer);
                }
            }

            detecting = false;
            notifyDetectResult(result.faceCount > 0, request);

            if (result.faceCount != lastFaceCount) {
                lastFaceCount = result.faceCount;
            }
            if (request.frame != null) {
                request.frame.setInUse(false);
            }
            // Event 29 carries the face count, the detect time and the conversion time in
            // milliseconds.
            Stats.instance().getReporter().report(StatEvent.ofTypeWithValues(29, new int[]{result.faceCount, detectCost, yuv2RgbaCost}));
        }
    }

    /**
     * Skips callbacks that have been collected. The frame passed to each callback is still marked
     * in use at this point.
     */
    private void notifyDetectResult(boolean detected, DetectRequest request) {
        for (Map.Entry<String, WeakReference<Callback>> entry : callbacks.entrySet()) {
            final Callback callback = entry.getValue().get();
            if (callback != null) {
                callback.onDetectResult(detected, request.frame);
            }
        }
    }

    @WorkerThread
    void setMaxFaceCount(int maxFaceCount) {
        if (maxFaceCount == mMaxFaceCount)
            return;

        mMaxFaceCount = maxFaceCount;
        LogUtils.i(TAG, "switch max face: " + mMaxFaceCount);
    }

    /**
     * Ignored while cvlibManager is null, so a config sent after run() ends is lost. FaceBridge
     * gets both the old and the new config. Only on the change from disabled to enabled does the
     * recorded force-detect and suspend state get pushed to the 8192 ability.
     */
    void applyConfig(DetectConfig config) {
        if (cvlibManager == null) {
            return;
        }
        FaceBridge.syncConfig(this.config, config, cvlibManager);
        this.config = config;
        if (config.skeletonEnabled && !skeletonEnabled) {
            cvlibManager.setSkeletonForceDetect(skeletonForceDetect);
            // 8192: skeleton ability
            if (abilitySuspended) {
                cvlibManager.suspendAbility(8192);
            } else  {
                cvlibManager.resumeAbility(8192);
            }
        }
        skeletonEnabled = config.skeletonEnabled;
    }

    /**
     * Records the request even when the skeleton is disabled, so applyConfig can apply it when the
     * skeleton is enabled. Repeating the current value does nothing.
     */
    void applySkeletonForceDetect(boolean enabled) {
        if (cvlibManager == null || this.skeletonForceDetect == enabled) {
            return;
        }
        skeletonForceDetect = enabled;
        if (this.skeletonEnabled) {
            cvlibManager.setSkeletonForceDetect(enabled);
        }
    }

    void clearSystemResult() {

    }

    /**
     * Holds the detector weakly so the system-detect thread does not keep it alive. Its message
     * codes match MSG_SYSTEM_DETECT and MSG_SYSTEM_CLEAR_RESULT.
     */
    static private class SystemDetectHandler extends Handler {
        public static final int MSG_DETECT = 0;
        public static final int MSG_STOP = 1;

        private WeakReference<FuCvDetector> detectorRef;

        public SystemDetectHandler(Looper looper, FuCvDetector detector) {
            super(looper);
            this.detectorRef = new WeakReference<>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            FuCvDetector detector = detectorRef.get();
            if (detector != null) {
                switch (msg.what) {
                    case MSG_DETECT: {
                        // Set before detectFrame so that frame takes the fallback path.
                        detector.forceDetect = true;
                        detector.detectFrame((DetectRequest) msg.obj);
                        break;
                    }
                    case MSG_STOP: {
                        detector.lastResult = null;
                        detector.androidFaces = null;
                        break;
                    }
                }
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor on the detect thread after Looper.prepare, so
     * it is bound to that thread's looper.
     */
    static class DetectThreadHandler extends Handler {
        WeakReference<FuCvDetector> detectorRef;

        public DetectThreadHandler(FuCvDetector detector) {
            this.detectorRef = new WeakReference<FuCvDetector>(detector);
        }

        @Override
        public void handleMessage(Message msg) {
            final FuCvDetector detector = detectorRef.get();
            if (detector == null) {
                return;
            }
            switch (msg.what) {
                case MSG_DETECT_VIDEO: {
                    synchronized (detector.detectLock) {
                        // A message whose request is no longer pendingRequest was superseded, and
                        // it is skipped so that only the newest frame is detected.
                        if (detector.pendingRequest != msg.obj) {
                            break;
                        }
                        detector.pendingRequest = null;
                    }
                    detector.detectFrame((DetectRequest) msg.obj);
                    break;
                }
                case MSG_DETECT_CHANGE_MAX: {
                    detector.setMaxFaceCount(msg.arg1);
                    break;
                }
                // Ends the detect thread's loop, after which run() clears handler and destroys
                // cvlib.
                case MSG_SYSTEM_CLEAR_RESULT: {
                    detector.clearSystemResult();
                    getLooper().quit();
                    break;
                }
                case MSG_DETECT_APPLY_CONFIG: {
                    DetectConfig config = (DetectConfig) msg.obj;
                    detector.applyConfig(config);
                    break;
                }
                case MSG_DETECT_SKELETON_FORCE_DETECT:
                    detector.applySkeletonForceDetect((boolean) msg.obj);
                    break;
                case MSG_DETECT_SKELETON_SUSPEND:
                    detector.suspendSkeleton();
                    break;
                case MSG_DETECT_SKELETON_RESUME:
                    detector.resumeSkeleton();
                    break;

                case MSG_SWITCH_FAST_FACE_MODE:
                    detector.applyFastFaceMode((boolean) msg.obj);
                    break;
                case MSG_DETECT_CYCLE_DETECT:
                    detector.handleCycleDetect((Request<Detectable>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Records the state and calls cvlib only while the skeleton is enabled; applyConfig applies
     * the recorded state when the skeleton turns on. Repeated calls do nothing.
     */
    void suspendSkeleton() {
        if (cvlibManager == null || abilitySuspended) {
            return ;
        }
        abilitySuspended = true;
        if (skeletonEnabled) {
            cvlibManager.suspendAbility(8192);
        }
    }

    void resumeSkeleton() {
        if (cvlibManager == null || !abilitySuspended) {
            return ;
        }
        abilitySuspended = false;
        if (skeletonEnabled) {
            cvlibManager.resumeAbility(8192);
        }
    }


    /**
     * Returns early when the raw frame size and rotation are unchanged. Otherwise, when SLAM is
     * on, it reloads SLAM by committing a disable and then an enable. For 90 and 270 degrees,
     * width and height are swapped before ImageSizeUtils picks the detect size; for example, a
     * 1280x720 frame at ROTATION_90 is sized as 720x1280.
     */
    private void updateDetectSize(int width, int height, Rotation rotation) {
        if (this.previewWidth == width && this.previewHeight == height
                && mRotation == rotation.asInt()) {
            return;
        }
        // slam需要能够在相机尺寸变化的情况下切换分辨率
        if (config.slamEnabled && cvlibManager != null) {
            CvlibManager.Ability ability = cvlibManager.editAbility();
            ability.setEnableSlam(false);
            ability.commit();
            ability.setEnableSlam(true);
            ability.commit();
            Log.i(TAG, "reload slam for preview size change");
        }

        // When the detect size already equals the raw size and there is no rotation, only the
        // recorded preview size and rotation are updated.
        if (detectWidth == width && detectHeight == height && rotation.asInt() == 0) {
            this.previewWidth = width;
            this.previewHeight = height;
            mRotation = rotation.asInt();
            return;
        }

        int srcWidth;
        int srcHeight;
        if (rotation != Rotation.ROTATION_90 && rotation != Rotation.ROTATION_270) {
            srcWidth = width;
            srcHeight = height;
        } else {
            srcHeight = width;
            srcWidth = height;
        }

        Sizes.Size detect = ImageSizeUtils.getDetectSize(srcWidth, srcHeight);
        detectWidth = detect.width;
        detectHeight = detect.height;

        this.previewWidth = width;
        this.previewHeight = height;
        mRotation = rotation.asInt();
        frameSize = new Sizes.Size(detectWidth, detectHeight);
    }

    /**
     * Four bytes per pixel, so 360x640 needs 921600 bytes. The buffer is reallocated, in native
     * byte order, only when the required capacity changes.
     */
    private void ensureFrameBuffer(int length) {
        int size = detectWidth * detectHeight * 4;
        if (frameBuffer == null || frameBuffer.capacity() != size) {
            frameBuffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            frameBuffer.position(0);
        }
    }

    /**
     * Sent to the detect thread; the request is dropped if handler does not exist yet.
     */
    public void setSkeletonForceDetect(boolean enabled) {
        if (handler != null) {
            final Message message = Message.obtain(handler, MSG_DETECT_SKELETON_FORCE_DETECT);
            message.obj = enabled;
            handler.sendMessage(message);
        }
    }

    public void resumeSkeletonAsync() {
        if (handler != null) {
            final Message message = Message.obtain(handler, MSG_DETECT_SKELETON_RESUME);
            handler.sendMessage(message);
        }
    }

    /**
     * An odd multiple of 90 swaps the output size: at 90, 90/90 = 1 is odd, so the output is
     * detectHeight wide and detectWidth high. The source is read at previewWidth by previewHeight,
     * the raw size set by updateDetectSize.
     */
    private void rotateYuvFrame(ByteBuffer data, int length, int orientation, boolean
            mirror) {
        int rotation = orientation;
        boolean change = ((rotation / 90) % 2) != 0;
        int dstWidth = change ? detectHeight : detectWidth;
        int dstHeight = change ? detectWidth : detectHeight;

        if (imageConverter == null) {
            imageConverter = new ImageConverter();
        }
        imageConverter.nv21RotateAndScaleToAbgrV2(data.array(), previewWidth, previewHeight,
                rotation, mirror, frameBuffer.array(), dstWidth, dstHeight);

        frameBuffer.position(0);
    }

    /**
     * Scales RGBA data from the raw preview size to the detect size, using the request rotation.
     */
    private void rotateRgbaFrame(ByteBuffer data, int length, Rotation rotation, boolean mirror) {
        if (length == 42) {
            if (imageConverter == null) {
                imageConverter = new ImageConverter();
            }
            imageConverter.rgbaRotateAndScale(data.array(), previewWidth, previewHeight,
                    rotation.asInt(), mirror, frameBuffer.array(), detectWidth, detectHeight);
        }
    }

    /**
     * direction is the device orientation, 0..3, later mapped by mapDeviceDirection. rotation
     * drives the detect size.
     */
    static class DetectRequest{
        Frame frame;
        Rotation rotation;
        int direction;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface Ratio {
    }

    static class FaceDirection {
        int orientation;
        int faceDirection;
    }

    /**
     * Maps 0 to 3, 1 to 0, 2 to 1 and 3 to 2, with both fields set to the same value. Any other
     * value throws.
     */
    private FaceDirection mapDeviceDirection(int orientation) {
        FaceDirection result = new FaceDirection();
        switch (orientation) {
            case 0:
                result.faceDirection = 3;
                result.orientation = 3;
                break;
            case 1:
                result.faceDirection = 0;
                result.orientation = 0;
                break;
            case 2:
                result.faceDirection = 1;
                result.orientation = 1;
                break;
            case 3:
                result.faceDirection = 2;
                result.orientation = 2;
                break;
            default:
                throw new IllegalArgumentException("direction Map device direction arg error.");
        }

        return result;
    }


    /**
     * The raw frame size last seen, -1 until the first frame, so the first updateDetectSize never
     * returns early. detectWidth and detectHeight are also -1 until then.
     */
    private int previewWidth = -1, previewHeight = -1;

    private int mRotation = 0;
    private int detectWidth = -1, detectHeight = -1;

    private ByteBuffer frameBuffer;
    /**
     * When set, submitFrame sends frames that arrive before the detect thread is ready to the
     * system-detect fallback path.
     */
    private boolean queueWhenNotReady = false;

    /**
     * Called directly on the caller's thread, not through handler, and ignored once cvlibManager
     * is null.
     */
    public void updateLocation(float x, float y) {
        if (cvlibManager != null) {
            cvlibManager.updateSlamLocation(x, y);
        }
    }

    public boolean isSlamEnabled() {
        return config.slamEnabled;
    }

    private void applyFastFaceMode(boolean enabled) {
        if (cvlibManager != null) {
            cvlibManager.setUseFastFace(enabled);
        }
    }

    /**
     * Null is ignored. Adding the same listener twice stores two entries, and it is then notified
     * twice per result.
     */
    public void addDetectListener(DetectListener detectListener) {
        if (detectListener == null) return;
        WeakReference<DetectListener> listener = new WeakReference<>(detectListener);
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    /**
     * Removes the first matching entry only. The break right after remove stops the iteration
     * before the list, now modified, is read again.
     */
    public void removeDetectListener(DetectListener detectListener) {
        synchronized (mListeners) {
            if (mListeners.isEmpty()) return;
            for (WeakReference<DetectListener> l : mListeners) {
                DetectListener listener = l.get();
                if (listener == null) continue;
                if (detectListener == listener) {
                    mListeners.remove(l);
                    break;
                }
            }
        }
    }

    /**
     * Listeners run while the list lock is held, so add or remove from another thread waits until
     * dispatch ends. Entries that are null or collected are removed after the loop.
     */
    private void dispatchFrameResult(FaceDetectResult result) {
        synchronized (mListeners) {
            if (mListeners.isEmpty()) return;
            final List<WeakReference<DetectListener>> shouldRemove = new ArrayList<>(mListeners.size());
            for (WeakReference<DetectListener> listenerRef : mListeners) {
                if (listenerRef == null) {
                    shouldRemove.add(listenerRef);
                    continue;
                }
                DetectListener listener = listenerRef.get();
                if (listener != null) {
                    listener.onResult(result);
                    continue;
                }
                shouldRemove.add(listenerRef);
            }
            mListeners.removeAll(shouldRemove);
        }
    }

    @Override
    public boolean submitRequest(Request<? extends Detectable> request) {
        if (handler != null) {
            handler.removeMessages(MSG_DETECT_CYCLE_DETECT);
            handler.sendMessage(Message.obtain(handler, MSG_DETECT_CYCLE_DETECT, 0, 0, request));
        }
        return true;
    }

    /**
     * Detects at detectSize and overwrites detectWidth, detectHeight and the preview size with it.
     * It then fills the Detectable's result through FaceBridge and dispatches it to listeners.
     * When request.handled returns true, the request is queued again, so the loop continues until
     * handled returns false.
     */
    private void handleCycleDetect(Request<Detectable> request) {
        Detectable detectable = request.getDetectable();
        if (cvlibManager == null || detectable == null) {
            LogUtils.e(TAG, "handleCycleDetect return exception mCvlibManager:" + cvlibManager + ", detectable:" + detectable);
            return;
        }
        detecting = true;
        Stats.instance().getReporter().report(StatEvent.ofType(16));

        detectTimer.start();
        FaceDirection direction = mapDeviceDirection(detectable.getDirection());
        int faceDir = direction.faceDirection;
        if (prevFaceDirection == lastFaceDirection && lastFaceDirection != -1) {
            // 最近两次方向相同时沿用上次方向
            faceDir = lastFaceDirection;
        }
        ByteBuffer internalBuffer = detectable.toBuffer(detectSize);
        internalBuffer.position(0);
        TTDetectResult detectResult = cvlibManager.doDetect(internalBuffer.array(), 0, faceDir,
                detectSize.width, detectSize.height);
        lastResult = detectResult;
        detectWidth = detectSize.width;
        detectHeight = detectSize.height;
        previewWidth = detectWidth;
        previewHeight = detectHeight;
        FaceDetectResult result = detectable.getResult();
        result.imageWidth = detectSize.width;
        result.imageHeight = detectSize.height;
        FaceBridge.fillResult(result, detectResult, config);
        // Unlike fillDetectResult, frameCopy is set to null when frames are not saved.
        if (config.saveFrame) {
            if (result.frameCopy == null || result.frameCopy.capacity() != internalBuffer.capacity()) {
                result.frameCopy = ByteBuffer.allocateDirect(internalBuffer.capacity());
            }
            result.frameCopy.clear();
            internalBuffer.position(0);
            result.frameCopy.put(internalBuffer);
            internalBuffer.position(0);
            result.frameCopy.position(0);
        } else {
            result.frameCopy = null;
        }
        if (detectResult.faceCount > 0 && detectResult.faceInfoBases.length > 0) {
            prevFaceDirection = lastFaceDirection;
            lastFaceDirection = detectResult.faceInfoBases[0].faceDirection;
        } else {
            lastFaceDirection = -1;
            prevFaceDirection = -1;
        }


        dispatchFrameResult(result);
        long cost = detectTimer.stop();
        Stats.instance().getReporter().report(StatEvent.ofTypeWithValues(29, new int[]{detectResult.faceCount, (int) cost}));
        boolean completeSuccess = request.handled(detectable);
        long currTime = System.currentTimeMillis();
        // Counts detections until more than 1000 ms have passed since the last report. It then
        // reports the count as event 24 and starts again from 0.
        if (currTime - lastFpsTime > 1000) {
            lastFpsTime = currTime;
            Stats.instance().getReporter().report(StatEvent.ofTypeWithValue(24, fpsFrameCount));
            LogUtils.i(TAG, "on Detect finish fps:" + fpsFrameCount);
            fpsFrameCount = 0;
        } else {
            fpsFrameCount++;
        }
        if (detectResult.faceCount != lastFaceCount) {
            lastFaceCount = detectResult.faceCount;
        }
        // submitRequest only queues a message, so the next cycle runs after this method returns
        // and has cleared detecting.
        if (completeSuccess) {
            submitRequest(request);
        }
        detecting = false;
    }
}
