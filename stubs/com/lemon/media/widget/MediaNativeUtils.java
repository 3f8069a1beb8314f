/* Stand-in for the JNI wrapper that runs an ffmpeg command line in the native library,
 * com.lemon.media.widget.MediaNativeUtils. The library is not there: the command line runs in
 * Debian's ffmpeg program (argv[0] is the program name), and its exit code is the answer. */
package com.lemon.media.widget;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MediaNativeUtils {

    public static int executeFFmpegCmd(int argc, String[] argv) {
        try {
            Process process = new ProcessBuilder(Arrays.copyOf(argv, argc)).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                log.write(buffer, 0, n);
            }
            int code = process.waitFor();
            if (code != 0) {
                Log.e("ffmpeg", "exit " + code + ": " + log);
            }
            return code;
        } catch (IOException e) {
            Log.e("ffmpeg", "failed to start ffmpeg", e);
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }
}
