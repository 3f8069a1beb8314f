/*
 * Stand-in for the face-detection library's (cvlib, native, not served) result type TTSkeletonResult: a plain
 * holder of the fields the app reads.
 */
package com.lm.cvlib.common;

public class TTSkeletonResult {
    public int count;
    public TTSkeletonInfo[] infos = new TTSkeletonInfo[0];
}
