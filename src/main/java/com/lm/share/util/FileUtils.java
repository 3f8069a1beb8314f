/*
 * Builds a file path in a folder that does not yet exist, using a name made from the current time
 * and a random number, and builds time-stamped names.
 */
package com.lm.share.util;

import com.lm.components.utils.FileNameUtils;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    public static File createUniqueFile(String folder) {
        StringUtils2.ensureDir(folder);

        File file;
        // Keeps drawing new names until none exists; the file itself is not created, so the name
        // is only free at the moment of the check.
        while ((file = new File(folder + "/" + FileNameUtils.toFileName(System.currentTimeMillis() + "-" + random.nextInt(1000000)))).exists()) {
        }
        return file;
    }

    /**
     * Shared by both methods and seeded once with the class-load time.
     */
    static Random random = new Random(System.currentTimeMillis());
    public static File createUniqueFileWithSuffix(String folder, String suffix) {
        StringUtils2.ensureDir(folder);

        File file;

        while ((file = new File(folder + "/" + FileNameUtils.toFileName(System.currentTimeMillis() + "-" + random.nextInt(1000000)) + suffix)).exists()) {
        }
        return file;
    }

    public static String createTimestampName() {
        // Locale.US keeps the digits ASCII; the result is "faceu_" followed by 14 digits of local
        // time.
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis()));
        return "faceu_" + time;
    }
}
