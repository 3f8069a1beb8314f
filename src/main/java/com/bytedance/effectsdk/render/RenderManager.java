/*
 * Wraps a native rendering engine behind IRenderInterface. A static block loads four native
 * libraries, init creates a native handle and sets it up, and every other instance method passes
 * that handle to a native call, mostly turning an int result of 0 into true. The enums supply the
 * int ids that are sent to native code. release frees the handle and clears the init flag, and
 * finalize calls release. Both listeners are static, so every instance shares them, and each init
 * that passes its argument checks replaces the create listener.
 */
package com.bytedance.effectsdk.render;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;


public class RenderManager implements IRenderInterface {

    static {
        // A load failure is logged rather than rethrown, so the class still loads, but the
        // remaining libraries in the list are skipped and later native calls fail with a link
        // error.
        try {
            System.loadLibrary("st_mobile");
            System.loadLibrary("NailSLAM_jni");
            System.loadLibrary("effect");
            System.loadLibrary("ies_render");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            Log.e("RenderManager", e.getMessage());
        }
    }
    private static String TAG = "RenderManager";

    public interface OnRefreshFaceDataListener {
        void onRefreshFaceData(int debug_face_apply_cat, int[] faceid_array);
    }

    public interface SensetimeCreateListener {
        void onSensetimeCreateCallback(int ret, String msg);
    }

    public enum CameraPosition {
        camera_position_front(0),
        camera_position_back(1);

        public int id = 0;

        private CameraPosition(int id) {
            this.id = id;
        }

        /**
         * Maps 0 to front and 1 to back; any other id returns null, so callers must check the
         * result before reading position.id.
         */
        public static CameraPosition valueOf(int id) {
            switch (id) {
                case 0:
                    return camera_position_front;
                case 1:
                    return camera_position_back;
            }
            return null;
        }
    }

    /**
     * The id counts clockwise quarter turns, so CLOCKWISE_ROTATE_270 sends 3 to native code
     * through process or takePicture.
     */
    public enum Rotation {
        CLOCKWISE_ROTATE_0(0),
        CLOCKWISE_ROTATE_90(1),
        CLOCKWISE_ROTATE_180(2),
        CLOCKWISE_ROTATE_270(3);

        public int id = 0;

        private Rotation(int id) {
            this.id = id;
        }
    }

    public enum PixelFormat {
        IES_PIX_FMT_GRAY8(0),
        IES_PIX_FMT_YUV420P(1),
        IES_PIX_FMT_NV12(2),
        IES_PIX_FMT_NV21(3),
        IES_PIX_FMT_BGRA8888(4),
        IES_PIX_FMT_BGR888(5),
        IES_PIX_FMT_RGBA8888(6);

        public int id = 0;
        private PixelFormat(int id) {
            this.id = id;
        }
    }

    public enum FaceDetectModel {
        FACE_DETECT_NEVER(0),
        FACE_DETECT_DEMAND(1),
        FACE_DETECT_ALWAYS(2);

        public int id = 0;
        private FaceDetectModel(int id) {
            this.id = id;
        }
    }

    /**
     * Address of the native engine object; 0 means none exists. init creates it and release sets
     * it back to 0, so a second release makes no native call.
     */
    private long mNativePtr;
    /**
     * Set once nativeInit has been attempted, whatever it returned; while it is true, init returns
     * false without touching native state.
     */
    private boolean mInited = false;
    /**
     * Sent to native code only inside init, so a value set after a completed init takes effect
     * only after release and a new init.
     */
    private int mFaceDetectModel = 33;

    @Override
    public boolean init(@NonNull Context context, @NonNull String licenseBag, @NonNull String resourcesFolder,
                        @NonNull String cameraModelPath, @NonNull String effectFolder, @NonNull String cachedFolder, int effectNumber,
                         SensetimeCreateListener sensetimeCreateListener) {
        boolean ret = false;
        if (mInited) {
            ret = false;
        } else {
            // The handle is created before the argument checks and kept even when they fail, so a
            // retry with valid paths reuses it.
            if (mNativePtr == 0) {
                mNativePtr = nativeCreate();
            }
            if (licenseBag.isEmpty() || resourcesFolder.isEmpty() || cameraModelPath.isEmpty()) {
                ret = false;
            } else {
                // Registered before nativeInit so it is in place while nativeInit runs; because it
                // is static, it replaces the listener that any other instance registered.
                setSensetimeCreateListener(sensetimeCreateListener);
                nativeSetFaceDetectModel(mNativePtr, mFaceDetectModel);
                int sensetimeCreateRet = nativeInit(mNativePtr, licenseBag, resourcesFolder, cameraModelPath, effectFolder, cachedFolder, effectNumber,context);
                Log.d(TAG, "nativeInit: " + sensetimeCreateRet);

                // The flag is set even when nativeInit returns non-zero, so a failed init still
                // returns false to every later init call until release.
                mInited = true;
                ret = sensetimeCreateRet == 0 ? true : false;
            }
        }
        return ret;
    }

    @Override
    public boolean setFaceBeauty(@NonNull String constant, float intensity, float face) {
        // Both values are clamped to [0,1] before they reach native code: an intensity of 1.5
        // becomes 1 and a face of -0.2 becomes 0.
        float clampedIntensity = intensity < 0 ? 0 : (intensity > 1 ? 1 : intensity);
        float clampedFace = face < 0 ? 0 : (face > 1 ? 1 : face);

        int ret = nativeSetFaceBeauty(mNativePtr, constant, clampedIntensity, clampedFace);
        if (ret != 0) {
            Log.e("RenderManager", "setFaceBeauty fail ret: " + ret);
        }
        return ret == 0;
    }

    @Override
    public boolean process(int textureID, int pixFormat, int width, int height, Rotation rotation) {
        // The size is sent on every frame, so a change in preview size applies from the next call;
        // the rotation is sent as its id, so CLOCKWISE_ROTATE_90 sends 1.
        nativeSetWidthHeight(mNativePtr, width, height);
        return nativeProcess(mNativePtr, textureID, pixFormat, rotation.id) == 0;
    }

    @Override
    public boolean takePicture(@NonNull String localjpegPath, int format, @NonNull Rotation rotation,
                               @NonNull byte[] imageData, int width, int height) {
        boolean ret = false;
        // An empty path returns false without any native call; otherwise imageData is processed at
        // width by height, and only a native result of 0 gives true.
        if (!localjpegPath.isEmpty()) {
            nativeSetWidthHeight(mNativePtr, width, height);
            int res = nativeProcessPicture(mNativePtr, localjpegPath, format, rotation.id,imageData);
            Log.d("RenderManager", "takePicture ret:" + res);
            if (res == 0) {
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public boolean setDeviceRotation(float[] rotation) {
        return nativeSetDeviceRotation(mNativePtr, rotation) == 0;
    }

    @Override
    public boolean setCameraPosition(CameraPosition position) {
        // Unlike the other calls, this native method returns the boolean itself instead of an int
        // status.
        return nativeSetCameraPosition(mNativePtr, position.id);
    }

    @Override
    public boolean switchSticker(@NonNull String folderPath) {
        // null is replaced with an empty string before the native call; the reshape, music and
        // filter setters below follow the same pattern.
        if (folderPath == null) {
            folderPath = "";
        }
        return nativeSwitchResource(mNativePtr, folderPath) == 0;
    }

    @Override
    public boolean setReshape(@NonNull String reshapeType) {
        if (reshapeType == null) {
            reshapeType = "";
        }
        // This one-argument form sends 0 for both numeric arguments.
        return nativeSetReshape(mNativePtr, reshapeType, 0f, 0f) == 0;
    }

    @Override
    public boolean setReshape(@NonNull String reshapeType, float intensity, float whole) {
        if (reshapeType == null) {
            reshapeType = "";
        }
        return nativeSetReshape(mNativePtr, reshapeType, intensity, whole) == 0;
    }

    @Override
    public boolean setReshapeParameter(@NonNull float[] parameter) {
        return nativeSetReshapeFaceParameter(mNativePtr, parameter) == 0;
    }

    @Override
    public boolean setMusicEffect(@NonNull String musicEffectFolderPath) {
        if (musicEffectFolderPath == null) {
            musicEffectFolderPath = "";
        }
        // Always sends 1.0 as the native timeDelta; later tempo changes go through
        // updateMusicEffectTempo.
        return nativeSetMusicEffect(mNativePtr, musicEffectFolderPath, 1.0f) == 0;
    }

    @Override
    public boolean onPause() {
        return nativeOnPause(mNativePtr) == 0;
    }

    @Override
    public boolean onResume() {
        return nativeOnResume(mNativePtr) == 0;
    }

    @Override
    public boolean updateMusicEffectTempo(float timeDelta) {
        return nativeUpdateMusicEffectTempo(mNativePtr, timeDelta) == 0;
    }

    @Override
    public boolean setFilter(@NonNull String fliter, float intensity) {
        if (fliter == null) {
            fliter = "";
        }
        return nativeSetFilter(mNativePtr, fliter, intensity) == 0;
    }

    @Override
    public boolean switchFilter(@NonNull String oldFilter, @NonNull String newFilter, float intensity) {
        if (oldFilter == null) {
            oldFilter = "";
        }
        if (newFilter == null) {
            newFilter = "";
        }
        return nativeSwitchFilter(mNativePtr, oldFilter, newFilter, intensity) == 0;
    }

    @Override
    public void setFaceDetectModel(int model) {
        Log.d(TAG, "model.id:" + model);
        // Only stored here; init is the single place that passes it to nativeSetFaceDetectModel.
        mFaceDetectModel = model;
    }

    @Override
    public boolean setMaxMemCache(int multiples) {
        return nativeSetMaxMemCache(mNativePtr, multiples) == 0;
    }

    @Override
    public void release() {
        // Clearing mInited along with the handle lets a later init create a fresh native object
        // and set it up again.
        if (mNativePtr != 0) {
            nativeRelease(mNativePtr);
            mNativePtr = 0;
            mInited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs release when the object is collected, so an instance that was never released still
        // frees its native object; the zero check in release prevents a second nativeRelease.
        try {
            release();
        } finally {
            super.finalize();
        }
    }

    private static void onNativeCallBack_refreshFace(int debug_face_apply_cat, int faceid_array[]) {
        // The listener is static, so face data goes to whichever listener was set last, whatever
        // the instance.
        if (mOnRefreshFaceDataListener != null) {
            mOnRefreshFaceDataListener.onRefreshFaceData(debug_face_apply_cat, faceid_array);
        }
    }

    private static OnRefreshFaceDataListener mOnRefreshFaceDataListener = null;

    public static void setOnRefreshFaceDataListener(OnRefreshFaceDataListener l) {
        mOnRefreshFaceDataListener = l;
    }

    private static void onNativeCallBack_sensetimeCreate(int ret,String msg) {
        Log.d(TAG, "ret " + ret);
        // Logs the code, then passes the code and message to the create listener that init last
        // registered, if there is one.
        if(mSensetimeCreateListener!=null){
            mSensetimeCreateListener.onSensetimeCreateCallback(ret,msg);
        }
    }

    private static SensetimeCreateListener mSensetimeCreateListener = null;

    public static void setSensetimeCreateListener(SensetimeCreateListener l) {
        mSensetimeCreateListener = l;
    }

    /**
     * Returns the handle stored in mNativePtr; every other native method takes that handle as its
     * first argument.
     */
    private native long nativeCreate();

    private native int nativeSetFaceBeauty(long nativePtr, String nodePath, float beautifyLevel, float whiten);

    private native int nativeInit(long nativePtr, String licenseBag, String resourcesFolder, String cameraModelPath, String effectFolder, String cachedFolder, int effectNumber,Context context);

    private native int nativeProcess(long nativePtr, int texture, int pixelFormat, int clockwiseRotation);

    private native int nativeProcessPicture(long nativePtr, String localPath, int pixelFormat, int clockwiseRotation,byte[] imageData);

    private native int nativeSetDeviceRotation(long nativePtr, float[] rotation);

    private native boolean nativeSetCameraPosition(long nativePtr, int position);

    private native int nativeSwitchResource(long nativePtr, String folderPath);

    private native int nativeSetReshape(long nativePtr, String reshapeType, float strength, float smoothLevel);

    private native int nativeSetReshapeFaceParameter(long nativePtr, float[] faceParam);

    private native int nativeSetMusicEffect(long nativePtr, String musicEffectFolder, float timeDelta);

    private native int nativeOnPause(long nativePtr);

    private native int nativeOnResume(long nativePtr);

    private native int nativeUpdateMusicEffectTempo(long nativePtr, float timeDelta);

    private native int nativeSetFilter(long nativePtr, String path, float strength);

    private native int nativeSwitchFilter(long nativePtr, String leftPath, String rightPath, float strength);

    private native int nativeSetFaceDetectModel(long nativePtr, int faceDetectModel);

    private native int nativeSetMaxMemCache(long nativePtr, int maxMemCache);

    private native void nativeRelease(long nativePtr);

    private native int nativeSetWidthHeight(long nativePtr, int width, int height);
}
