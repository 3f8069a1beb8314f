package com.lm.camerabase.detect;

import android.graphics.Rect;

import java.nio.ByteBuffer;

/**
 * What face detection found in one frame: faceCount faces (points in image coordinates of
 * imageWidth x imageHeight), their features and the frame's extra info. The render core keeps one
 * result of its own and has each frame's result copied into it (update).
 */
public class FaceDetectResult {
    public FaceInfo[] faces = new FaceInfo[0];
    public FaceFeature[] features = new FaceFeature[0];
    public FaceExtraInfo extra;
    public int faceCount;
    public int imageWidth;
    public int imageHeight;
    public int orientation;
    /** Set once the face points were fitted to the shown surface, so they are moved only once. */
    public boolean adjusted;
    /** The face detector's extras: landmark extras, first face/hand actions, hands, bodies. */
    public boolean hasFaceExtra;
    public int faceAction;
    public final Rect mainFaceRect = new Rect();
    public int handCount;
    public int handAction;
    public HandInfo[] hands = newHands(5);
    public SkeletonResult skeleton = new SkeletonResult();
    public FaceAttribute[] faceAttributes;
    public MaskData bgMask = new MaskData();
    /** Native handles of the detection result, handed on to the effect engine. */
    public long cvResultHandle;
    public long cvFaceFittingResultHandle;
    /** The detected frame's pixels when the detect config saves frames. */
    public ByteBuffer frameCopy;

    /**
     * Copies this frame's result into target, whose arrays are kept (only the first faceCount
     * entries are meaningful); the surface size becomes the target's image size.
     */
    public void update(FaceDetectResult target, int surfaceWidth, int surfaceHeight) {
        if (target == null) {
            return;
        }
        int count = Math.min(faceCount, Math.min(faces.length, target.faces.length));
        for (int i = 0; i < count; i++) {
            faces[i].copyTo(target.faces[i]);
        }
        target.faceCount = count;
        target.imageWidth = surfaceWidth;
        target.imageHeight = surfaceHeight;
        target.orientation = orientation;
        target.adjusted = false;
        target.hasFaceExtra = hasFaceExtra;
        target.faceAction = faceAction;
        target.mainFaceRect.set(mainFaceRect);
        target.handCount = handCount;
        target.handAction = handAction;
        target.hands = hands;
        target.skeleton = skeleton;
        target.bgMask = bgMask;
        target.cvResultHandle = cvResultHandle;
        target.cvFaceFittingResultHandle = cvFaceFittingResultHandle;
    }

    private static HandInfo[] newHands(int count) {
        HandInfo[] result = new HandInfo[count];
        for (int i = 0; i < count; i++) {
            result[i] = new HandInfo();
        }
        return result;
    }
}
