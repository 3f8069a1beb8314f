/* Stand-in for the JNI wrapper that runs an ffmpeg command line in the native library,
 * com.lemon.media.widget.MediaNativeUtils. The library is not there: every command fails (-1). */
package com.lemon.media.widget;

public class MediaNativeUtils {

    public static int executeFFmpegCmd(int argc, String[] argv) {
        return -1;
    }
}
