package com.lm.fucv;

import android.graphics.PointF;

import com.lm.camerabase.detect.DetectConfig;
import com.lm.camerabase.detect.FaceDetectResult;
import com.lm.camerabase.detect.FaceInfo;
import com.lm.camerabase.detect.SkeletonItem;
import com.lm.cvlib.CvlibManager;
import com.lm.cvlib.common.TTDetectResult;
import com.lm.cvlib.common.TTFaceInfoBase;
import com.lm.cvlib.common.TTFaceInfoExtra;
import com.lm.cvlib.common.TTPoint;
import com.lm.cvlib.common.TTPointFInfo;
import com.lm.cvlib.common.TTRect;
import com.lm.cvlib.common.TTSkeletonInfo;

/**
 * Moves the native detector's results and settings across to the camera core's types. Results
 * stay in the detected image's coordinates (result.imageWidth x result.imageHeight).
 */
public class FaceBridge {

    /** Turns the detector's slam, skeleton and background-mask abilities to what next asks for. */
    public static void syncConfig(DetectConfig prev, DetectConfig next, CvlibManager manager) {
        updateConfig(prev, next, manager);
    }

    /**
     * Like syncConfig, and tells whether next differs from prev at all; false leaves the detector
     * as it is.
     */
    public static boolean updateConfig(DetectConfig prev, DetectConfig next, CvlibManager manager) {
        if (prev.saveFrame == next.saveFrame && prev.slamEnabled == next.slamEnabled
                && prev.skeletonEnabled == next.skeletonEnabled && prev.bgMaskEnabled == next.bgMaskEnabled) {
            return false;
        }
        manager.editAbility()
                .setEnableSlam(next.slamEnabled)
                .setEnableSkeleton(next.skeletonEnabled)
                .setEnableBgMask(next.bgMaskEnabled)
                .commit();
        return true;
    }

    public static void fillResult(FaceDetectResult result, TTDetectResult detectResult, DetectConfig config) {
        result.bgMask.reset();
        if (detectResult == null || detectResult.resultCode != 0) {
            result.faceCount = 0;
            result.hasFaceExtra = false;
            result.handCount = 0;
            result.skeleton.count = 0;
            return;
        }

        int count = Math.min(detectResult.faceCount, result.faces.length);
        for (int i = 0; i < count; i++) {
            TTFaceInfoBase base = detectResult.faceInfoBases[i];
            FaceInfo face = result.faces[i];
            copyPoints(base.points_array, face.getPoints());
            TTFaceInfoExtra extra = i < detectResult.faceExtraCount ? detectResult.faceInfoExtras[i] : null;
            if (extra != null) {
                copyPoints(extra.eyebrowLeft, face.leftBrow);
                copyPoints(extra.eyebrowRight, face.rightBrow);
                copyPoints(extra.eyeLeft, face.leftEye);
                copyPoints(extra.eyeRight, face.rightEye);
                copyPoints(extra.lips, face.mouth);
            }
            face.reset();
            face.setId(base.ID);
            face.setPose(base.yaw, base.pitch, base.roll);
            face.setEyeDist(base.eye_dist);
            face.setFaceDirection(base.faceDirection);
            TTRect rect = base.rect;
            if (rect != null) {
                face.setRect(rect.left, rect.top, rect.right, rect.bottom);
                if (i == 0) {
                    result.mainFaceRect.set(rect.left, rect.top, rect.right, rect.bottom);
                }
            }
        }
        result.faceCount = count;
        result.hasFaceExtra = detectResult.faceExtraCount != 0;
        result.faceAction = count > 0 ? detectResult.faceInfoBases[0].getSensetimeDefAction() : 0;

        int handCount = Math.min(detectResult.handCount, result.hands.length);
        for (int i = 0; i < handCount; i++) {
            TTRect rect = detectResult.hands[i].rect;
            result.hands[i].mRect.set(rect.left, rect.top, rect.right, rect.bottom);
        }
        result.handCount = handCount;
        result.handAction = handCount > 0 ? detectResult.hands[0].getSensetimeDefAction() : 0;

        int bodyCount = Math.min(detectResult.skeletonResult.count, result.skeleton.items.length);
        for (int i = 0; i < bodyCount; i++) {
            TTSkeletonInfo info = detectResult.skeletonResult.infos[i];
            SkeletonItem item = result.skeleton.items[i];
            item.id = info.getID();
            item.rect.set(info.getRect());
            TTPointFInfo[] points = info.getPoints();
            for (int k = 0; k < Math.min(points.length, item.points.length); k++) {
                item.points[k].point.set(points[k].point);
                item.points[k].isDetect = points[k].isDetect;
            }
        }
        result.skeleton.count = bodyCount;

        result.cvResultHandle = detectResult.cvResultHandle;
        result.cvFaceFittingResultHandle = detectResult.cvFaceFittingResultHandle;
        if (config.bgMaskEnabled && detectResult.hasCvBgMask && detectResult.cvBagMask != null) {
            result.bgMask.imageData = detectResult.cvBagMask;
            result.bgMask.width = TTDetectResult.BgMask_W;
            result.bgMask.height = TTDetectResult.BgMsk_H;
            result.bgMask.detectWidth = result.imageWidth;
            result.bgMask.detectHeight = result.imageHeight;
        }
    }

    private static void copyPoints(TTPoint[] from, PointF[] to) {
        for (int k = 0; k < Math.min(from.length, to.length); k++) {
            to[k].set(from[k].x, from[k].y);
        }
    }
}
