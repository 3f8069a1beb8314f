/*
 * Stand-in for the face-detection library's (cvlib, native, not served) face beautifier: it
 * leaves the picture as it is and reports success (0).
 */
package com.lm.cvlib.cvlab;

import android.content.Context;
import android.graphics.Bitmap;

public class LMFaceBeautifyDetector {

    public int init(Context context) {
        return 0;
    }

    public int beautify(long rgbaPtr, int width, int height, float[] facePoints, int faceNum,
                        int level, int exposure, int contrast, int mode) {
        return 0;
    }

    public int beautifyBitmap(Bitmap bitmap, int width, int height, float[] facePoints, int faceNum,
                              int level, int exposure, int contrast, int mode) {
        return 0;
    }

    public void release() {
    }
}
