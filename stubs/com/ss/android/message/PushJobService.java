/* Stand-in for the push SDK's keep-alive job (not served): the service's own alarm brings it back,
 * so no job is scheduled here. */
package com.ss.android.message;

import android.content.Context;

public class PushJobService {

    public static void scheduleJob(Context context) {
    }

    public static void cancelJob(Context context) {
    }
}
