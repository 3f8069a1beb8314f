/* Stand-in for the maker's utility SDK AsyncTaskUtils (com.bytedance.common.utility.concurrent):
 * runs a task on the AsyncTask thread pool. */
package com.bytedance.common.utility.concurrent;

import android.os.AsyncTask;

public class AsyncTaskUtils {

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
