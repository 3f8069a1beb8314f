/*
 * Formats millisecond timestamps, or a file's last-modified time, as text in the default time zone
 * using Chinese locale rules.
 */
package com.ss.android.mediaselector.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * 格式化时间
     */
    public static String formatTime(long time, String pattern) {
        // A new formatter is built on every call, so calls never share formatter state.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 将时间格式化为日期，
     */
    public static String formatDate(long time) {
        return formatTime(time, "yyyy-MM-dd");
    }

    /**
     * 将文件的最后修改时间格式化为日期字符串，文件不存在时返回1970-01-01
     */
    public static String formatFileDate(String filePath) {
        String time = "1970-01-01";
        File file = new File(filePath);
        if (file.exists()) {
            // lastModified returns milliseconds, which is the unit formatDate expects.
            time = formatDate(file.lastModified());
        }
        return time;
    }
}
