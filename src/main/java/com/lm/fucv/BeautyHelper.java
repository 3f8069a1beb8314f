/*
 * Applies face beautification to an image in place of a caller-held buffer by handing it and its
 * face points to one shared detector. The detector is built lazily on the first call that has
 * faces and kept until release, after which the next such call builds a new one. The image goes to
 * the detector through its native pointer when it has one, otherwise as a Bitmap.
 */
package com.lm.fucv;

import com.lm.camerabase.core.AppContextProvider;
import com.lm.camerabase.common.BitmapInfo;
import com.lm.camerabase.utils.LogUtils;
import com.lm.cvlib.cvlab.LMFaceBeautifyDetector;

public class BeautyHelper {
    /**
     * Shared by every call; created by getDetector and dropped by release.
     */
    private static LMFaceBeautifyDetector detector;

    /**
     * Defaults exposure to 1 and contrast to -1.
     */
    public static int beautify(BitmapInfo rgbaSrc, float[] facePoints, int faceNum, int level) {
        return beautify(rgbaSrc, facePoints, faceNum, level, 1, -1);
    }

    public static int beautify(BitmapInfo rgbaSrc, float[] facePoints, int faceNum, int level, int exposure, int contrast) {
        // result reported when there is no face to beautify
        int ret = 10;
        // With faceNum 0 or below the detector is neither created nor called, and 10 is returned.
        if (faceNum > 0) {
            LMFaceBeautifyDetector detector = getDetector();
            long start = System.currentTimeMillis();
            // A zero pointer means no native buffer, so the Bitmap path is taken instead.
            if (rgbaSrc.getNativePtr() != 0L) {
                // The format passed on is 2 only when getFormat reports 2; any other value becomes
                // 1.
                if (rgbaSrc.getFormat() == 2) {
                    ret = detector.beautify(rgbaSrc.getNativePtr(),
                            rgbaSrc.getWidth(),
                            rgbaSrc.getHeight(),
                            facePoints,
                            faceNum,
                            level,
                            exposure,
                            contrast,
                            2);
                } else {
                    ret = detector.beautify(rgbaSrc.getNativePtr(),
                            rgbaSrc.getWidth(),
                            rgbaSrc.getHeight(),
                            facePoints,
                            faceNum,
                            level,
                            exposure,
                            contrast,
                            1);
                }
            } else {
                // This path always passes 1 as the format, whatever getFormat reports.
                ret = detector.beautifyBitmap(rgbaSrc.getBitmap(), rgbaSrc.getWidth(), rgbaSrc.getHeight(),
                        facePoints, faceNum, level, exposure,contrast, 1);

            }
            // start is taken after getDetector, so the logged time excludes detector creation on
            // the first call.
            LogUtils.i("BeautyHelper", "beautify cost:" + (System.currentTimeMillis() - start));
        }
        LogUtils.i("BeautyHelper", "beautifyBitmap nfaces: " + faceNum + ", src.format: " + rgbaSrc.getFormat() + ", ret: " + ret);
        return ret;
    }

    /**
     * The first call pays for creating and initialising the detector with the application context.
     */
    private static LMFaceBeautifyDetector getDetector() {
        if (detector == null) {
            detector = new LMFaceBeautifyDetector();
            detector.init(AppContextProvider.getContext());
        }
        return detector;
    }

    /**
     * Nulling the field makes the next beautify with faces build and initialise a fresh detector.
     */
    public static void release() {
        if (detector != null) {
            detector.release();
            detector = null;
        }
    }
}
