/*
 * Chooses once between two thread backends and forwards every call to the chosen one: the
 * ThreadService located through ThreadServiceClient, or the libthread Threads class. The choice is
 * made in the constructor, when the holder class first creates the singleton, so a ThreadService
 * that becomes available later is not picked up. TaskTypeMapper translates TaskType values into
 * each backend's own type before a task is posted or an executor is fetched.
 */
package com.lm.components.thread.proxy;

import android.os.Handler;

import com.bytedance.libthread.Threads;
import com.lm.components.thread.thread.TaskType;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 统一线程池调用路由
 * <p>
 * - 定义线程池路由
 * - 定义新的和现有的线程池调用差异化策略
 */

public class ThreadRouter {

    /**
     * True when no ThreadService was located at construction. It is set only in the constructor
     * and read by every forwarding method.
     */
    private static volatile boolean useLibThread;

    public static ThreadRouter getInstance() {
        // The holder class loads on the first call, so the singleton and the backend choice are
        // created lazily and only once, under the JVM's class-initialisation locking.
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static ThreadRouter INSTANCE = new ThreadRouter();
    }

    private ThreadRouter() {
        // Decided before any forwarding call can run, since the ThreadServiceClient path
        // dereferences its located service.
        useLibThread = !ThreadServiceClient.getInstance().isReady();
    }

    public Handler getDefaultHandler() {
        if (useLibThread) {
            return Threads.getBackgroundHandler();
        } else {
            return ThreadServiceClient.getInstance().getDefaultHandler();
        }
    }

    public Handler getNamedHandler(String desc) {
        if (useLibThread) {
            return Threads.getBackgroundHandler(desc);
        } else {
            return ThreadServiceClient.getInstance().getNamedHandler(desc);
        }
    }

    public Handler getHandler() {
        if (useLibThread) {
            return Threads.getHandler();
        } else {
            return ThreadServiceClient.getInstance().getHandler();
        }
    }

    public void post(Runnable r, String key) {
        if (useLibThread) {
            Threads.post(r, key);
        } else {
            ThreadServiceClient.getInstance().post(r, key);
        }
    }

    public void postTask(Runnable r, String key, TaskType schrType) {
        if (useLibThread) {
            // libthread's post takes the mapped type as an extra argument, where the service has a
            // separate postTask method.
            Threads.post(r, key, TaskTypeMapper.toLibThreadType(schrType));
        } else {
            ThreadServiceClient.getInstance().postTask(r, key, TaskTypeMapper.toServiceType(schrType));
        }
    }

    public void postDelayed(Runnable r, String key, long delay) {
        if (useLibThread) {
            Threads.postDelayed(r, key, delay);
        } else {
            ThreadServiceClient.getInstance().postDelayed(r, key, delay);
        }
    }

    public void postTaskDelayed(Runnable r, String key, TaskType desc, long delay) {
        if (useLibThread) {
            Threads.post(r, key, TaskTypeMapper.toLibThreadType(desc), delay);
        } else {
            ThreadServiceClient.getInstance().postTaskDelayed(r, key, TaskTypeMapper.toServiceType(desc),
                    delay);
        }
    }

    public void removeTask(Runnable r) {
        if (useLibThread) {
            Threads.remove(r);
        } else {
            ThreadServiceClient.getInstance().removeTask(r);
        }
    }

    public ThreadPoolExecutor getExecutor(TaskType desc) {
        if (useLibThread) {
            return Threads.getExecutor(TaskTypeMapper.toLibThreadType(desc));
        } else {
            return ThreadServiceClient.getInstance().getExecutor(TaskTypeMapper.toServiceType(desc));
        }
    }
}
