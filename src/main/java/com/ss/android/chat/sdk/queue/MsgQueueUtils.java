/*
 * Static helpers for the manager's lists: ordered insertion, removal, head access and a duplicate
 * check, each turning null arguments into a no-op or a false or null result.
 */
package com.ss.android.chat.sdk.queue;

import java.util.Iterator;
import java.util.LinkedList;

class MsgQueueUtils<T> {

    /**
     * 添加，并按 getRetryLimit() 升序保持队列有序
     */
    public static boolean addSorted(MsgQueueItem msg, LinkedList<MsgQueueItem> queue) {
        boolean result = false;

        if (msg != null && queue != null) {
            // findInsertIndex returns -1 only for null input and otherwise a value from 0 to size,
            // so this range check rejects only that case.
            int idx = findInsertIndex(msg, queue);

            if (idx < 0 || idx > queue.size()) {
                result = false;
            } else {
                queue.add(idx, msg);
                result = true;
            }
        }
        return result;
    }

    public static boolean remove(MsgQueueItem msg, LinkedList<MsgQueueItem> queue) {
        // Relies on the list's equals-based removal, which takes out the first matching element.
        return msg != null && queue != null && queue.remove(msg);
    }

    public static void clear(LinkedList<MsgQueueItem> queue) {
        if (queue != null) {
            queue.clear();
        }
    }

    /**
     * 查找插入位置
     */
    public static int findInsertIndex(MsgQueueItem msg, LinkedList<MsgQueueItem> queue) {
        if (msg == null || queue == null) {
            return -1;
        }

        int size = queue.size();
        int index = 0;
        // Walks past every item whose key is less than or equal to the new one, so equal keys keep
        // arrival order; keys [1,2,2,3] with a new 2 give index 3.
        while (index < size && queue.get(index).getRetryLimit() <= msg.getRetryLimit()) {
            index++;
        }
        return index;
    }

    public static MsgQueueItem peek(LinkedList<MsgQueueItem> queue) {
        if (queue != null && queue.size() > 0) {
            return queue.peek();
        }
        return null;
    }

    public static MsgQueueItem poll(LinkedList<MsgQueueItem> queue) {
        if (queue != null && queue.size() > 0) {
            return queue.poll();
        }
        return null;
    }


    public static boolean contains(LinkedList<MsgQueueItem> queue, MsgQueueItem msg) {
        if (queue == null || msg == null) {
            return false;
        }

        Iterator<MsgQueueItem> iter = queue.iterator();
        while (iter.hasNext()) {
            if (isEqual(iter.next(), msg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Two items match when both have requests with the same cmd and the same request hash code; an
     * item without a request never matches.
     */
    private static boolean isEqual(MsgQueueItem msg1, MsgQueueItem msg2) {
        if (msg1 == null || msg2 == null) {
            return false;
        }

        if (msg2.getRequest() != null && msg1.getRequest() != null) {
            if (msg1.getRequest().getCmd() == msg2.getRequest().getCmd()
                    && msg1.getRequest().hashCode() == msg2.getRequest().hashCode()) {
                return true;
            }
        }
        return false;
    }

}
