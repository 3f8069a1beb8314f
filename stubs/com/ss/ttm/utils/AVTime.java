/* Stand-in for the TT player SDK's AVTime (com.ss.ttm.utils; see com.ss.ttm.player.MediaPlayer):
 * the time stamp of the player's track log. */
package com.ss.ttm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AVTime {

    public static String getFormatNow() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
