/*
 * A bounded pool plus a FIFO queue of reusable MediaFrames, shared by a producer and a consumer
 * through synchronized methods. Producers obtain a frame, fill it and push it; the consumer polls
 * it and must recycle it into the free queue. At most maxSize frames are ever allocated. When the
 * ready queue is full or the pool is used up, obtain steals an unencoded frame from the ready
 * queue instead.
 */
package com.lemon.faceu.core.ffmpeg;

import com.lemon.faceu.sdk.utils.Logger2;

import java.util.LinkedList;
import java.util.Queue;

public final class JitterBuffer {
    private int maxSize;
    private int mCount;
    private int frameSize;
    private Queue<MediaFrame>  freeQueue;
    private LinkedList<MediaFrame> readyQueue;
    private int overflowIndex;
    private String tag;

    public JitterBuffer(int frameSize,int qSize, String tag) {
        this.maxSize = qSize;
        this.mCount = 0;
        this.frameSize = frameSize;
        readyQueue = new LinkedList<>();
        freeQueue = new LinkedList<>();
        overflowIndex = 0;
        this.tag = "JitterBuffer" + tag;
    }

    synchronized public MediaFrame obtain() {
        MediaFrame frame = null;
        if (readyQueue.size() < maxSize) {
            if (freeQueue.isEmpty() && mCount < maxSize) {
                frame = new MediaFrame(frameSize);
                ++mCount;
            } else if (false == freeQueue.isEmpty()){
                frame = freeQueue.poll();
            }
        }

        if (null == frame) {
            frame = dropOverflow();
        }

        return frame;
    }

    synchronized public void push(MediaFrame frame) {
        readyQueue.add(frame);
    }

    synchronized public MediaFrame poll() {
        if (readyQueue.isEmpty()) {
            return null;
        } else {
            // Moves overflowIndex back as the head is consumed, so it keeps pointing near the same
            // queued frame.
            if (1 < overflowIndex)
                overflowIndex--;

            return readyQueue.removeFirst();
        }
    }

    synchronized public void recycle(MediaFrame frame) {
        freeQueue.offer(frame);
    }

    synchronized public boolean isEmpty() {
        return readyQueue.isEmpty();
    }

    // Reuses a queued frame when no free frame is left, dropping its pending data
    synchronized private MediaFrame dropOverflow() {
        MediaFrame frame = null;
        // Past the end of the queue the index wraps: 0 or 1 becomes 1, and anything larger becomes
        // 0. Removing at the index and then incrementing spreads drops apart. With index 0, the
        // first drop takes position 0 and the next takes position 1 of the shortened queue,
        // skipping one frame.
        if (readyQueue.size() <= overflowIndex) {
            final int midIndex = overflowIndex / 2;
            overflowIndex = 0 == midIndex ? 1 : 0;
        }

        if (readyQueue.size() > overflowIndex) {
            frame = readyQueue.remove(overflowIndex);
            Logger2.i(tag, "over flow index %d", overflowIndex);
        } else if (false == readyQueue.isEmpty()) {
            frame = readyQueue.remove(0);
            Logger2.i(tag, "over flow index 0");
        }

        overflowIndex++;
        return frame;
    }
}
