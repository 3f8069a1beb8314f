/*
 * Stand-in for the face-detection library's (cvlib, native, not served) detector manager: it
 * loads no model and its detections find no face, hand or body.
 */
package com.lm.cvlib;

import android.content.Context;

import com.lm.cvlib.common.TTDetectResult;

public class CvlibManager {

    public interface ICvlibLog {
        void i(String tag, String msg);

        void e(String tag, String msg);

        void e(String tag, String msg, Throwable throwable);

        void d(String tag, String msg);
    }

    public static void setLogger(ICvlibLog log) {
    }

    public static class Builder {
        public Builder context(Context context) {
            return this;
        }

        public Builder detectVideo() {
            return this;
        }

        public Builder detectImage() {
            return this;
        }

        public Builder detectFace() {
            return this;
        }

        public CvlibManager create() {
            return new CvlibManager();
        }
    }

    public class Ability {
        public Ability setEnableSlam(boolean enable) {
            return this;
        }

        public Ability setEnableSkeleton(boolean enable) {
            return this;
        }

        public Ability setEnableBgMask(boolean enable) {
            return this;
        }

        public void commit() {
        }
    }

    public Ability editAbility() {
        return new Ability();
    }

    public void suspendAbility(int ability) {
    }

    public void resumeAbility(int ability) {
    }

    public TTDetectResult doDetect(byte[] data, int format, int direction, int width, int height) {
        return new TTDetectResult();
    }

    public void updateSlamLocation(float x, float y) {
    }

    public void setUseFastFace(boolean enabled) {
    }

    public void setTtFaceSmoothLevel(float level) {
    }

    public void resizeSkeleton(int size) {
    }

    public void setSkeletonForceDetect(boolean enabled) {
    }

    public void destroy() {
    }
}
