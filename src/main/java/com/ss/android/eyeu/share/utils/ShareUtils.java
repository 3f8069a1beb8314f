package com.ss.android.eyeu.share.utils;

import android.text.TextUtils;

import java.io.File;

/** File work around shared pictures. */
public class ShareUtils {

    /** Deletes a picture file that is no longer wanted; false when there was none to delete. */
    public static boolean deleteImage(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }
}
