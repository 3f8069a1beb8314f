/*
 * Switches camera capture into a stored high-quality mode when bitmap captures run slow, and reads
 * and writes the quality flags kept in the preference store. checkSlowFrameAndEnableHq keeps a
 * static count of slow captures in a row. Once the count reaches the limit, it stores the X-type
 * flag as 1 and raises the picture size on the beautify controller. Each setter flushes the store
 * right after writing.
 */
package com.lemon.faceu.plugin.camera.hqcapture;

import com.lemon.faceu.common.database.KVSysConfigStorage;
import com.lemon.faceu.common.database.StorageManager;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.fucamera.beautify.BeautifyController;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

public class HqTakePictureHelper {
    private static String TAG = "HqCaptureHelper";


    /**
     * Set only by setBitmapSize, which also logs them; no other shown method reads them.
     */
    private static int bitmapWidth;
    private static int bitmapHeight;

    public static void setBitmapSize(int w, int h) {
        bitmapWidth = w;
        bitmapHeight = h;

        Logger2.i(TAG, "sBitmapW: " + bitmapWidth + "  sBitmapH: " + bitmapHeight);
    }

    // 耗时阈值
    private static long slowFrameThresholdMs = 2000L;
    // 次数阈值
    private static int slowFrameCountLimit = 1;

    // 记录连续耗时次数
    private static int slowFrameCount;

    /**
     * With the defaults, a 2500 ms capture exceeds 2000, so the count becomes 1 and meets the
     * limit of 1, which stores the flag and applies the size. A 1500 ms capture resets the count
     * to 0.
     */
    public static void checkSlowFrameAndEnableHq(boolean useTakeBitmap, long takeBitmapTimeCost, BeautifyController beautifyController) {
        if (!useTakeBitmap) {
            return;
        }

        // 已开启的情况下不再判断
        if (isHqWithXType()) {
            return;
        }

        if (takeBitmapTimeCost > slowFrameThresholdMs) {
            slowFrameCount++;
        } else {
            slowFrameCount = 0;
        }

        if (slowFrameCount >= slowFrameCountLimit) {
            slowFrameCount = 0;
            setHqWithXType(1);
            applyPictureSize(beautifyController);
        }
    }

    public static boolean isHqWithXType() {
        // A missing key reads as 0, so only a stored 1 counts as enabled.
        return StorageManager.getInstance().getPrefStore().getInt("user_high_quality_with_x_type", 0) == 1;
    }

    public static void setHqWithXType(int val) {
        StorageManager.getInstance().getPrefStore().setInt("user_high_quality_with_x_type", val);
        StorageManager.getInstance().getPrefStore().flush();
    }

    public static boolean isHqWithVideoType() {
        return StorageManager.getInstance().getPrefStore().getInt("user_high_quality_with_video_type", 0) == 1;
    }

    public static void setHqWithVideoType(int val) {
        StorageManager.getInstance().getPrefStore().setInt("user_high_quality_with_video_type", val);
        StorageManager.getInstance().getPrefStore().flush();
    }

    public static boolean isHqWithThreeXType() {
        return StorageManager.getInstance().getPrefStore().getInt("user_high_quality_with_3x_type", 0) == 1;
    }

    private static void applyPictureSize(BeautifyController beautifyController) {
        // With a null controller the flag is still stored, but no picture size is set.
        if (beautifyController != null) {
            beautifyController.setIntParam("fu_camera_picture_size", 2560);
        }
    }

    public static boolean isHqCaptureConfigEnabled() {
        // The system config defaults to 1, so the feature counts as enabled when the key is
        // absent.
        return KVSysConfigStorage.getInstance().getInt("sys_enable_hq_capture_config", 1) == 1;
    }

    @Target(ElementType.PARAMETER)
    @interface CaptureMode {
    }
}
