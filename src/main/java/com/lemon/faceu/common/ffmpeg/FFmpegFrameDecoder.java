/*
 * Decodes a media file on three threads: a reader pulls packets from the native decoder and routes
 * those of selected tracks into two packet queues, and one decode thread per track sends its
 * queue's packets to the native decoder and moves the decoded frames into the base class's
 * per-track frame queues. The packet queues, their conditions and the reader's cancel flag are
 * guarded by lock, while frame queues, bufferedBytes and the done flags are guarded by packetLock.
 * init() picks the tracks and creates the buffer pool that start() and the decode threads rely on.
 * start() stops any earlier run and starts the decode threads, then the reader; stop() cancels and
 * joins the reader first, then the decode threads; seek() stops everything, drops queued packets,
 * seeks natively and restarts if the reader was running. Both kinds of queue are bounded: the
 * reader waits while the fed packet queues exceed 25 packets, and a decode thread waits while its
 * track already holds 3 frames.
 */
package com.lemon.faceu.common.ffmpeg;

import com.lemon.faceu.common.media.NoConcernedTrackException;
import com.lemon.faceu.common.utlis.ByteArrayPool;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.decoder.MediaNativeDecoder;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class FFmpegFrameDecoder extends FFmpegBaseDecoder {

    /**
     * Packet queues guarded by lock. The audio track's packets go into videoPackets and the video
     * track's packets into audioPackets, and each decode thread reads the list its own track is
     * written to.
     */
    private List<PacketInfo> videoPackets = new LinkedList<>();
    private List<PacketInfo> audioPackets = new LinkedList<>();

    /**
     * Largest frame length decoded so far, used as the size requested from byteArrayPool; while it
     * is 0, frames get no pool buffer.
     */
    private long maxFrameLen = 0L;

    /**
     * Set in init(); a null track makes its index -1, which isSelected never matches.
     */
    private TrackInfo audioTrack = null, videoTrack = null;

    /**
     * packetConsumed wakes the reader when a decode thread takes a packet; each Available
     * condition wakes the decode thread that reads that list.
     */
    private final Lock lock = new ReentrantLock();
    private final Condition packetConsumed = lock.newCondition();
    private final Condition videoPacketAvailable = lock.newCondition();
    private final Condition audioPacketAvailable = lock.newCondition();

    private PacketReadThread readThread = null;
    private TrackDecodeThread videoThread = null, audioThread = null;

    private class PacketReadThread extends Thread {
        /**
         * Read and written only while holding lock, which is why cancel() and isCanceled() both
         * take it.
         */
        private boolean mCanceled = false;

        public PacketReadThread() {
            super("ffmpeg_frame_read");
        }

        @Override
        public void run() {
            FFmpegFrameLoadException error = null;
            while (!isCanceled()) {

                try {
                    PacketInfo packet = readPacket();

                    // A zero handle marks end of stream and always counts as concerned, so the
                    // end-of-stream step below is reached even though that packet matches no
                    // selected track.
                    boolean concerned = packet.packetHandle == 0;
                    for (int trackIndex : selectedTracks) {
                        if (trackIndex == packet.trackIndex) {
                            concerned = true;
                            break;
                        }
                    }

                    // Packets of unselected tracks are destroyed at once so their native memory is
                    // not held.
                    if (!concerned) {
                        if (packet != null && packet.packetHandle != 0) {
                            MediaNativeDecoder.destroyPacket(decoderHandle, packet);
                        }
                        continue;
                    }

                    // Held until one of the unlock calls below; await() releases it while waiting
                    // and takes it back before returning.
                    lock.lock();

                    if (packet.packetHandle != 0) {

                        if (getAudioTrackIndex() == packet.trackIndex) {
                            videoPackets.add(packet);
                            videoPacketAvailable.signalAll();
                        } else if (getVideoTrackIndex() == packet.trackIndex) {
                            audioPackets.add(packet);
                            audioPacketAvailable.signalAll();
                        }

                        // Blocks only while both queues hold more than 25 packets, so one queue
                        // can keep growing while the other is short; a queue of an absent or
                        // unselected track counts as full. isPacketQueueFull takes the
                        // same lock again, which works because it is reentrant. cancel() signals
                        // packetConsumed to end this wait.
                        while (isPacketQueueFull()) {
                            if (isCanceled()) {
                                break;
                            }

                            try {
                                packetConsumed.await();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        lock.unlock();
                    } else {
                        // end of stream: queue an empty packet for each decoder
                        if (audioTrack != null) {
                            // End-of-stream markers are queued for every present track, selected
                            // or not, and the reader then ends without waiting for queue space.
                            PacketInfo videoPacket = new PacketInfo();
                            videoPacket.trackIndex = getAudioTrackIndex();
                            videoPacket.packetHandle = 0L;
                            videoPackets.add(videoPacket);
                            videoPacketAvailable.signalAll();
                        }
                        if (videoTrack != null) {
                            PacketInfo audioPacket = new PacketInfo();
                            audioPacket.trackIndex = getVideoTrackIndex();
                            audioPacket.packetHandle = 0L;
                            audioPackets.add(audioPacket);
                            audioPacketAvailable.signalAll();
                        }
                        lock.unlock();
                        break;
                    }
                } catch (FFmpegFrameLoadException e) {
                    // A load error ends reading; the decode threads are cancelled below.
                    error = e;
                    break;
                }
            }

            if (error != null) {
                // The error is reported first, then each decode thread is cancelled and joined
                // from this reader thread and its field cleared, so a later stop() skips it.
                onLoadError(error);

                if (audioThread != null) {
                    audioThread.cancel();
                    try {
                        audioThread.join();
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    audioThread = null;
                }

                if (videoThread != null) {
                    videoThread.cancel();
                    if (videoThread != null) {
                        try {
                            videoThread.join();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                    videoThread = null;
                }
            }
        }

        /**
         * Sets the flag and wakes the reader if it is waiting for queue space, so the wait loop
         * sees the flag and exits.
         */
        public void cancel() {
            lock.lock();
            mCanceled = true;
            packetConsumed.signalAll();
            lock.unlock();
        }

        public boolean isCanceled() {
            lock.lock();
            boolean canceled = mCanceled;
            lock.unlock();

            return canceled;
        }
    }

    /**
     * Per-track completion flags guarded by packetLock, reset by start() and combined into
     * decodeFinished by onTrackEnded.
     */
    private boolean videoDone, audioDone;

    /**
     * Decodes one track. It alternates between receiving frames from the native decoder and
     * sending it the next packet. It runs until it is cancelled or until it has drained the
     * decoder after sending the end-of-stream packet.
     */
    private class TrackDecodeThread extends Thread {
        /**
         * Atomic, so a cancel() from another thread is seen without taking a lock.
         */
        private AtomicBoolean mCanceled = new AtomicBoolean(false);

        /**
         * finished ends the outer loop after a full drain; needsFrameReceive means the decoder has
         * been fed and may hold frames; flushed is set once the end-of-stream packet has been
         * sent.
         */
        private boolean finished = false;
        private boolean needsFrameReceive = false;
        private boolean flushed = false;

        /**
         * -1 when the track is absent; the reader queues end-of-stream markers only for present
         * tracks, so such a thread is ended by cancel() rather than by a flush.
         */
        private int trackIndex;

        public TrackDecodeThread(int trackIndex) {
            if (FFmpegFrameDecoder.this.getVideoTrackIndex() == trackIndex) {
                setName("ffmpeg_video_decode");
            } else {
                setName("ffmpeg_audio_decode");
            }

            this.trackIndex = trackIndex;
        }

        @Override
        public void run() {
            // The outer loop restarts the inner loop after a decode error and ends on cancel or
            // once finished.
            while (!isCanceled() && !finished) {

                // The last packet sent stays here and is destroyed only when the decoder asks for
                // more input, that is after every frame it yields has been received.
                PacketInfo packet = null;
                while (true) {
                    FrameInfo frame = new FrameInfo();
                    byte[] buffer = null;
                    // Once a frame length is known, a pool buffer of the largest length so far is
                    // lent to the frame; it goes back to the pool if no frame is received.
                    if (maxFrameLen != 0) {
                        buffer = byteArrayPool.take((int)maxFrameLen);
                    }
                    if (buffer != null) {
                        frame.data = buffer;
                    }

                    // 18 means the decoder needs another packet
                    long errorCode = 18L;
                    // Skipped until a packet has been sent, so the first pass falls straight
                    // through to fetching a packet with errorCode still 18.
                    if (needsFrameReceive) {
                        long error = MediaNativeDecoder.recieveFrame(decoderHandle, trackIndex, frame);
                        errorCode = MediaNativeDecoder.getLogicError(error);
                        if (errorCode == 0) {
                            // Waiters on packetLock are woken before this thread may block on a
                            // full frame queue, so the queue can drain; cancel() also notifies
                            // packetLock to end this wait.
                            synchronized (packetLock) {
                                packetLock.notifyAll();
                                while (isTrackBufferFull(trackIndex)) {
                                    if (isCanceled()) {
                                        break;
                                    }

                                    try {
                                        packetLock.wait();
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Only grows: frames of 1000, 4000 and 3000 bytes leave it at
                                // 4000, so later frames ask the pool for 4000 bytes.
                                if (frame.len > maxFrameLen) {
                                    maxFrameLen = frame.len;
                                }

                                // Frame queues are created on first use per track index, and
                                // bufferedBytes counts the bytes of all queued frames.
                                List<FrameInfo> frameQueue = frameQueues.get(frame.trackIndex);
                                if (frameQueue == null) {
                                    frameQueue = new LinkedList<>();
                                    frameQueues.append(frame.trackIndex, frameQueue);
                                }
                                bufferedBytes += frame.len;
                                frameQueue.add(frame);
                            }

                            // After a frame, receive again, since one packet can yield several
                            // frames.
                            needsFrameReceive = true;
                        } else {
                            // No frame now; the next pass either fetches a packet, stops on
                            // another error, or finishes after a flush.
                            needsFrameReceive = false;
                            byteArrayPool.release(buffer);
                        }
                    }

                    // After the flush, the first non-zero code, 18 or any other, means the decoder
                    // is drained.
                    if (flushed && errorCode != 0) {
                        finished = true;
                        break;
                    }

                    if (errorCode == 18L) {
                        if (packet != null && packet.packetHandle != 0) {
                            MediaNativeDecoder.destroyPacket(decoderHandle, packet);
                        }

                        lock.lock();
                        // The video track's thread reads audioPackets and the other thread reads
                        // videoPackets, matching where the reader puts each track's packets.
                        if (trackIndex == getVideoTrackIndex()) {
                            while (audioPackets.size() == 0) {
                                if (isCanceled()) {
                                    break;
                                }

                                try {
                                    audioPacketAvailable.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The list is empty here only after a cancel; the lock is released
                            // before leaving the inner loop.
                            if (audioPackets.size() > 0) {
                                packet = audioPackets.get(0);
                                audioPackets.remove(0);
                            } else {
                                lock.unlock();
                                break;
                            }
                        } else {
                            while (videoPackets.size() == 0) {
                                if (isCanceled()) {
                                    break;
                                }

                                try {
                                    videoPacketAvailable.await();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (videoPackets.size() > 0) {
                                packet = videoPackets.get(0);
                                videoPackets.remove(0);
                            } else {
                                lock.unlock();
                                break;
                            }
                        }
                        // Taking a packet frees queue space, so the reader is woken.
                        packetConsumed.signalAll();
                        lock.unlock();

                        // A packet taken after a cancel is not sent; its native packet is
                        // destroyed here because no later pass will do it.
                        if (isCanceled()) {
                            if (packet.packetHandle != 0) {
                                MediaNativeDecoder.destroyPacket(decoderHandle, packet);
                            }
                            break;
                        }

                        // Once the zero-handle packet is sent, the thread drains the remaining
                        // frames, then stops and onTrackEnded reports this track as done.
                        if (packet.packetHandle == 0) {
                            MediaNativeDecoder.sendPacket(decoderHandle, packet.trackIndex, packet);
                            flushed = true;
                            needsFrameReceive = true;
                        } else {
                            needsFrameReceive = true;
                            MediaNativeDecoder.sendPacket(decoderHandle, packet.trackIndex, packet);
                        }
                    } else if (errorCode != 0) {
                        // Other errors drop the current packet and restart the inner loop, which
                        // fetches a new packet because needsFrameReceive is now false.
                        if (packet != null && packet.packetHandle != 0) {
                            MediaNativeDecoder.destroyPacket(decoderHandle, packet);
                        }
                        break;
                    }
                }
            }

            // Only a thread that drained after flushing reports completion; a cancelled one does
            // not.
            if (finished) {
                onTrackEnded(this.trackIndex);
            }
        }

        public void cancel() {

            if (trackIndex == FFmpegFrameDecoder.this.getVideoTrackIndex()) {
                mCanceled.set(true);
            } else {
                mCanceled.set(true);
            }

            // Wakes this thread wherever it may wait: on a full frame queue through packetLock,
            // and on an empty packet list through the condition of the list it reads.
            synchronized (packetLock) {
                packetLock.notifyAll();
            }

            lock.lock();
            if (trackIndex == FFmpegFrameDecoder.this.getVideoTrackIndex()) {
                audioPacketAvailable.signalAll();
            } else {
                videoPacketAvailable.signalAll();
            }
            lock.unlock();
        }

        public boolean isCanceled() {
            return mCanceled.get();
        }
    }

    /**
     * Full at 3 or more queued frames for the given track; a track with no queue yet is never
     * full.
     */
    private boolean isTrackBufferFull(int trackIndex) {
        int videoTrackIndex = getVideoTrackIndex();
        List<FrameInfo> videoQueue = frameQueues.get(trackIndex);
        if (videoQueue != null) {
            return videoQueue.size() >= 3 ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Full only when both queues exceed 25 packets. A queue whose track is absent or not selected
     * never gets packets, so it counts as full while the other queue is fed.
     */
    private boolean isPacketQueueFull() {
        lock.lock();
        boolean audioFed = isSelected(getAudioTrackIndex()), videoFed = isSelected(getVideoTrackIndex());
        boolean value = (audioFed || videoFed) && (videoPackets.size() > 25 || !audioFed)
                && (audioPackets.size() > 25 || !videoFed);
        lock.unlock();

        return value;
    }

    /**
     * Scans selectedTracks; -1 never matches, so an absent track is never selected.
     */
    private boolean isSelected(int trackIndex) {
        for (int selected : selectedTracks) {
            if (trackIndex != -1 && selected == trackIndex) {
                return true;
            }
        }
        return false;
    }

    private int getAudioTrackIndex() {
        if (audioTrack == null) {
            return -1;
        }

        return audioTrack.trackIndex;
    }

    private int getVideoTrackIndex() {
        if (videoTrack == null) {
            return -1;
        }

        return videoTrack.trackIndex;
    }

    /**
     * Marks the track done and sets decodeFinished once every present track is done: with both
     * tracks both flags are needed, with one track its flag alone decides. Waiters on packetLock
     * are notified so they see the change.
     */
    private void onTrackEnded(int trackIndex) {
        synchronized (packetLock) {
            if (trackIndex == getVideoTrackIndex()) {
                videoDone = true;
            } else {
                audioDone = true;
            }

            if (audioTrack == null || videoTrack == null) {
                if (audioTrack != null) {
                    decodeFinished = audioDone;
                } else {
                    decodeFinished = videoDone;
                }
            } else {
                decodeFinished = videoDone && audioDone;
            }

            packetLock.notifyAll();
        }
    }

    public FFmpegFrameDecoder(String filePath, int width, int height) {
        super(filePath, width, height);
    }

    /**
     * Clears the threads and packet queues and creates a fresh buffer pool before picking tracks.
     */
    @Override
    public synchronized void init() {
        super.init();
        readThread = null;
        videoThread = audioThread = null;
        audioPackets.clear();
        videoPackets.clear();
        byteArrayPool = new ByteArrayPool(8);

        int[] trackIndices = getTrackIndices();

        // Tracks are taken in order until both kinds are set, and a later track of a kind already
        // found replaces the earlier one: for video0, video1, audio2, videoTrack becomes video0,
        // then video1, then audioTrack is audio2 and the loop stops.
        for (int i = 0; i < trackIndices.length; i++) {
            if (videoTrack == null || audioTrack == null) {
                TrackInfo track = getTrackInfo(trackIndices[i]);
                if (track.isVideoType) {
                    videoTrack = track;
                } else {
                    audioTrack = track;
                }
            } else {
                break;
            }
        }
    }

    /**
     * Stops any earlier run first. The flags are reset under packetLock, the lock that guards
     * them, and NoConcernedTrackException is thrown before any thread starts if no track is
     * selected. Both decode threads start even for an absent track, then the reader.
     */
    @Override
    public synchronized void start() {
        stop();

        final boolean hasTrack;
        synchronized (packetLock) {
            hasTrack = selectedTracks != null && selectedTracks.length > 0;
            decodeFinished = false;
            videoDone = audioDone = false;
            bufferState = null;
        }

        if (!hasTrack) {
            throw new NoConcernedTrackException(filePath);
        }

        videoThread = new TrackDecodeThread(getVideoTrackIndex());
        videoThread.start();

        audioThread = new TrackDecodeThread(getAudioTrackIndex());
        audioThread.start();

        readThread = new PacketReadThread();
        readThread.start();
    }

    /**
     * Cancels and joins the reader before the decode threads, so no packet is queued after they
     * stop. The field is cleared before the cancel, so a repeated stop() skips the reader. Queued
     * packets are left in place; seek() destroys them.
     */
    @Override
    public void stop() {
        synchronized (this) {
            PacketReadThread readThread = this.readThread;
            this.readThread = null;
            if (readThread != null) {
                readThread.cancel();
            }
            if (readThread != null) {
                try {
                    readThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (audioThread != null) {
                audioThread.cancel();
                try {
                    audioThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                audioThread = null;
            }

            if (videoThread != null) {
                videoThread.cancel();
                if (videoThread != null) {
                    try {
                        videoThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                videoThread = null;
            }

            return;
        }
    }

    @Override
    public synchronized void seek(long pos) throws FFmpegFrameLoadException {
        PacketReadThread readThread = this.readThread;
        // Read before stop() clears the field, so reading resumes after the seek only if the
        // reader was running.
        boolean hasThread = (readThread != null && !readThread.isCanceled());

        stop();

        synchronized (packetLock) {
            frameQueues.clear();
            bufferedBytes = 0;
        }

        // Native packets still queued are destroyed; zero-handle end-of-stream markers have none.
        lock.lock();
        for (PacketInfo packet : audioPackets) {
            if (packet.packetHandle != 0) {
                MediaNativeDecoder.destroyPacket(decoderHandle, packet);
            }
        }
        for (PacketInfo packet : videoPackets) {
            if (packet.packetHandle != 0) {
                MediaNativeDecoder.destroyPacket(decoderHandle, packet);
            }
        }
        audioPackets.clear();
        videoPackets.clear();
        lock.unlock();

        long value = MediaNativeDecoder.seek(decoderHandle, pos);
        // A failed native seek throws and leaves all threads stopped.
        if (value != 0) {
            throw new FFmpegFrameLoadException(value, "failed to seek to pos:" + pos);
        }

        if (hasThread) {
            start();
        }
    }

    /**
     * Fills a new PacketInfo from the native decoder and reads the logic error code from the
     * returned value; any code other than 0 or 1 throws FFmpegFrameLoadException with that code
     * and FFmpeg's message.
     */
    private PacketInfo readPacket() throws FFmpegFrameLoadException {
        PacketInfo packet = new PacketInfo();

        long handle = MediaNativeDecoder.getNextPacket(decoderHandle, packet);

        int errorCode = MediaNativeDecoder.getLogicError(handle);
        // 1: no more packets, a zero handle marks the end of the stream
        if (errorCode == 1) {
            packet.packetHandle = 0;
        } else if (errorCode != 0) {
            throw new FFmpegFrameLoadException(errorCode,
                    MediaNativeDecoder.getFFmpegError(handle),
                    "failed to get next frame!");
        }

        return packet;
    }
}
