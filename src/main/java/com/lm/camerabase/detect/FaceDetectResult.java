package com.lm.camerabase.detect;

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
    }
}
