package com.bytedance.libthread;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.bytedance.libthread.handler.HandlerType;
import com.bytedance.libthread.handler.HandlerManager;
import com.bytedance.libthread.thread.TaskType;
import com.bytedance.libthread.thread.ThreadPoolManager;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Manage all thread pools and handlers
 *
 */
public final class Threads {

    /**
     * Get a new handler on the background looper
     * Background priority
     *
     * @return background handler
     */
    public static Handler getBackgroundHandler() {
        // Without an identifier nothing is cached, so every call returns a new handler on the one
        // shared background looper thread.
        return HandlerManager.getInstance().obtainHandler(HandlerType.BACKGROUND, null);
    }

    /**
     * Get background looper handler's instance with customized identifier
     * Background priority
     *
     * @param identifier key under which the handler is cached
     * @return background handler
     */
    public static Handler getBackgroundHandler(@NonNull String identifier) {
        // Calls with the same identifier return the same handler as long as its looper thread is
        // still alive.
        return HandlerManager.getInstance().obtainHandler(HandlerType.BACKGROUND, identifier);
    }

    /**
     * Get default looper handler
     *
     * @return handler
     */
    public static Handler getHandler() {
        // Uncached like the background variant; the normal looper thread runs at default priority.
        return HandlerManager.getInstance().obtainHandler(HandlerType.NORMAL, null);
    }

    /**
     * Execute runnable in the normal thread pool.
     *
     * @param runnable task to run
     * @param runnableName name given to the thread while the task runs
     */
    public static void post(Runnable runnable, String runnableName) {
        // A delay of 0 submits the task right away on the calling thread. A rejected task is only
        // logged and never reaches the caller.
        ThreadPoolManager.getInstance().execute(runnable, runnableName, TaskType.NORMAL, 0);
    }

    /**
     * Execute runnable in specified thread pool
     *
     * @param runnable task to run
     * @param runnableName name given to the thread while the task runs
     * @param threadType pool selector
     */
    public static void post(Runnable runnable, String runnableName, TaskType threadType) {
        ThreadPoolManager.getInstance().execute(runnable, runnableName, threadType, 0);
    }

    /**
     * Execute runnable in the normal thread pool with delay time
     *
     * @param runnable task to run
     * @param runnableName name given to the thread while the task runs
     * @param delayTimeMilliSecond delay before the task is submitted
     */
    public static void postDelayed(Runnable runnable, String runnableName, long delayTimeMilliSecond) {
        // Only a delay above 0 goes through the scheduler handler; zero or negative values are
        // submitted at once.
        ThreadPoolManager.getInstance().execute(runnable, runnableName, TaskType.NORMAL, delayTimeMilliSecond);
    }

    /**
     * Execute runnable in specified thread pool with delay time
     *
     * @param runnable task to run
     * @param runnableName name given to the thread while the task runs
     * @param threadType pool selector
     * @param delayTimeMilliSecond delay before the task is submitted
     */
    public static void post(Runnable runnable, String runnableName, TaskType threadType, long delayTimeMilliSecond) {
        ThreadPoolManager.getInstance().execute(runnable, runnableName, threadType, delayTimeMilliSecond);
    }

    /**
     * Cancel a task
     * Please note: only when it is waiting in the pool
     *
     * @param runnable task to cancel
     */
    public static void remove(Runnable runnable) {
        // Only queued tasks wrapping this exact runnable, compared by reference, in the io, normal
        // and background pools are marked cancelled. A task already running, one still waiting out
        // its delay on the scheduler handler, or one in the scheduler pool is not affected.
        ThreadPoolManager.getInstance().remove(runnable);
    }

    /**
     * get the thread pool by task type
     * @param type task type
     * @return ThreadPoolExecutor
     */
    public static ThreadPoolExecutor getExecutor(TaskType type) {
        // Several task types share one pool, e.g. IO and NETWORK both return the io pool; pools
        // are created on first request.
        return ThreadPoolManager.getInstance().getExecutor(type);
    }
}
