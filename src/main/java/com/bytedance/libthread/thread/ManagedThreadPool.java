/*
 * ThreadPoolExecutor that forwards its per-task hooks to an optional ExecutionListener. Both hooks
 * run on the worker thread, immediately before and after each task, and a null listener turns the
 * forwarding off. setThreadFactory is overridden to only log a warning, so the factory given to
 * the constructor stays in use for the life of the pool.
 */
package com.bytedance.libthread.thread;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper of ThreadPoolExecutor.
 * Reports task execution to an optional listener
 *
 */
public class ManagedThreadPool extends ThreadPoolExecutor {

    //获取 Task 执行的 监听
    public interface ExecutionListener {
        /**
         * t is the exception the task threw, or null if it completed normally.
         */
        void afterExecute(Runnable r, Throwable t);
        void beforeExecute(Thread t, Runnable r);
    }

    /**
     * May be null; each hook checks before calling it.
     */
    private ExecutionListener listener;

    public ManagedThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, ExecutionListener listener) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        this.listener = listener;
    }

    public ManagedThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler, ExecutionListener listener) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
        this.listener = listener;
    }

    @Override
    public void execute(Runnable command) {
        super.execute(command);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        // The superclass hook runs first, then the listener.
        super.beforeExecute(t, r);
        if (listener != null) {
            listener.beforeExecute(t, r);
        }
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        if (listener != null) {
            listener.afterExecute(r, t);
        }
    }

    @Override
    public boolean remove(Runnable runnable) {
        return super.remove(runnable);
    }

    @Override
    public void setThreadFactory(ThreadFactory threadFactory) {
        // The requested factory is ignored and only a warning is logged.
        Log.w("ThreadPool", "Don't support self-define threadFactory");
    }


}
