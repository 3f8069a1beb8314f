/*
 * Static entry points for the thread component. Every method forwards to the ThreadRouter
 * singleton, which sends the call either to the located ThreadService or to the libthread Threads
 * fallback. Callers use it to get handlers or executors and to post, delay or remove runnables
 * tagged with a key and, optionally, a TaskType.
 */
package com.lm.components.thread;

import android.os.Handler;
import android.support.annotation.NonNull;

import com.lm.components.thread.proxy.ThreadRouter;
import com.lm.components.thread.thread.TaskType;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 线程管理帮助类
 */
public final class ThreadHelper {

    public static Handler getDefaultHandler() {
        return ThreadRouter.getInstance().getDefaultHandler();
    }

    public static Handler getNamedHandler(@NonNull String threadName) {
        return ThreadRouter.getInstance().getNamedHandler(threadName);
    }

    public static Handler getHandler() {
        return ThreadRouter.getInstance().getHandler();
    }

    public static void post(Runnable r, String key) {
        ThreadRouter.getInstance().post(r, key);
    }

    /**
     * ThreadRouter converts schrType into the chosen backend's own task type before posting.
     */
    public static void postTask(Runnable r, String key, TaskType schrType) {
        ThreadRouter.getInstance().postTask(r, key, schrType);
    }

    public static void postDelayed(Runnable r, String key, long delay) {
        ThreadRouter.getInstance().postDelayed(r, key, delay);
    }

    public static void postTaskDelayed(Runnable r, String key, TaskType schrType, long delay) {
        ThreadRouter.getInstance().postTaskDelayed(r, key, schrType, delay);
    }

    public static void removeTask(Runnable r) {
        ThreadRouter.getInstance().removeTask(r);
    }

    public static ThreadPoolExecutor getExecutor(TaskType desc) {
        return ThreadRouter.getInstance().getExecutor(desc);
    }
}
