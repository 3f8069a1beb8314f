/* Stand-in for the APM SDK's battery collector: started with the app context; collects nothing. */
package com.bytedance.apm.battery;

import android.content.Context;

public final class BatteryCollector {

    private BatteryCollector() {
    }

    public static void init(Context context) {
    }
}
