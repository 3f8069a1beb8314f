package com.lemon.faceu.common.ffmpeg;

import android.util.SparseArray;

import com.lemon.faceu.common.util.RxTask;
import com.lemon.faceu.common.utlis.ByteArrayPool;
import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.faceu.sdk.media.FrameReader;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;
import com.lemon.media.decoder.MediaNativeDecoder;
import com.lm.components.utils.DeviceUtils;

import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

/**
 * Opens a media file through the native (ffmpeg) decoder and reads its metadata: the original
 * video size, the rotation, the duration and the tracks. The two limits given to the constructor
 * bound the decoding buffers of subclasses that decode frames.
 * <p>
 * As a FrameReader it holds the decoded frames per track in frameQueues (guarded by packetLock):
 * a subclass's start() fills them, readers peek at the head frame and remove it. decodeFinished
 * and bufferState (the error that ended decoding) are set by the subclass under packetLock.
 */
public class FFmpegBaseDecoder implements FrameReader {
    protected final String filePath;
    protected long decoderHandle;
    protected final int packetLimit;
    protected final int bufferLimit;

    private int outWidth = -1;
    private int outHeight = -1;

    protected final Object packetLock = new Object();
    protected final SparseArray<List<FrameInfo>> frameQueues = new SparseArray<>();
    protected int[] selectedTracks;
    protected long bufferedBytes;
    protected boolean decodeFinished;
    protected FrameLoadException bufferState;
    protected ByteArrayPool byteArrayPool;

    public FFmpegBaseDecoder(String filePath, int packetLimit, int bufferLimit) {
        this.filePath = filePath;
        this.packetLimit = packetLimit;
        this.bufferLimit = bufferLimit;
    }

    /**
     * Opens the file. A file the decoder cannot open throws FFmpegFrameLoadException.
     */
    @Override
    public synchronized void init() {
        long handle = MediaNativeDecoder.createHandle(filePath, DeviceUtils.getCpuCoreCount() / 2);
        if (MediaNativeDecoder.getLogicError(handle) != 0) {
            throw new FFmpegFrameLoadException(handle, "cannot open " + filePath);
        }
        decoderHandle = handle;
        if (outWidth > 0 && outHeight > 0) {
            MediaNativeDecoder.setOutputSize(decoderHandle, outWidth, outHeight);
        }
    }

    /**
     * Size of the decoded video frames; applied when the file is opened.
     */
    public void setSize(int width, int height) {
        outWidth = width;
        outHeight = height;
        if (decoderHandle != 0) {
            MediaNativeDecoder.setOutputSize(decoderHandle, width, height);
        }
    }

    public int getWidth() {
        return MediaNativeDecoder.getOriginalWidth(decoderHandle);
    }

    public int getHeight() {
        return MediaNativeDecoder.getOriginalHeight(decoderHandle);
    }

    public int getRotation() {
        return MediaNativeDecoder.getRotation(decoderHandle);
    }

    /**
     * In microseconds.
     */
    public long getDuration() {
        return MediaNativeDecoder.getDuration(decoderHandle);
    }

    /**
     * The native result holds the track count first, then the indexes (as VideoFrameReader reads
     * them).
     */
    public int[] getTrackIndices() {
        int[] trackIndexes = new int[11];
        long code = MediaNativeDecoder.getTracks(decoderHandle, trackIndexes, 11);
        if (code != 0) {
            throw new FFmpegFrameLoadException(code, "failed to get track indexs");
        }
        int trackCount = trackIndexes[0];
        if (trackCount > 10) {
            trackIndexes = new int[trackCount + 1];
            code = MediaNativeDecoder.getTracks(decoderHandle, trackIndexes, trackCount + 1);
            if (code != 0) {
                throw new FFmpegFrameLoadException(code, "failed to get track indexs");
            }
            trackCount = trackIndexes[0];
        }
        if (trackCount == 0) {
            throw new FFmpegFrameLoadException(3, "no tracks!!");
        }
        return Arrays.copyOfRange(trackIndexes, 1, trackCount + 1);
    }

    @Override
    public int[] getFrameIds() {
        return getTrackIndices();
    }

    @Override
    public TrackInfo getTrackInfo(int trackIndex) {
        TrackInfo trackInfo = new TrackInfo();
        long code = MediaNativeDecoder.getTrackInfo(decoderHandle, trackIndex, trackInfo);
        if (code != 0) {
            throw new FFmpegFrameLoadException(code, "failed to get track info for index:" + trackIndex);
        }
        return trackInfo;
    }

    /**
     * Only the tracks chosen here are decoded.
     */
    @Override
    public void readFrames(int[] trackIndexes, int offset, int count) {
        synchronized (packetLock) {
            selectedTracks = Arrays.copyOfRange(trackIndexes, offset, offset + count);
        }
    }

    /**
     * Starts decoding the selected tracks; this base class only reads metadata and decodes
     * nothing.
     */
    public void start() {
    }

    public void stop() {
    }

    @Override
    public void open() {
        start();
    }

    @Override
    public void close() {
        stop();
    }

    /**
     * Drops the queued frames and moves the native reader to pos (microseconds).
     */
    @Override
    public synchronized void seek(long pos) throws FFmpegFrameLoadException {
        synchronized (packetLock) {
            frameQueues.clear();
            bufferedBytes = 0;
        }
        long value = MediaNativeDecoder.seek(decoderHandle, pos);
        if (value != 0) {
            throw new FFmpegFrameLoadException(value, "failed to seek to pos:" + pos);
        }
    }

    /**
     * Peeks at the head frame of the track without removing it; null when none is queued.
     */
    @Override
    public FrameInfo getFrameInfo(int trackIndex) {
        synchronized (packetLock) {
            List<FrameInfo> queue = frameQueues.get(trackIndex);
            return queue != null && queue.size() > 0 ? queue.get(0) : null;
        }
    }

    /**
     * Pops the head frame of the track, returns its buffer to the pool and wakes a decode thread
     * waiting for room.
     */
    @Override
    public void remove(int trackIndex) {
        synchronized (packetLock) {
            List<FrameInfo> queue = frameQueues.get(trackIndex);
            if (queue != null && queue.size() > 0) {
                FrameInfo info = queue.remove(0);
                bufferedBytes -= info.len;
                if (byteArrayPool != null) {
                    byteArrayPool.release(info.data);
                }
                packetLock.notifyAll();
            }
        }
    }

    @Override
    public boolean isReady() {
        synchronized (packetLock) {
            return hasFrames();
        }
    }

    /**
     * Every listed track must have a queued frame; with none listed, any queued frame counts.
     * Callers hold packetLock.
     */
    private boolean hasFrames(int... trackIndexes) {
        if (trackIndexes != null && trackIndexes.length > 0) {
            for (int trackIndex : trackIndexes) {
                List<FrameInfo> queue = frameQueues.get(trackIndex);
                if (queue == null || queue.size() == 0) {
                    return false;
                }
            }
            return true;
        }
        for (int i = 0; i < frameQueues.size(); i++) {
            if (frameQueues.valueAt(i).size() > 0) {
                return true;
            }
        }
        return false;
    }

    private int queuedFrames() {
        int count = 0;
        for (int i = 0; i < frameQueues.size(); i++) {
            count += frameQueues.valueAt(i).size();
        }
        return count;
    }

    /**
     * Emits the queued frame count once the tracks have frames, completes when decoding finished
     * with nothing left, and fails with the decoding error. Disposing ends the wait.
     */
    @Override
    public Observable<Integer> prefetch(final int... trackIndexes) {
        final boolean[] cancelled = new boolean[]{false};
        RxTask<Integer> task = new RxTask<Integer>() {
            @Override
            public void doInBackground() {
                boolean hasData;
                boolean finished;
                FrameLoadException error;
                int count;
                synchronized (packetLock) {
                    hasData = hasFrames(trackIndexes);
                    finished = decodeFinished;
                    error = bufferState;
                    while (!cancelled[0] && !hasData && !finished && error == null) {
                        try {
                            packetLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        hasData = hasFrames(trackIndexes);
                        finished = decodeFinished;
                        error = bufferState;
                    }
                    count = queuedFrames();
                }
                if (!cancelled[0]) {
                    if (hasData) {
                        emit(count);
                    } else if (error != null) {
                        onError(error);
                    } else {
                        onComplete();
                    }
                }
            }
        };
        return RxTask.toObservable(task).subscribeOn(Schedulers.computation())
                .doOnDispose(new Action() {
                    @Override
                    public void run() {
                        cancelled[0] = true;
                        synchronized (packetLock) {
                            packetLock.notifyAll();
                        }
                    }
                });
    }

    /**
     * Records the error that ended decoding and wakes the waiting readers.
     */
    protected void onLoadError(FrameLoadException error) {
        synchronized (packetLock) {
            bufferState = error;
            packetLock.notifyAll();
        }
    }

    @Override
    public void uninit() {
        stop();
        synchronized (packetLock) {
            frameQueues.clear();
            bufferedBytes = 0;
        }
        decoderHandle = 0;
    }
}
