/*
 * Preloads filter resources in the background. startSilentLoad starts a thread that takes a
 * one-permit mutex, rebuilds taskQueue by ranking every filter that still needs downloading, then
 * hands tasks to FilterDataManager one by one, each gated by a five-permit semaphore, with this
 * object as listener. The download callbacks return a permit, clear the id from loadingIds and
 * free the mutex once the queue is empty and all five permits are back. postHighLevelTask sends
 * one filter straight to download and drops it from the queue. taskQueue and loadingIds are
 * guarded by mLock, and loadingFilters by loadingFilterLock.
 */
package com.lemon.faceu.filter.data;

import android.util.LongSparseArray;

import com.lemon.faceu.common.effectstg.FilterInfo;
import com.lemon.faceu.filter.FilterDownloadProc;
import com.lemon.faceu.filter.data.data.FilterDataManager;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 滤镜的预加载管理类
 */

public class FilterLoadManager implements FilterDownloadProc.FilterDownloadListener {

    private static final String TAG = "FilterLoadManager";

    // 单实例模式
    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, and JVM class
         * initialisation ensures a single instance across threads.
         */
        private static final FilterLoadManager INSTANCE = new FilterLoadManager();
    }

    public static FilterLoadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //待下载的滤镜队列
    private List<PriorityFilter> taskQueue = new ArrayList<>();

    /**
     * 下载中的滤镜id列表
     */
    private Set<Long> loadingIds = new HashSet<>();

    /**
     * 保护编辑:
     * {@link #taskQueue}
     * {@link #loadingIds}
     */
    private final Object mLock = new Object();

    /**
     * Caps outstanding silent downloads at five. The loader takes a permit per task and
     * onDownloadResult gives it back, so five available permits means nothing is in flight.
     */
    private Semaphore downloadSemaphore = new Semaphore(5);

    /**
     * One permit, so only one silent-load run sorts and drains the queue at a time. It is freed by
     * releaseThreadMutexIfIdle, often on a callback thread and not the thread that acquired it,
     * which a Semaphore allows.
     */
    private Semaphore threadMutex = new Semaphore(1);

    /**
     * Callbacks keyed by filter id, read and removed by onDownloadResult under loadingFilterLock.
     */
    private LongSparseArray<FilterLoadCallback> loadingFilters = new LongSparseArray<>();

    private final Object loadingFilterLock = new Object();

    /**
     * 同一时刻的下载任务数量
     */
    private AtomicInteger executingCount = new AtomicInteger(0);


    private FilterLoadManager() {
    }

    /**
     * Each call starts a new thread. A second call made while a run is still busy blocks on
     * threadMutex until the first run goes idle.
     */
    public void startSilentLoad() {
        new SilentLoadThread("t_filter_silent_load", this).start();
    }

    private class SilentLoadThread extends Thread {
        private FilterDownloadProc.FilterDownloadListener listener;

        SilentLoadThread(String name, FilterDownloadProc.FilterDownloadListener listener) {
            setName(name);
            this.listener = listener;
        }

        @Override
        public void run() {

            try {
                //同一时刻只有一个线程可以排序，防止竞争
                threadMutex.acquire();
            } catch (InterruptedException e) {
                Logger2.e(TAG, "SilentLoadThread->acquire thread mutex interrupted", e);
            }

            //排序
            boolean result = sortPriorityOfGroups();
            if (!result) {
                releaseThreadMutexIfIdle();
                return;
            }

            // Each pass takes a download permit first, so with five downloads outstanding the next
            // pass blocks until a callback returns one.
            while (true) {
                PriorityFilter priorityFilter = null;
                try {
                    downloadSemaphore.acquire();
                } catch (InterruptedException e) {
                    Logger2.e(TAG, "SilentLoadThread->acquire interrupted", e);
                }

                // Taking the head and recording its id under one lock lets postHighLevelTask see
                // at once that this filter is already loading.
                synchronized (mLock) {
                    if (taskQueue.size() > 0) {
                        priorityFilter = taskQueue.remove(0);
                        if (priorityFilter != null) {
                            loadingIds.add(priorityFilter.getFilterId());
                        }
                    }
                }

                // The queue is empty, so the permit just taken is returned. Otherwise the count
                // could never reach five again and the mutex would stay held.
                if (priorityFilter == null) {
                    Logger2.w(TAG, "SilentLoadThread->task queue is empty~");
                    //当下载任务执行完成后，所有的锁都应该都释放
                    downloadSemaphore.release();
                    releaseThreadMutexIfIdle();
                    return;
                }

                // With this manager as listener, completion comes back through onFilterReady or
                // onFilterFailed, which return the permit taken above.
                FilterDataManager.getInstance().downloadFilter(priorityFilter.getFilterInfo(), listener, priorityFilter.getMode());

                Logger2.d(TAG, "SilentLoadThread->auto-download filter, " +
                        "filterId = " + priorityFilter.getFilterId()
                        + ", mCountOfExecuting = " + executingCount +
                        ", queue size = " + taskQueue.size());
            }
        }
    }

    /**
     * 按分组类型为需要下载的滤镜设置优先级并排序，结果作为新的任务队列
     */
    private boolean sortPriorityOfGroups() {

        // Returns false and leaves taskQueue untouched when there is nothing to rank. Otherwise it
        // replaces the whole queue, and lower priority numbers download first.
        List<FilterCategory> effectGroups;

        if (FilterDataManager.getInstance().getFilterStruct() == null) {
            return false;
        } else {
            effectGroups = Arrays.asList(FilterDataManager.getInstance().getCategories());
        }

        if (effectGroups.size() == 0) {
            Logger2.e(TAG, "sortPriorityOfGroups->local effect group is empty!");
            return false;
        }
        Logger2.d(TAG, "sortPriorityOfGroups->start sort priority of groups");

        List<PriorityFilter> pendingExecuteQueue = new ArrayList<>();

        for (FilterCategory filterCategory : effectGroups) {
            if (filterCategory.getFilterInfoList() == null || filterCategory.getFilterInfoList().isEmpty()) {//这个组为空滤镜的跳过
                continue;
            }

            //每个分组单独计数
            int portraitFilterCount = 0;
            int otherFilterCount = 0;

            for (FilterInfo filterInfo : filterCategory.getFilterInfoList()) {
                if (filterInfo.getDownloadStatus() == 3) {
                    //文件已经下载好了，无需进入队列
                    Logger2.d(TAG, "sortPriorityOfGroups->the effect[" + filterInfo.getResourceId() + "] is donloaded, ignore it");
                    continue;
                } else if (!filterInfo.isNeedDownload()) { //无需下载的滤镜
                    continue;
                }

                PriorityFilter priorityFilter = new PriorityFilter();
                priorityFilter.setFilterId(filterInfo.getResourceId());
                priorityFilter.setFilterInfo(filterInfo);

                //按分组类型设置优先级
                if (filterCategory.isFilterType()) {    //滤镜分组
                    if (filterCategory.getFavoriteList() != null && filterCategory.getFavoriteList().contains(filterInfo.getResourceId())) {
                        //① 把收藏过的滤镜放在预加载队列的第一梯队
                        priorityFilter.setPriority(1);
                    } else {
                        if (portraitFilterCount < 6) {    //② 分组内前6个滤镜
                            priorityFilter.setPriority(1);
                        } else {
                            if (!filterInfo.isVisible()) {
                                priorityFilter.setPriority(6);
                            } else {
                                priorityFilter.setPriority(2);
                            }
                        }
                    }
                    portraitFilterCount++;
                } else if (!filterCategory.isSkinType() && !filterCategory.isBeautifyType()) {   //排除美肤、美颜分组
                    // Here the category is not a filter, skin or beautify group, so isNormalGroup
                    // is false only for a new-complexion group. Its first six queued filters get 3
                    // and the rest get 4. Any other group gets 5.
                    if (!isNormalGroup(filterCategory)) {
                        if (otherFilterCount < 6) {    //③ 分组内前6个滤镜
                            priorityFilter.setPriority(3);
                            otherFilterCount++;
                        } else {
                            priorityFilter.setPriority(4);
                        }
                    } else {
                        priorityFilter.setPriority(5);
                    }
                } else {
                    // 美肤、美颜分组
                    priorityFilter.setPriority(1);
                }
                // equals compares only filterId, so a filter listed in two categories is queued
                // once, with the priority from the first category that reached it.
                if (!pendingExecuteQueue.contains(priorityFilter)) {
                    pendingExecuteQueue.add(priorityFilter);
                }
            }
        }
        try {
            // Orders by priority, then by the time setPriority was called, so filters of equal
            // priority keep the order in which they were ranked.
            Collections.sort(pendingExecuteQueue);
        }
        catch (Exception e)
        {

        }

        Logger2.d(TAG, "pending execute size = " + pendingExecuteQueue.size());
        // The queue is replaced by reference, so entries left over from an earlier run are
        // discarded.
        synchronized (mLock) {
            taskQueue = pendingExecuteQueue;
        }
        return true;
    }

    private boolean isNormalGroup(FilterCategory filterCategory) {
        return !filterCategory.isFilterType() && !filterCategory.isBeautifyType() && !filterCategory.isSkinType() && !filterCategory.isNewComplexionGroup();
    }


    @Override
    public void onFilterReady(FilterInfo effectInfo) {
        // Success and failure share one path, so the permit and loadingIds entry are released in
        // both cases.
        onDownloadResult(true, effectInfo.getResourceId());
    }


    @Override
    public void onFilterFailed(long filterId) {
        onDownloadResult(false, filterId);

    }

    //发送下载结果
    private void onDownloadResult(boolean success, long filterId) {
        // The permit and loadingIds are updated before the idle check, so the check can see this
        // download as finished.
        downloadSemaphore.release();
        synchronized (mLock) {
            loadingIds.remove(filterId);
        }
        releaseThreadMutexIfIdle();

        // The callback is read under the lock but invoked outside it, then removed, so it fires
        // once per result.
        FilterLoadCallback loggerHandler;
        synchronized (loadingFilterLock) {
            loggerHandler = loadingFilters.get(filterId);
        }
        if (loggerHandler != null) {
            //下载结束后，对外通知一下
            loggerHandler.onLoadResult(success, filterId);
        }
        removeLoadingFilter(filterId);
    }

    //从队列中移除该滤镜并立即执行下载
    public void postHighLevelTask(FilterInfo filter) {
        if (filter == null) {
            Logger2.w(TAG, "postHighLevelTask-> effectInfo is null");
            return;
        }

        PriorityFilter priorityFilter;
        synchronized (mLock) {
            // The silent loader already took this filter, so no second download is started.
            if (loadingIds.contains(filter.getResourceId())) {
                return;
            }
            priorityFilter = new PriorityFilter();
            priorityFilter.setFilterId(filter.getResourceId());
            priorityFilter.setFilterInfo(filter);
            // Replaces the default mode of 1 that queued entries use.
            priorityFilter.setMode(6);

            // remove matches by filterId through equals, so the queued entry for this filter is
            // dropped and the loader will not fetch it again.
            taskQueue.remove(priorityFilter);
        }

        // No listener is passed and no permit is taken, so this download sits outside the
        // five-slot limit.
        FilterDataManager.getInstance().downloadFilter(priorityFilter.getFilterInfo(), null, priorityFilter.getMode());

        Logger2.d(TAG, "SilentLoadThread->manually-download filter, " +
                "filterId = " + priorityFilter.getFilterId()
                + ", mCountOfExecuting = " + executingCount +
                ", queue size = " + taskQueue.size());

    }

    private void removeLoadingFilter(long filterId) {
        synchronized (loadingFilterLock) {
            loadingFilters.remove(filterId);
        }
    }

    private void releaseThreadMutexIfIdle() {
        int queueSize;
        synchronized (mLock) {
            queueSize = taskQueue.size();
        }
        Logger2.d(TAG, "mSemaphore.availablePermits()= " + downloadSemaphore.availablePermits() + ", queueSize = " + queueSize);
        // Frees the mutex only when the queue is empty, all five permits are back, and the mutex
        // is currently held. The last check keeps it from rising above one permit. For example,
        // with an empty queue and two downloads running, three permits are available and nothing
        // happens; the second callback brings the count to five and frees it.
        if (queueSize == 0 && threadMutex != null && downloadSemaphore.availablePermits() == 5 && threadMutex.availablePermits() != 1) {
            threadMutex.release();
            Logger2.d(TAG, "mThreadMutex Released");
        }
    }

}
