/*
 * Buffers key/value writes in memory and hands them to a Writer in batches on a background task.
 * put updates an LRU map of latest values at once and queues a Record in pending, and enqueue arms
 * a timer whose tick calls flush. flush drains pending under the object lock and posts the batch,
 * which runs preWrite, then write for each record, then postWrite, or goes back to pending when
 * preWrite refuses. flushCount lets only one flush run at a time and repeats it when more flushes
 * were asked for during the run.
 */
package com.lemon.faceu.common.database;

import android.os.Looper;
import android.util.LruCache;

import com.lm.components.thread.ThreadHelper;
import com.lm.components.thread.TimerHandler;
import com.lm.components.thread.thread.TaskType;
import com.lemon.faceu.sdk.utils.Logger2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class WriteBehindCache<K, V> {
    /**
     * Because the map is keyed, a key put twice before a flush keeps only its latest record, and
     * that record stays at the position of the first one.
     */
    final LinkedHashMap<K, Record<K, V>> pending = new LinkedHashMap<>();
    final Writer<K, V> writer;
    final LruCache<K, ValueWrapper<V>> memCache;
    final long maxPending;
    final long flushDelay;
    final long idleDelay;
    final TimerHandler delayedTask;
    private AtomicInteger flushCount = new AtomicInteger(0);

    public WriteBehindCache(Writer<K, V> writer, Looper looper, int size, int maxPending, long flushDelay, long idleDelay) {
        if (writer == null) {
            throw new IllegalArgumentException("arg mWriter can not be null!");
        }
        if (looper == null) {
            throw new IllegalArgumentException("arg looper can not be null!");
        }
        if (size <= 0) {
            throw new IllegalArgumentException("arg size can not be <= 0!");
        }
        this.writer = writer;
        this.memCache = new LruCache(size);
        // Non-positive limits fall back to 40 records, 20000 ms and 1000 ms.
        this.maxPending = maxPending > 0 ? maxPending : 40L;
        this.flushDelay = flushDelay <= 0 ? 20000L : flushDelay;
        this.idleDelay = idleDelay <= 0 ? 1000L : idleDelay;
        this.delayedTask = new TimerHandler(looper, new TimerHandler.TickListener() {
            @Override
            public void onTick() {
                flush();
            }
        });
    }

    public WriteBehindCache(Writer<K, V> writer, Looper looper, int size) {
        this(writer, looper, size, 40, 20000L, 1000L);
    }

    /**
     * 调用者要确保values在同一线程，不然memCache会脏
     *
     * @param k      key
     * @param values value
     * @return changed
     */
    public boolean put(K k, V values) {
        if (k == null) {
            throw new NullPointerException("key == null");
        }
        ValueWrapper<V> wrapper = memCache.get(k);
        ValueWrapper<V> newValueWrapper = new ValueWrapper<>(values);
        // Putting a value equal to the latest one, including null after null, changes nothing and
        // queues nothing.
        if (newValueWrapper.equals(wrapper)) {
            return false;
        }
        memCache.put(k, newValueWrapper);

        Record<K, V> record = new Record<>();
        record.key = k;
        record.values = values;
        // A null value becomes a delete record (type 2), and any other value an upsert (type 1).
        record.type = values == null ? 2 : 1;
        enqueue(k, record);
        return true;
    }

    public void flush() {
        // Only the call that moves the count from 0 drains pending; other calls just raise the
        // count.
        if (flushCount.getAndIncrement() != 0) {
            return;
        }

        LinkedHashMap batch = new LinkedHashMap();
        synchronized (this) {
            Iterator iterator = this.pending.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                batch.put(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }

        this.postFlush(batch);
    }

    private void postFlush(final Map<K, Record<K, V>> batch) {

        ThreadHelper.postTask(new Runnable() {
            @Override
            public void run() {
                if (!writer.preWrite()) {
                    // 还原整批事件
                    restorePending(batch);
                } else {
                    Iterator iterator = batch.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) iterator.next();
                        try {
                            // A record that throws is logged and skipped; the rest of the batch is
                            // still written and postWrite still runs.
                            writer.write(WriteBehindCache.this, (Record) entry.getValue());
                        } catch (Exception e) {
                            Logger2.e("DWCache", "appendWrite", e);
                        }
                    }
                    writer.postWrite();
                }

                // Example: three flush calls during one run leave the count at 3, so getAndSet(0)
                // returns 3, not 1, and the drain runs once more.
                if (flushCount.getAndSet(0) != 1) {
                    flush();
                }
            }
        }, "t_appendAll", TaskType.DATABASE);
    }

    /**
     * Keys queued again while the batch was out keep their newer record, and only absent keys are
     * put back. Nothing is scheduled here, so restored records wait for the next timer tick or
     * flush.
     */
    private void restorePending(Map<K, Record<K, V>> batch) {
        synchronized (this) {
            Iterator iterator = batch.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (!this.pending.containsKey(entry.getKey())) {
                    this.pending.put((K) entry.getKey(), (Record<K, V>) entry.getValue());
                }
            }
        }

    }

    private void enqueue(K k, Record<K, V> record) {
        synchronized (this) {
            pending.put(k, record);
            int size = this.pending.size();
            // With the default of 40, the 41st pending record schedules an immediate flush;
            // otherwise an idle timer is armed for flushDelay, and a timer that is not idle is
            // left alone, so later puts do not delay it.
            if (size > this.maxPending) {
                delayedTask.schedule(0L);
            } else if (this.delayedTask.isIdle()) {
                delayedTask.schedule(this.flushDelay);
            }

        }
    }

    public static class Record<K, V> {
        int type;
        public K key;
        public V values;
    }

    static class ValueWrapper<V> {
        final V value;

        ValueWrapper(V value) {
            this.value = value;
        }

        /**
         * Two wrappers match when both hold null or when their values are equal by equals.
         */
        @Override
        public boolean equals(Object another) {
            if (another == null) {
                return false;
            }
            if (!(another instanceof ValueWrapper)) {
                return false;
            }
            ValueWrapper wrapper = (ValueWrapper) another;
            if (value == null) {
                return wrapper.value == null;
            }
            return value.equals(wrapper.value);
        }
    }

    public interface Writer<K, V> {
        /**
         * 开始写入
         *
         * @return 是否可以写入
         */
        boolean preWrite();

        void write(WriteBehindCache<K, V> cached, Record<K, V> record);

        /**
         * 收尾
         */
        void postWrite();
    }
}
