/* Stand-in for the TT player SDK's AVErrorInfo (com.ss.ttm.utils; see com.ss.ttm.player.MediaPlayer):
 * adds the device and the error's details to a report. */
package com.ss.ttm.utils;

import android.content.Context;
import android.os.Build;

public class AVErrorInfo {

    public static void setupPhoneInfo(Context context, StringBuilder info) {
        info.append("\nphone:").append(Build.MANUFACTURER).append(' ').append(Build.MODEL)
                .append("\nandroid:").append(Build.VERSION.SDK_INT);
    }

    public static void setupErrorInfo(Context context, StringBuilder info, String type, String log, String uri) {
        info.append("\ntype:").append(type).append("\nurl:").append(uri).append("\nlog:").append(log);
    }
}
