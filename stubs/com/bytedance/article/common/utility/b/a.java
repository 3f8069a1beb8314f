/* Stand-in for the maker's utility SDK AsyncTask helper (com.bytedance.article.common.utility.b.a,
 * obfuscated name kept as the code calls it): runs a task on the thread pool. */
package com.bytedance.article.common.utility.b;

import android.os.AsyncTask;

public final class a {

    private a() {
    }

    @SafeVarargs
    public static <P> void a(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
