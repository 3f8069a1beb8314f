/*
 * Keeps the maxSize largest elements seen so far in a bounded min-heap whose root is the smallest
 * element kept. offer replaces the root only with a strictly larger element, and toSortedList
 * copies the kept elements out in ascending order.
 */
package com.bytedance.framwork.core.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

public class TopNCollector<E extends Comparable> {
    private PriorityQueue<E> heap;
    private int maxSize;

    public TopNCollector(int maxSize) {
        // A zero or negative size is rejected with IllegalStateException.
        if (maxSize <= 0) {
            throw new IllegalStateException();
        }
        this.maxSize = maxSize;
        this.heap = new PriorityQueue<>(maxSize, new Comparator<E>() {
            @Override
            public int compare(E o1, E o2) {
                //ascending order of heap
                return o1.compareTo(o2);
            }
        });
    }

    public void offer(E e) {
        //heap未满，直接加入
        if (heap.size() < maxSize) {
            heap.add(e);
        } else { //heap已满，则判断当前e与堆中最小的那个比较，如果比最小的还大，则替换
            // With maxSize 2, offering 5, 1 and 7 first fills the heap with {1,5}; 7 beats root 1
            // and leaves {5,7}, while an element equal to the root is dropped.
            if (e.compareTo(heap.peek()) > 0) {
                heap.poll();
                heap.add(e);
            }
        }
    }

    public List<E> toSortedList() {
        List<E> result = new ArrayList<>(heap);
        Collections.sort(result);
        return result;
    }
}
