package com.ss.android.medialib;

import android.util.Log;
import android.view.Surface;

/**
 * JNI bridge to the sticker and encoder libraries. Native code calls the static onNativeCallback_*
 * methods, which forward to mSingleton and then to the static callers.
 */
public class StickerInvoker
{
    static {
        // Loaded once when the class initializes. If any library is missing, UnsatisfiedLinkError
        // is thrown and the class cannot be used.
        System.loadLibrary("yuv");
        System.loadLibrary("face_align");
        System.loadLibrary("face-sticker");
    }

    /**
     * Static, so a setter called on any instance replaces the caller for all of them. While a
     * caller is null, its callbacks are silently dropped.
     */
    static StickerCaller mStickerCaller = null;
    static EncoderCaller mEncoderCaller=null;

    public void setmStickerCaller(StickerCaller caller){
        mStickerCaller = caller;
    }

    public void setEncoderCaller(EncoderCaller caller){mEncoderCaller=caller;}

    public void onImageRender(int id, int frameWidth, int frameHeight){
        if(mStickerCaller != null){
            mStickerCaller.onImageRendered(id, frameWidth, frameHeight);
        }
    }

    /**
     * Native code looks up these static methods by name and signature. Renaming one, making it
     * non-static, or changing its parameter types breaks delivery.
     */
    public static  void onNativeCallback_imageRender(int id, int frameWidth, int frameHeight){
        if(mSingleton != null) {
            mSingleton.onImageRender(id, frameWidth, frameHeight);
        }
    }

    public void onInitHardEncoder(int id, int frameWidth, int frameHeight){
        Log.e("LiveStreamPlayer", "onInitHardEncoder == enter");
        if(mEncoderCaller != null){
            mEncoderCaller.initHardEncoder(id, frameWidth, frameHeight);
        }
        Log.e("LiveStreamPlayer", "onInitHardEncoder == exit");
    }

    public static  void onNativeCallback_InitHardEncoder(int id, int frameWidth, int frameHeight){
        Log.e("LiveStreamPlayer", "onNativeCallback_InitHardEncoder == enter");
        if(mSingleton != null) {
            mSingleton.onInitHardEncoder(id, frameWidth, frameHeight);
        }
        Log.e("LiveStreamPlayer", "onNativeCallback_InitHardEncoder == exit");
    }

    public void onUninitHardEncoder(){
        Log.e("LiveStreamPlayer", "onUninitHardEncoder == enter");
        if(mEncoderCaller != null){
            mEncoderCaller.uninitHardEncoder();
        }
        Log.e("LiveStreamPlayer", "onUninitHardEncoder == exit");
    }

    public static  void onNativeCallback_UninitHardEncoder(){
        Log.e("LiveStreamPlayer", "onNativeCallback_UninitHardEncoder == enter");
        if(mSingleton != null) {
            mSingleton.onUninitHardEncoder();
        }
        Log.e("LiveStreamPlayer", "onNativeCallback_UninitHardEncoder == exit");
    }

    /**
     * Encoder init results go to mStickerCaller, not mEncoderCaller, so both callers must be set
     * to follow a full hardware-encoder start-up.
     */
    public void onInitHardEncoderRet(int ret){
        if(mStickerCaller != null){
            mStickerCaller.onHardEncoderInitResult(ret);
        }
    }

    public static void onNativeCallback_InitHardEncoderRet(int ret){
        Log.e("LiveStreamPlayer", "onNativeCallback_InitHardEncoderRet == enter");
        if(mSingleton != null) {
            mSingleton.onInitHardEncoderRet(ret);
        }
        Log.e("LiveStreamPlayer", "onNativeCallback_InitHardEncoderRet == exit");
    }

    public void onInitHardEncoderVideo(int ret){
        if(mStickerCaller != null){
            mStickerCaller.onHardEncoderVideoInit(ret);
        }
    }

    public static void onNativeCallback_InitHardEncoderVideo(int ret){
        Log.e("LiveStreamPlayer", "onNativeCallback_InitHardEncoderVideo == enter");
        if(mSingleton != null) {
            mSingleton.onInitHardEncoderVideo(ret);
        }
        Log.e("LiveStreamPlayer", "onNativeCallback_InitHardEncoderVideo == exit");
    }

    /**
     * Delivers each encoded frame buffer to mEncoderCaller. frameNum is what the native callback
     * logs as pts.
     */
    public void onEncodeData(byte[] buffer, int frameNum, boolean isKeyFrame){
        Log.e("LiveStreamPlayer", "onEncodeData == enter");
        if(mEncoderCaller != null){
            mEncoderCaller.onEncodedData(buffer, frameNum, isKeyFrame);
        }
        Log.e("LiveStreamPlayer", "onEncoderData == exit");
    }

    public static  void onNativeCallback_encodeData(byte[] buffer, int frameNum, boolean isKeyFrame){
        Log.e("LiveStreamPlayer", "onNativeCallback_encodeData pts: " + frameNum);
        if(mSingleton != null) {
                mSingleton.onEncodeData(buffer, frameNum, isKeyFrame);
        }
    }
    /**
     * @return 0 success. other fail.
     */
    public native int onDrawFrame(byte[] data);
    /**
     * @param modelDir model path directory
     * @return 0 success. other fail.
     */
    public native int[] onDrawImage(String piImage,String modelDir);
    /**
     * @param tag 0:Give priority to the use of mobile 1:Give priority to use the CPU
     * @return 0 success. other fail.
     */
    public native int setColorFormat(int tag);
    /**
     * @param pFacePath      face model
     * @param pMoblePath     mobile net model
     * @param pEmotionPath   emotion mode
     * @param pAgePath     age mode
     * @param pGenderPath  gender model
     * @param pFaceAttributePath  face attribute model
     * @param pExpressPath  express mode
     * @param pEffectPath   effect path
     * @param pFilterPath   filter path
     * @param pBackgroundPath  background picture path
     * @param pBackgroundSeg   gf and mate lab path
     * @return 0 success. other fail.
     */
    public native int setModelsPath(String pFacePath,
                                 String pMoblePath,
                                 String pEmotionPath,
                                 String pAgePath,
                                 String pGenderPath,
                                 String pFaceAttributePath,
                                 String pExpressPath,
                                 String pEffectPath,
                                 String pFilterPath,
                                 String pBackgroundPath,
                                 String pBackgroundSeg);

    public native int setHardEncoderStatus(boolean tag);

    /**
     * @param buffer ptr
     * @param len size
     */
    public native int setCodecConfig(byte[] buffer, int len);

    /**
     * @param facePath
     * @param piPath
     * @return ret 0:success other error
     */
    public native int switchMask(String facePath,
                                 String piPath);


    /**
     * @param width
     * @param height
     * @param surface
     * @param dataSource
     * @param soName
     * @param filterPath
     * @param blurSmoothValue
     * @param bigEyeValue
     * @return ret 0:success other error
     */
    public native int startPlay(int width,int height,Surface surface,String dataSource,
                                String soName,String filterPath,int blurSmoothValue,int bigEyeValue);

    /**
     * @return ret 0:success other error
     */
    public native int stopPlay();

    public native int startRecord(String width,String recordPath,int height,int w,boolean h);

    /**
     * @return ret 0:success other error
     */
    public native int stopRecord();

    public native int writeFile(byte[] buffer, int offset, int length, int sample_rate);


    /**
     * @return ret 0:success other error
     */
    public native int addPCMData(byte[] track_data, int data_len);

    /**
     *
     * @param index 1:radio  2:night vision 3:sketch 4:retro 5:comic 6:pixel 7:kaleidoscope,0:close.
     * @return ret 0:success other not 0,len
     */
    public native int onDrawFrameWithMask(byte[] data,int index);

    /**
     *
     * @param width
     * @param height
     * @param local_path
     * @return ret 0:success other not 0,
     */
    public native int initRender(int width,int height,String local_path);

    /**
     *放在主线程中执行，保证其的windows是当前的Context，否则会出错的
     * @return ret 0:success other not 0,
     */
    public native int uninitRender();


    /**
     *
     * @return ret 0:success other not 0,len
     */
    public native int closeWavFile();

    public native int initWavFile(String pcm_name, int channel ,int sampleRate);



    /**
     * Holds the most recently constructed instance. Constructing another one redirects every
     * native callback to it, and callbacks arriving before the first construction are dropped.
     */
    protected static StickerInvoker mSingleton;

    public StickerInvoker(){
        mSingleton = this;
    }
}
