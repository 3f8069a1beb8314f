/* Stand-in for the push SDK's PushSupport (com.ss.android.push; not served): the push types, the
 * SDK's background executor and its debug log. */
package com.ss.android.push;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class PushSupport {

    /** the Umeng channel's push type, as the app's push manager numbers it */
    public static final int UMENG_PUSH = 6;

    private static final PushSupport INSTANCE = new PushSupport();

    private final Executor executor = Executors.newSingleThreadExecutor();

    public static PushSupport getInstance() {
        return INSTANCE;
    }

    public void executeAsyncTask(AsyncTask<Object, Void, Void> task) {
        task.executeOnExecutor(executor);
    }

    public boolean loggerDebug() {
        return Log.isLoggable("PushSupport", Log.DEBUG);
    }

    public void loggerD(String tag, String msg) {
        Log.d(tag, msg);
    }
}
