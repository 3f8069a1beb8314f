/*
 * Queues ffmpeg command strings and runs them one at a time through FFmpegServiceLauncher. enqueue
 * and cancel may be called from any thread, but they only post messages. A Handler on the main
 * looper acts on those messages, so currentTask and runningDisposable change only on the main
 * thread, while taskQueue is guarded by synchronized. A task moves from added, to an attempt to
 * start the next task, to launch, to a result observed on the main thread, then to the callback
 * and a finished message, which starts the next attempt.
 */
package com.lemon.faceu.common.ffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lemon.faceu.sdk.utils.Logger2;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import io.reactivex.disposables.Disposable;

public class FFmpegTaskManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile FFmpegTaskManager instance;

    private Handler mHandler = new TaskHandler();
    /**
     * Subscription for the running task. Disposing it stops the launch result from reaching
     * finishTask.
     */
    private Disposable runningDisposable;

    /**
     * Non-null while a task is running. runNextTask starts nothing until this is cleared.
     */
    private Task currentTask;

    private Queue<Task> taskQueue = new LinkedList<Task>();

    public static FFmpegTaskManager getInstance() {
        if (instance == null) {
            synchronized (FFmpegTaskManager.class) {
                if (instance == null) {
                    instance = new FFmpegTaskManager();
                }
            }
        }
        return instance;
    }

    public interface TaskCallback {
        void onResult(String taskId, boolean ok);
    }

    public String enqueue(String command, TaskCallback callback) {
        // A random UUID identifies the task in its callback and in cancel.
        String taskId = UUID.randomUUID().toString();
        Task task = new Task();
        task.command = command;
        task.callback = callback;
        task.taskId = taskId;
        synchronized (this) {
            taskQueue.add(task);
        }
        Message msg = mHandler.obtainMessage();
        msg.what = MsgType.MSG_TYPE_TASK_ADDED;
        mHandler.sendMessage(msg);
        return taskId;
    }

    public void cancel(String taskId) {
        Message msg = mHandler.obtainMessage();
        msg.what = MsgType.MSG_TYPE_TASK_CANCELED;
        msg.obj = taskId;
        mHandler.sendMessage(msg);
    }

    private void removeTask(String taskId) {
        // A task that is not running is simply removed from the queue. Removing it through the
        // queue and breaking at once avoids the iterator throwing ConcurrentModificationException.
        // An unknown id changes nothing.
        if (currentTask == null || !currentTask.taskId.equals(taskId)) {
            synchronized (this) {
                Iterator<Task> iter = taskQueue.iterator();
                while (iter.hasNext()) {
                    Task task = iter.next();
                    if (taskId.equals(task.taskId)) {
                        taskQueue.remove(task);
                        break;
                    }
                }
            }
        } else {
            // Canceling the running task disposes its subscription, so its callback is never
            // called. currentTask is then cleared, and the cancel message handler schedules the
            // next task.
            if (runningDisposable != null) {
                runningDisposable.dispose();
                runningDisposable = null;
            }
            currentTask = null;
        }
    }

    private void runNextTask() {
        if (currentTask != null) {
            return;
        }
        Task task = null;
        synchronized (this) {
            task = taskQueue.poll();
        }
        if (task == null) {
            return;
        }
        currentTask = task;

        final Task next = task;
        // Drops any leftover subscription before a new one replaces it.
        if (runningDisposable != null) {
            runningDisposable.dispose();
            runningDisposable = null;
        }
        runningDisposable = FFmpegServiceLauncher.launchService(next.command)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        finishTask(next, aBoolean);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Logger2.e("ffmpeg", "failed to excute ffmpeg:" + next.command, throwable);
                        finishTask(next, false);
                    }
                });
    }

    private void onTaskAdded() {
        scheduleNext();
    }

    /**
     * The callback runs before TASK_FINISHED is posted, so the next task starts only after the
     * callback returns and that message is handled.
     */
    private void finishTask(Task task, boolean success) {
        if (task != null && task.callback != null) {
            task.callback.onResult(task.taskId, success);
        }
        postTaskFinished(task);
    }

    private void scheduleNext() {
        Message msg = mHandler.obtainMessage();
        msg.what = MsgType.MSG_TYPE_TRY_ARRANGE_NEXT;
        mHandler.sendMessage(msg);
    }

    private void postTaskFinished(Task task) {
        Message msg = mHandler.obtainMessage();
        msg.what = MsgType.MSG_TYPE_TASK_FINISHED;
        msg.obj = task;
        mHandler.sendMessage(msg);
    }

    private class TaskHandler extends Handler {
        TaskHandler() {
            // Uses the main looper whatever thread first creates the manager, which keeps all
            // message handling on one thread.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MsgType.MSG_TYPE_TASK_ADDED:
                    onTaskAdded();
                    break;

                case MsgType.MSG_TYPE_TRY_ARRANGE_NEXT:
                    runNextTask();
                    break;

                case MsgType.MSG_TYPE_TASK_FINISHED:
                    Task finishedTask = (Task) msg.obj;
                    // The identity check ignores a finish message for a task that was already
                    // canceled, so such a message cannot clear a newer running task.
                    if (finishedTask == currentTask) {
                        currentTask = null;
                        scheduleNext();
                    }
                    break;

                case MsgType.MSG_TYPE_TASK_CANCELED:
                    // Scheduling after any cancel starts the next queued task when the running one
                    // was canceled. If a task is still running, runNextTask does nothing.
                    removeTask((String) msg.obj);
                    scheduleNext();
                    break;
            }
        }
    }

    private static class MsgType {
        public static final int MSG_TYPE_TASK_ADDED = 1;
        public static final int MSG_TYPE_TRY_ARRANGE_NEXT = 2;
        public static final int MSG_TYPE_TASK_CANCELED = 3;
        public static final int MSG_TYPE_TASK_FINISHED = 4;
    }

    private class Task {
        String taskId;
        String command;
        TaskCallback callback;
    }
}
