/*
 * Supplies two tip images, reads the face count from the current face info, and returns a shared,
 * fixed order array of five zeros.
 */
package com.lemon.faceu.openglfilter.gpuimage.tips;

public class CloneFaceTips extends TipsBase {

    final static int faceCounts[] = new int[]{0, 0, 0, 0, 0};

    public CloneFaceTips(){
        this.addTipImage("clone_face_tips1.png");
        this.addTipImage("clone_face_tips2.png");
    }

    @Override
    protected int getFaceCount() {
        return faceInfo.faceCount;
    }

    @Override
    protected int[] getOrder() {
        return faceCounts;
    }

    @Override
    protected int getTipCount() {
        return 2;
    }
}
