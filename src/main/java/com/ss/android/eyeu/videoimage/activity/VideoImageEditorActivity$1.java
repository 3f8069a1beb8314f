/*
 * Declares a package-private Runnable whose run method does nothing.
 */
package com.ss.android.eyeu.videoimage.activity;

class VideoImageEditorActivity$1 implements Runnable {
    @Override
    public void run() {
    }
}
