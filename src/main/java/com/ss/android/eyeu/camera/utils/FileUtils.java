package com.ss.android.eyeu.camera.utils;

import android.os.Environment;

import java.io.File;

/** Where the camera's pictures go. */
public class FileUtils {

    /** The shared pictures folder of the app, made when missing. */
    public static File getPictureDir() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "EyeU");
        dir.mkdirs();
        return dir;
    }
}
