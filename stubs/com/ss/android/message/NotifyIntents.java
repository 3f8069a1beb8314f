/* Stand-in for the push SDK's intents to its service (not served): the alarm's intent that
 * starts NotifyService for a scheduled check. */
package com.ss.android.message;

import android.content.Context;
import android.content.Intent;

public class NotifyIntents {

    public static Intent buildScheduleIntent(Context context) {
        Intent intent = new Intent(context, NotifyService.class);
        intent.putExtra("from_schedule", true);
        return intent;
    }
}
