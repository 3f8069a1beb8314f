/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTDetectResult: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

/** A detection that found nothing unless the fields are filled. */
public class TTDetectResult {
    public static final int BgMask_W = 128;
    public static final int BgMsk_H = 224;

    public int resultCode;
    public int faceCount;
    public TTFaceInfoBase[] faceInfoBases = new TTFaceInfoBase[0];
    public int faceExtraCount;
    public TTFaceInfoExtra[] faceInfoExtras = new TTFaceInfoExtra[0];
    public int faceAttributeCount;
    public TTFaceAttributeInfo[] attributeInfos = new TTFaceAttributeInfo[0];
    public int handCount;
    public TTHand[] hands = new TTHand[0];
    public TTSkeletonResult skeletonResult = new TTSkeletonResult();
    public boolean hasCvBgMask;
    public byte[] cvBagMask;
    public long cvResultHandle;
    public long cvFaceFittingResultHandle;
}
