/*
 * Abstract camera front end: public calls become numbered Handler messages, and subclasses do the
 * work on that handler's looper through the abstract on* hooks. One looper runs the messages one
 * at a time, so requests take effect in the order they were posted. State is kept in fields shared
 * between caller threads and the looper: the CameraState, listeners, sizes, and a SurfaceTexture
 * guarded by textureLock that one GL thread attaches to and other threads can block on. A lazily
 * created 1x1 offscreen EGL surface gives the looper thread a current GL context without a window.
 */
package com.lm.fucamera.camera;

import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.event.CameraEvent;
import com.lm.camerabase.event.EventCenter;
import com.lm.camerabase.gles.EglCore;
import com.lm.camerabase.gles.EglCore10;
import com.lm.camerabase.gles.EglCore14;
import com.lm.camerabase.gles.OffscreenSurface;
import com.lm.camerabase.utils.ExceptionReporter;
import com.lm.camerabase.utils.LogUtils;
import com.lm.camerabase.utils.OpenGlUtils;
import com.lm.fucamera.permission.PermissionUtils;

import java.lang.ref.WeakReference;

public abstract class CameraBase extends CameraApi {

    protected int displayRotation = 0;
    /**
     * Volatile so caller threads see looper-side changes; isPreviewing also reads it under
     * stateLock.
     */
    protected volatile CameraState state = CameraState.UNOPEN;
    protected volatile int pendingRequests = 0;
    protected boolean previewStarted = false;
    protected boolean paused = false;
    protected Point previewSize;
    protected Point pictureSize;
    protected Object frameLock = new Object();
    protected boolean releasing = false;
    protected FrameListener frameListener;
    protected long takePictureDelay = 300;
    /**
     * Must be non-null before any public request method runs, because each one posts to it.
     */
    protected Handler handler;
    /**
     * Guards surfaceTexture, glThread and textureReleased in the attach, wait and release methods
     * below.
     */
    protected Object textureLock = new Object();
    /**
     * The first thread to attach the texture; null again after releaseSurfaceTexture.
     */
    protected Thread glThread;
    protected SurfaceTexture surfaceTexture;
    /**
     * Guards textureListenerRef.
     */
    protected Object callbackLock = new Object();
    /**
     * Held weakly so registering a listener does not keep it reachable.
     */
    protected WeakReference<TextureListener> textureListenerRef = null;
    protected StateListener cameraCallback = null;
    protected volatile int errorCount = 0;
    protected boolean textureReleased = false;
    protected boolean opening;
    protected boolean recording;
    protected int noCallbackCount;
    protected long lastFrameTime;
    protected CameraApi.PreviewCallback previewListener;
    protected CameraParams cameraSettings;

    /**
     * Static, so one lock serves every instance; it guards cameraCallback both when it is set and
     * when it is invoked, so a listener swap cannot interleave with a notification.
     */
    private static final Object sClassLock = new Object();

    /**
     * Created together by initGL on first use and left in place afterwards.
     */
    protected EglCore eglContext;
    protected OffscreenSurface eglSurface;
    protected final Object stateLock = new Object();



    /**
     * Posts code 23 so the texture update runs on the looper thread; the handler skips its
     * enter/leave logs for this code only.
     */
    public void updateTexImage() {
        handler.sendEmptyMessage(23);
    }

    /**
     * Goes through the handler so the listener changes in order with frames and other requests;
     * assignPreviewListener is the looper-side setter.
     */
    public void setPreviewListener(CameraApi.PreviewCallback listener) {
        handler.obtainMessage(32, listener).sendToTarget();
    }

    protected void assignPreviewListener(CameraApi.PreviewCallback previewListener) {
        this.previewListener = previewListener;
    }


    /**
     * Lifecycle values; resetState and releaseInternal put the state back to UNOPEN.
     */
    enum CameraState {
        UNOPEN,
        OPENING,
        OPENED,
        PAUSE,
        PREVIEW
    }


    @Override
    public void setStateListener(StateListener listener) {
        synchronized (sClassLock) {
            cameraCallback = listener;
        }
    }

    @Override
    public void openCamera(CameraParams settings, CameraApi.OpenCallback config) {
        // The event and the opening flag are set on the caller thread, before the queued open
        // runs.
        EventCenter.getInstance().getDispatcher().dispatch(CameraEvent.create(4));
        opening = true;

        LogUtils.i("CameraBase", "send msg to do open");
        // onOpenCamera receives this Object[] unchanged, settings at index 0 and callback at index
        // 1.
        handler.obtainMessage(1, new Object[]{settings, config}).sendToTarget();
    }

    /**
     * Every call logs and reports an exception carrying the permission value and the device-policy
     * camera state, whatever that value is, then returns the raw permission result.
     */
    protected int checkCameraPermission() {
        int permission = PermissionUtils.checkPermission(AppContextProvider.getContext(), "android.permission.CAMERA");
        String msg = "open camera failed! and permission=" +
                (permission == 0 ? "PERMISSION_DENIED" : "PERMISSION_GRANTED");
        msg = msg + " dpm camera enabled = " + DevicePolicyHelper.isCameraEnabled(AppContextProvider.getContext());
        LogUtils.e("CameraBase", msg);
        ExceptionReporter.report(new Exception(msg));
        return permission;
    }

    @Override
    public void notifyError(boolean permissionError, String errorMsg) {
        // The handler unpacks index 0 as Boolean and index 1 as String, so the order here must
        // match.
        handler.obtainMessage(9, new Object[]{permissionError, errorMsg}).sendToTarget();
    }

    @Override
    public void setParameter(String key, Object value) {
        handler.obtainMessage(16, new Object[]{key, value}).sendToTarget();
    }

    public CameraParams getCameraSettings() {
        return cameraSettings;
    }

    @Override
    public void autoFocus(Point position, int displayWidth, int displayHeight) {
        // Drops any focus request still queued so only the latest tap is handled; the seven values
        // are unpacked by position in the handler.
        handler.removeMessages(3);
        handler.obtainMessage(3,
                new Object[]{position.x, position.y, displayWidth, displayHeight, false, true, false}).sendToTarget();
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void setFeatureEnabled(boolean enabled) {
        handler.obtainMessage(20, Boolean.valueOf(enabled)).sendToTarget();
    }

    @Override
    public void setSecondaryFeatureEnabled(boolean enabled) {
        handler.obtainMessage(21, Boolean.valueOf(enabled)).sendToTarget();
    }

    /**
     * With keepPreview true the frame and preview listeners survive; the state becomes UNOPEN
     * either way.
     */
    protected void resetState(boolean keepPreview) {
        if (!keepPreview) {
            frameListener = null;
            previewListener = null;
        }
        state = CameraState.UNOPEN;
    }

    public void requestRelease() {
        // Removing queued release messages first means several quick calls collapse into one
        // release.
        handler.removeMessages(6);
        handler.obtainMessage(6).sendToTarget();
    }

    /**
     * Runs on the looper; clears both listeners, then reports the change to the state listener
     * under sClassLock.
     */
    protected void releaseInternal() {
        LogUtils.i("CameraBase", "call release by outside");
        state = CameraState.UNOPEN;
        resetState(false);

        synchronized (sClassLock) {
            if (null != cameraCallback) {
                cameraCallback.onStateChanged(this);
            }
        }
    }

    @Override
    public void stopPreview() {
        handler.obtainMessage(8).sendToTarget();
    }

    public void setFrameListener(FrameListener frameListener) {
        handler.obtainMessage(25, frameListener).sendToTarget();
    }

    protected void assignFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    @Override
    public void takePicture(CameraApi.CaptureCallback pictureCallback) {
        // The same flag is passed as both fromCapture and playSound.
        dispatchTakePicture(captureFlag, pictureCallback, captureFlag);
    }

    @Override
    public void attachProcessor(CameraApi.OpenCallback config, CameraParams settings) {
        // This request carries no capture callback; it travels with settings and config as one
        // Object[] to onAttachProcessor.
        PictureRequest request = new PictureRequest(captureFlag, null, captureFlag);
        handler.obtainMessage(22, new Object[]{settings, request, config}).sendToTarget();
    }

    public void dispatchTakePicture(boolean fromCapture, CameraApi.CaptureCallback pictureCallback, boolean playSound) {
        PictureRequest request = new PictureRequest(fromCapture, pictureCallback, playSound);
        // Posted as code 5, which calls processTakePicture on the looper.
        handler.obtainMessage(5, request).sendToTarget();
    }

    /**
     * Does nothing while no texture exists, such as after releaseSurfaceTexture.
     */
    protected void updateSurfaceTexture() {
        if (null != surfaceTexture) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public int getDisplayRotation(){
        return displayRotation;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public void takePictureDelayed(CameraApi.PictureCallback pictureCallback) {
        Message msg = handler.obtainMessage(7, pictureCallback);
        // With ZSL support the picture is taken at once; otherwise the delay comes from
        // cameraSettings, not the takePictureDelay field, and cameraSettings is only read in that
        // case.
        long delay = isZslSupported() ? 0 : cameraSettings.getTakePictureDelay();
        handler.sendMessageDelayed(msg, delay);
        LogUtils.i("CameraBase", "takePicture delay: " + delay + ", zslSupport: " + isZslSupported());
    }

    /**
     * Binds the texture to the calling thread's GL context once; later calls from that thread
     * return it directly, while calls from any other thread get null.
     */
    public SurfaceTexture attachToGlContext(int extraGlTextureId) {
        synchronized (textureLock) {
            if (null != surfaceTexture) {
                if (null == glThread) {
                    glThread = Thread.currentThread();
                    // -1 asks for a fresh OES texture; any other value is used as the texture name
                    // as given.
                    int textureId = extraGlTextureId == -1 ? OpenGlUtils.createOesTexture() : extraGlTextureId;
                    surfaceTexture.attachToGLContext(textureId);
                } else if(glThread != Thread.currentThread()) {
                    // 只能在首次绑定的线程中使用
                    return null;
                }
            }
            // Null when no texture exists yet, in which case nothing is bound.
            return surfaceTexture;
        }
    }

    /**
     * Blocks the caller until a texture exists or one has been released; may return null in the
     * released case.
     */
    public SurfaceTexture waitForSurfaceTexture() {
        LogUtils.i("CameraBase", "getSurfaceTextureSync enter");
        synchronized (textureLock) {
            // The loop only ends once another thread changes these fields and notifies
            // textureLock; an interrupt is logged and the wait resumes.
            while (surfaceTexture == null && !textureReleased) {
                try {
                    LogUtils.i("CameraBase", "getSurfaceTextureSync wait");
                    textureLock.wait();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
            LogUtils.i("CameraBase", "getSurfaceTextureSync leave");
            return surfaceTexture;
        }
    }

    /**
     * Does nothing if no texture exists, so repeated calls are harmless.
     */
    public void releaseSurfaceTexture() {
        synchronized (textureLock) {
            if (null != surfaceTexture) {
                surfaceTexture.release();
                // Clearing glThread lets a later texture be attached from a different thread, and
                // textureReleased makes later waits return at once instead of blocking.
                glThread = null;
                surfaceTexture = null;
                textureReleased = true;
            }
        }
    }

    /**
     * Creates the EGL core only once and makes the offscreen surface current on the calling
     * thread, so later GL calls on that thread have a context.
     */
    protected void initGL() {
        if (null == eglContext) {
            eglContext = createEglCore();
            // A 1x1 pbuffer is enough because rendering goes to textures, not to this surface.
            eglSurface = new OffscreenSurface(eglContext, 1, 1);
            eglSurface.makeCurrent();
        }
    }

    /**
     * API 17 is where EGL14 became available; older devices fall back to the EGL10 wrapper.
     */
    protected EglCore createEglCore() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
                new EglCore14(null, 0) : new EglCore10(null, 0);
    }

    /**
     * Logs at most once per ten calls: the tenth call logs and resets the count to 0, so calls 11
     * to 19 stay silent.
     */
    protected void onNoPreviewCallback() {
        noCallbackCount++;
        if (noCallbackCount >= 10) {
            LogUtils.e("CameraBase", "onPreviewFrame come, but not preview callback");
            noCallbackCount = 0;
        }
    }


    /**
     * Carries one capture request to the looper; fromCapture is stored as mirror and playSound as
     * flag.
     */
    protected static class PictureRequest {

        PictureRequest(boolean fromCapture, CameraApi.CaptureCallback pictureCallback, boolean playSound) {
            this.mirror = fromCapture;
            this.listener = pictureCallback;
            this.flag = playSound;
        }

        boolean mirror;

        CameraApi.CaptureCallback listener;

        boolean flag;
    }


    /**
     * Reads under stateLock so it agrees with any code that changes state while holding that lock.
     */
    public boolean isPreviewing() {
        synchronized (stateLock) {
            return CameraState.PREVIEW == state;
        }
    }

    public void onIdle(){

    }

    /**
     * Upper bound is checked first: clamp(120, 0, 100) gives 100, clamp(-5, 0, 100) gives 0,
     * clamp(42, 0, 100) gives 42.
     */
    protected int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        if (value < min) {
            return min;
        }
        return value;
    }

    /**
     * Runs every queued request on its looper thread, one at a time in post order.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Code 23 is posted for each texture update, so it is kept out of the logs.
            if (23 != msg.what) {
                LogUtils.i("CameraBase", "handleMessage what: " + msg.what + ", obj: " + msg.obj + " enter");
            }
            switch (msg.what) {
                case 1:
                    LogUtils.i("CameraBase", "rev msg MSG_OPEN_CAMERA");
                    onOpenCamera(msg.obj);
                    break;

                // A switch is handled exactly like an open, through onOpenCamera.
                case 2:
                    LogUtils.i("CameraBase", "rev msg MSG_SWITCH_CAMERA");
                    LogUtils.i("CameraBase", "rev msg MSG_OPEN_CAMERA");
                    onOpenCamera(msg.obj);
                    break;

                case 6:
                    releaseInternal();
                    break;

                case 9:
                    Object[] objs = (Object[]) msg.obj;
                    onErrorReported((Boolean) objs[0], (String) objs[1]);
                    break;

                case 16:
                    onSetParameter(msg.obj);
                    break;

                case 5:
                    processTakePicture((PictureRequest) msg.obj);
                    break;

                case 17:
                    onResumePreview();
                    break;

                case 8:
                    onStopPreview();
                    break;

                case 18:
                    onPausePreview();
                    break;

                case 19:
                    onSetFlash((Boolean) msg.obj);
                    break;

                case 3:
                    LogUtils.i("CameraBase", "rev msg MSG_AUTO_FOCUS");
                    Object[] paramsForFocus = (Object[]) msg.obj;
                    // The Integer coordinates are unboxed and widened to the float parameters; the
                    // casts must match the order packed in autoFocus.
                    autoFocusRegion((Integer) paramsForFocus[0], (Integer) paramsForFocus[1],
                            (Integer) paramsForFocus[2], (Integer) paramsForFocus[3],
                            (Boolean) paramsForFocus[4], (Boolean) paramsForFocus[5], (Boolean) paramsForFocus[6]);
                    break;

                case 20:
                    onSetFaceDetection((Boolean) msg.obj);
                    break;

                // Reached after the delay chosen in takePictureDelayed.
                case 7:
                    onTakePicture((CameraApi.PictureCallback) msg.obj);
                    break;

                case 32:
                    assignPreviewListener((CameraApi.PreviewCallback) msg.obj);
                    break;

                case 21:
                    onSetSmooth((Boolean) msg.obj);
                    break;

                case 23:
                    updateSurfaceTexture();
                    break;

                case 25:
                    assignFrameListener((FrameListener) msg.obj);
                    break;

                case 22:
                    Object[] params = (Object[]) msg.obj;
                    onAttachProcessor((CameraParams) params[0], (PictureRequest) params[1], (CameraApi.OpenCallback) params[2]);
                    break;

                case 24:
                    onIdle();
                    break;

                // Codes with no case here are ignored.
                default:
                    break;
            }
            if (23 != msg.what) {
                LogUtils.i("CameraBase", "handleMessage what: " + msg.what + " leave");
            }
        }
    }

    /**
     * Each call replaces the previous weak reference under callbackLock.
     */
    public void setTextureListener(TextureListener textureListener) {
        synchronized (callbackLock) {
            textureListenerRef = new WeakReference<>(textureListener);
        }
    }

    /**
     * Called on the looper for code 5; the handler ignores the int it returns.
     */
    protected abstract int processTakePicture(PictureRequest request);


    protected abstract void onAttachProcessor(CameraParams settings, PictureRequest request, CameraApi.OpenCallback config);

    protected abstract void autoFocusRegion(float x, float y, int width, int height, boolean p4, boolean p5, boolean p6);

    protected abstract void onTakePicture(CameraApi.PictureCallback pictureCallback);

    protected abstract void onErrorReported(boolean permissionError, String msg);

    /**
     * Receives the Object[]{settings, callback} built by openCamera, or whatever was posted with
     * code 2.
     */
    protected abstract void onOpenCamera(Object context);

    protected abstract void onSetFaceDetection(boolean enabled);

    protected abstract void onSetFlash(boolean enabled);

    protected abstract void onSetParameter(Object param);

    protected abstract void onSetSmooth(boolean enabled);

    protected abstract void onResumePreview();

    protected abstract void onPausePreview();

    protected abstract void onStopPreview();

    public abstract Object getCameraInfo();

    public abstract long getFrameTimestamp();

    public interface StateListener {
        void onStateChanged(CameraApi camera);
    }

    public interface TextureListener {
        void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture);
    }

    public interface FrameListener {
        void onFrame(byte[] frameData);
    }



}
