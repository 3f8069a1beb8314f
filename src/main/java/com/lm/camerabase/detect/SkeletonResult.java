package com.lm.camerabase.detect;

/** The bodies of a detection; the first count items are meaningful. */
public class SkeletonResult {
    public int count;
    public SkeletonItem[] items = new SkeletonItem[0];
}
