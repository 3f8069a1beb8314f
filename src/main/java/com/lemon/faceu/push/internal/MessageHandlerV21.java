package com.lemon.faceu.push.internal;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;
import android.os.PersistableBundle;

import com.lemon.faceu.push.manager.TtPushManager;
import com.lemon.faceu.sdk.utils.Logger2;

/**
 * The job the push SDK schedules on API 21+ for a message the user opened: hands the message's
 * app id and post-back to TtPushManager, as a click on the notification.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class MessageHandlerV21 extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        PersistableBundle extras = params.getExtras();
        String postBack = extras.getString("post_back");
        Logger2.i("MessageHandlerV21", "push message job, post back: %s", postBack);
        TtPushManager.getInstance().handlePushClick(getApplicationContext(), extras.getInt("app_id", -1),
                postBack, extras.getInt("msg_type", 0));
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
