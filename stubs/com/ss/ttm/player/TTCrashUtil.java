/* Stand-in for the TT player SDK's TTCrashUtil (com.ss.ttm.player; see MediaPlayer): the player
 * service's crash file in the app's files folder, read, deleted, and a report put in Base64. */
package com.ss.ttm.player;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class TTCrashUtil {

    private static final String CRASH_FILE = "ttplayer_crash.txt";

    public static String existsCrashFilePath(Context context) {
        File file = new File(context.getFilesDir(), CRASH_FILE);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    public static String getCrashFileContext(Context context, String path, StringBuilder info) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            info.append("\nread crash file failed:").append(e.getMessage());
            return null;
        }
    }

    public static void deleteCrashFile(Context context, String path) {
        new File(path).delete();
    }

    public static String getBase64SampleCrash(String info) {
        return Base64.encodeToString(info.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
