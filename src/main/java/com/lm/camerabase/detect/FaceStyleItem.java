package com.lm.camerabase.detect;

/**
 * The faces' ages and genders (1 male, 0 female, 2 other, -1 unknown) of the last detection.
 */
public class FaceStyleItem {
    private int count;
    private float[] ages;
    private int[] genders;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public float[] getAges() {
        return ages;
    }

    public void setAges(float[] ages) {
        this.ages = ages;
    }

    public int[] getGenders() {
        return genders;
    }

    public void setGenders(int[] genders) {
        this.genders = genders;
    }
}
