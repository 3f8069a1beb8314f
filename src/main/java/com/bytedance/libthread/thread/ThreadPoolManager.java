package com.bytedance.libthread.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Internal ThreadPool Manager
 *
 * This class will manage all the task submitted into thread pool.
 *
 */

public class ThreadPoolManager implements ManagedThreadPool.ExecutionListener{

    private ManagedThreadPool ioPool;
    private ManagedThreadPool normalPool;
    private ManagedThreadPool backgroundPool;
    private ScheduledThreadPoolExecutor schedulerPool;
    private Handler schedulerHandler;

    /**
     * E.g. 8 cores gives core 8, maximum 16 and extended 32; any device gets at least 4 and 8.
     */
    private static final int CORE_POOL_SIZE = computeCorePoolSize();
    private static final int MAXIMUM_POOL_SIZE = CORE_POOL_SIZE * 2;
    private static final int EXTENDED_POOL_SIZE = MAXIMUM_POOL_SIZE * 2;

    private ThreadPoolManager() {  }

    private static class ManagerInstanceHolder {
        public static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ManagerInstanceHolder.INSTANCE;
    }

    /**
     * IO Type Job.
     *
     * Unbounded number of threads handed off through a SynchronousQueue;
     * idle threads are recycled after 60 seconds.
     */
    private synchronized ManagedThreadPool getIoPool() {
        // A pool is rebuilt only once fully terminated; one that is shut down but still draining
        // is returned as it is.
        if (null == ioPool || ioPool.isTerminated()) {
            // Core 0 with a SynchronousQueue means each task is handed to an idle thread or to a
            // new one, so nothing ever waits in its queue. AbortPolicy throws
            // RejectedExecutionException, which execute catches.
            ioPool = new ManagedThreadPool(0, Integer.MAX_VALUE, 60,
                    TimeUnit.SECONDS, new SynchronousQueue<Runnable>(),
                    createThreadFactory("Fu-pool-io", false, Process.THREAD_PRIORITY_DEFAULT),
                    new ThreadPoolExecutor.AbortPolicy(), this);
        }
        return ioPool;
    }

    private synchronized ManagedThreadPool getNormalPool() {
        if (null == normalPool || normalPool.isTerminated()) {
            // Extra threads beyond the core size start only after the 128-slot queue is full. Past
            // MAXIMUM_POOL_SIZE threads plus 128 queued tasks, the default abort policy rejects.
            normalPool = new ManagedThreadPool(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 60,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                    createThreadFactory("Fu-pool-normal", false, 2),
                    this);
            // Core threads are also terminated after the keep-alive time when idle.
            normalPool.allowCoreThreadTimeOut(true);
        }
        return normalPool;
    }

    private synchronized ManagedThreadPool getBackgroundPool() {
        if (null == backgroundPool || backgroundPool.isTerminated()) {
            // With core 0 the executor starts one worker when none exists and queues the rest. A
            // second thread, up to 4, starts only after 128 tasks are waiting.
            backgroundPool = new ManagedThreadPool(0, 4, 30,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                    createThreadFactory("Fu-pool-back", true, Process.THREAD_PRIORITY_BACKGROUND),
                    this);
        }
        return backgroundPool;
    }

    /**
     *  Warn: using this scheduler for scheduling only light tasks(like to execute a trigger which has a weak connection with business)
     *  wherein heavyweight tasks should be transferred to other thread pool;
     *  and there cannot be a heavy task in queue otherwise all the tasks after it will be blocked
     *
     */
    private synchronized ScheduledThreadPoolExecutor getSchedulerPool() {
        if (null == schedulerPool || schedulerPool.isTerminated()) {
            // A single thread runs every scheduled task in turn, so one slow task delays all the
            // ones behind it.
            schedulerPool = new ScheduledThreadPoolExecutor(
                    1,
                    createThreadFactory("Fu-pool-scheduler",
                            false,
                            Process.THREAD_PRIORITY_FOREGROUND));
        }
        return schedulerPool;
    }

    /**
     * Handler on which delayed tasks wait before they are submitted to a pool.
     */
    private synchronized Handler getSchedulerHandler() {
        if (schedulerHandler == null || !schedulerHandler.getLooper().getThread().isAlive()) {
            HandlerThread ht = new HandlerThread("Faceu-internal-scheduler");
            ht.start();
            ht.setPriority(Thread.MAX_PRIORITY);
            schedulerHandler = new Handler(ht.getLooper());
        }
        return schedulerHandler;
    }

    private ThreadFactory createThreadFactory(String name, boolean daemon, int priority) {
        return new NamedThreadFactory(name, daemon, priority);
    }

    public ThreadPoolExecutor getExecutor(@NonNull TaskType type) {
        switch (type) {
            case IO:
            case NETWORK:
            case DATABASE:
            case IMMEDIATE:
                return getIoPool();

            case HIGH:
            case NORMAL:
                return getNormalPool();

            case LOW:
            case BACKGROUND:
            case COMPUTE:
                return getBackgroundPool();

            case SCHEDULER:
                return getSchedulerPool();

            default:
                return getNormalPool();
        }
    }

    /**
     * A delayed task waits on the scheduler handler; the pool is looked up and the NamedTask built
     * only when the delay ends. On either path a rejection is logged and swallowed.
     */
    public  void execute(@NonNull final Runnable task, @NonNull final String name,
                   @NonNull final TaskType type, final long delayMillis) {
        Runnable r = null;
        if (delayMillis > 0) {
            // Delayed tasks wait on the scheduler handler and are submitted to the pool when due
            r = new Runnable() {
                @Override
                public void run() {
                    try {//任务 放进 ThreadPoolExecutor
                        getExecutor(type).execute(new NamedTask(task, name));
                    } catch (RejectedExecutionException e) {
                        Log.e("ThreadPoolManager", "submitTask exception: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            };
            getSchedulerHandler().postDelayed(r, delayMillis);
        } else {
            try {//任务 放进 ThreadPoolExecutor
                getExecutor(type).execute(new NamedTask(task, name));
            } catch (RejectedExecutionException e) {
                Log.e("ThreadPoolManager", "submitTask exception: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

   /**
    * Synchronized like the pool getters, so a pool cannot be replaced while it is being scanned.
    */
   public synchronized void remove(@NonNull Runnable runnable) {
        if (ioPool != null) {
            removeFromQueue(ioPool.getQueue(), runnable);
            ioPool.remove(runnable);
        }
        if (normalPool != null) {
            removeFromQueue(normalPool.getQueue(), runnable);
            normalPool.remove(runnable);
        }
        if (backgroundPool != null) {
            removeFromQueue(backgroundPool.getQueue(), runnable);
            backgroundPool.remove(runnable);
        }
    }

    // Marks queued tasks wrapping the given runnable as cancelled
    private void removeFromQueue(BlockingQueue<Runnable> queue, Runnable runnable) {
        // Matching tasks stay in the queue and return at once when dequeued. The match is by
        // reference to the runnable the caller submitted.
        if (queue != null && queue.size() > 0) {
            for (Runnable r : queue) {
                if (r instanceof NamedTask) {
                    NamedTask task = (NamedTask) r;
                    if (task.getTask() == runnable) {
                        task.setCancelled(true);
                    }
                }
            }
        }
    }

    /**
     * 0 means not yet computed; two threads racing here compute the same value.
     */
    private volatile static int cachedCoreCount = 0;
    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     *
     * returns The number of cores, but at least 4
     */
    private static int computeCorePoolSize() {
        if (cachedCoreCount == 0) {
            // Reading sysfs counts as a disk read under StrictMode; the previous policy is
            // restored in finally.
            StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskReads();
            int count = 0;
            try {
                File dir = new File("/sys/devices/system/cpu/");
                final Pattern cpuNumberPattern = Pattern.compile("cpu[0-9]+");
                // Filter to only count cores.
                File[] files = dir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return cpuNumberPattern.matcher(name).matches();
                    }
                });

                // listFiles returns null when the directory cannot be read; count then stays 0 and
                // availableProcessors decides.
                count = files != null?files.length : 0;
            } catch (Throwable t) {

            } finally {
                StrictMode.setThreadPolicy(oldPolicy);

            }
            int minThreads = 4;
            // E.g. availableProcessors 6 and 8 cpuN entries gives 8; 2 and 2 gives the minimum 4.
            cachedCoreCount = Math.max(minThreads, Math.max(
                    Math.max(1, Runtime.getRuntime().availableProcessors()),
                    count));
        }
        return cachedCoreCount;
    }


    /**
     * No-op hooks; registering as listener currently adds nothing.
     */
    @Override
    public void beforeExecute(Thread t, Runnable r) {

    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {

    }
}
