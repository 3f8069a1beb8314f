/* Stand-in for the TT player SDK's AVCrashUtil (com.ss.ttm.utils; see com.ss.ttm.player.MediaPlayer):
 * the crash file helpers of TTCrashUtil under this SDK version's name. */
package com.ss.ttm.utils;

import com.ss.ttm.player.TTCrashUtil;

public class AVCrashUtil extends TTCrashUtil {
}
