/* Stand-in for the TTNet base library's DefaultHttpExecutor (not served): runs enqueued calls on
 * a pool of background threads. */
package com.bytedance.frameworks.baselib.network.http.retrofit;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DefaultHttpExecutor implements Executor {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    @Override
    public void execute(Runnable command) {
        POOL.execute(command);
    }
}
