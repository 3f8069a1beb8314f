/* Stand-in for the maya thread-pool service SDK (com.android.maya_faceu_android.threadpool):
 * the service interface that a host registers through ServiceLocator. No implementation is
 * registered here, so ThreadRouter runs on libthread. */
package com.android.maya_faceu_android.threadpool;

import android.os.Handler;

import java.util.concurrent.ThreadPoolExecutor;

public interface ThreadService {

    Handler getDefaultHandler();

    Handler getNamedHandler(String desc);

    Handler getHandler();

    void post(Runnable r, String key);

    void postTask(Runnable r, String key, TaskType schrType);

    void postDelayed(Runnable r, String key, long delay);

    void postTaskDelayed(Runnable r, String key, TaskType schrType, long delay);

    void removeTask(Runnable r);

    ThreadPoolExecutor getExecutor(TaskType desc);
}
