/* Stand-in for the maker's utility SDK LogConfig (com.bytedance.common.utility): the log level
 * that the host sets; it goes on to the utility Logger. */
package com.bytedance.common.utility;

public final class LogConfig {

    private LogConfig() {
    }

    public static void setLogLevel(int level) {
        Logger.setLogLevel(level);
    }
}
