/*
 * Reports a following-shot version number, which is always 0.
 */
package com.lemon.faceu.followingshot;

public class FsVersion {
    public static int getVersion() {
        return 0;
    }
}
