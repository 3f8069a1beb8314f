/*
 * Frame reader that decodes a file with MediaExtractor and MediaCodec on background threads and
 * buffers results per track. init opens an extractor, takes the first video and first audio track
 * (video is required) and creates queues and pools; readFrames chooses tracks and open starts one
 * NativeFrameDecoder per chosen track. Their listeners append frames to the track's queue under
 * lock and notify it, waking prefetch. Consumers peek with getFrameInfo and drop with remove,
 * which refills the pools; close cancels decoders and empties everything, and seek restarts them
 * from a new start time.
 */
package com.lemon.faceu.common.media;

import android.annotation.TargetApi;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.lemon.faceu.common.util.RxTask;
import com.lemon.faceu.common.utlis.ByteArrayPool;
import com.lemon.faceu.sdk.media.FrameLoadException;
import com.lemon.faceu.sdk.media.FrameReader;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NativeFrameLoader是基于MediaExtractor+MediaCodec的帧加载器
 */

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NativeFrameLoader implements FrameReader {

    //   basic info
    private MediaExtractor extractor;
    // Where the decoders start reading; seek sets it.
    private long startTimeUs;
    private String mFilePath;
    private long mDuration;

    //   state
    private boolean mStarted;
    private int bufferedBytes; //缓存的字节数

    /**
     * Guards the queues, end and error state, mStarted and concernedTracks, and is the monitor
     * prefetch waits on; each change a waiter cares about is followed by notifyAll.
     */
    private Object lock = new Object();
    /**
     * Frames in decode order per track, head first; both lists exist only between init and uninit.
     */
    private List<FrameInfo> videoQueue;
    private List<FrameInfo> audioQueue;

    private boolean audioEos, videoEos;
    private FrameLoadException loadError;
    private boolean eof;

    //  properties
    private int[] concernedTracks;

    //  video info
    private int videoTrack = -1;
    private int videoWidth, videoHeight;
    private int videoRotation;
    private int videoFrameRate;

    //  audio info
    private int audioTrack = -1;
    private int audioSampleRate;
    private int audioChannels;

    //threads
    private NativeFrameDecoder videoDecoder, audioDecoder;

    //内存池
    private ByteArrayPool audioBytePool, videoBytePool;
    private FrameCache videoFramePool, audioFramePool;

    public NativeFrameLoader(String filePath) {
        mFilePath = filePath;
    }

    /**
     * Releases any previous extractor first, so init can be repeated. An IOException from opening
     * the file becomes ExtractorInitException, while errors from probeTracks pass through; pools
     * keep up to 30 audio and 10 video entries.
     */
    @Override
    public void init() throws FrameLoadException {
        uninit();

        if (Build.VERSION.SDK_INT < 21) {
            throw new UnsupportedSystemSdk(mFilePath, 21, Build.VERSION.SDK_INT);
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(mFilePath);
            probeTracks();

            videoQueue = new ArrayList<>();
            audioQueue = new ArrayList<>();
            audioBytePool = new ByteArrayPool(30);
            videoBytePool = new ByteArrayPool(10);
            videoFramePool = new FrameCache(10);
            audioFramePool = new FrameCache(30);
        } catch (IOException e) {
            Logger2.e("NativeFrameLoader", "failed to init extractor!", e);
            throw new ExtractorInitException(e, mFilePath, "failed to init extactor:" + e.getMessage());
        }
    }

    /**
     * Stops scanning once both a video and an audio track are found, so only the first of each
     * type is used.
     */
    private void probeTracks()
            throws NoMediaTrackException, NoVideoTrackException {
        int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++) {
            if (videoTrack != -1 && audioTrack != -1) {
                break;
            }
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (videoTrack == -1 && mime.startsWith("video/")) {
                videoTrack = i;
                videoWidth = MediaFormatUtils.getInt(format, MediaFormat.KEY_WIDTH, -1);
                videoHeight = MediaFormatUtils.getInt(format, MediaFormat.KEY_HEIGHT, -1);
                if(format.containsKey("crop-left")
                        && format.containsKey("crop-right")){   //处理有些视频cropWidth!=videoWidth
                    // Crop bounds are inclusive, so crop-left 0 and crop-right 1919 give a width
                    // of 1920.
                    videoWidth = format.getInteger("crop-right") + 1 - format.getInteger("crop-left");
                }
                if(format.containsKey("crop-top")
                        && format.containsKey("crop-bottom")){
                    videoHeight = format.getInteger("crop-bottom") + 1 - format.getInteger("crop-top");
                }

                String rotationText = null;
                MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                // Missing, null or non-numeric rotation metadata, or any retriever failure, leaves
                // the rotation at 0.
                try {
                    metadataRetriever.setDataSource(mFilePath);
                    rotationText = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                    videoRotation = Integer.valueOf(rotationText);
                } catch (Exception e){
                    videoRotation = 0;
                } finally {
                    try {
                        metadataRetriever.release();
                    } catch (Exception e) {
                        // Nothing is left to free.
                    }
                }


                // Duration and frame rate come from the video track, with -1 and 0 passed as
                // fallbacks.
                mDuration = MediaFormatUtils.getLong(format, MediaFormat.KEY_DURATION, -1L);
                videoFrameRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_FRAME_RATE, 0);
            } else if (audioTrack == -1 && mime.startsWith("audio/")) {
                audioTrack = i;
                audioChannels = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT, 0);
                audioSampleRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE, 0);
            }
        }

        // Checked after the scan: a file with no tracks and a file with audio but no video are
        // both rejected.
        if (trackCount == 0) {
            throw new NoMediaTrackException(mFilePath);
        }

        if (videoTrack == -1) {
            throw new NoVideoTrackException(mFilePath);
        }
    }

    /**
     * Releases the extractor and drops both queues; init must run again before other calls.
     */
    @Override
    public void uninit() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        audioQueue = null;
        videoQueue = null;
    }

    /**
     * Lists the video track, then the audio track if found, e.g. [0, 1] when video is track 0 and
     * audio track 1, or only the video index for a silent file.
     */
    @Override
    public int[] getFrameIds() {
        List<Integer> l = new ArrayList<>();
        if (videoTrack != -1) {
            l.add(videoTrack);
        }
        if (audioTrack != -1) {
            l.add(audioTrack);
        }

        int[] ids = new int[l.size()];
        for (int i = 0; i < l.size(); ++i) {
            ids[i] = l.get(i);
        }
        return ids;
    }

    /**
     * Reads the format through the loader's extractor, so init must have run. Audio assumes 2
     * bytes per sample: stereo at 44100 Hz gives 2 * 2 * 44100 = 176400 bytes per second; other
     * tracks get only their index.
     */
    @Override
    public TrackInfo getTrackInfo(int trackIndex) {
        TrackInfo trackInfo = null;
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        if (format != null) {
            trackInfo = new TrackInfo();
            trackInfo.trackIndex = trackIndex;
            if (trackIndex == videoTrack) {
                trackInfo.isVideoType = true;
                trackInfo.videoWidth = videoWidth;
                trackInfo.videoHeight = videoHeight;
                trackInfo.videoRotaion = videoRotation;
                trackInfo.videoFrameRate = videoFrameRate;
            } else if (trackIndex == audioTrack) {
                trackInfo.isVideoType = false;
                trackInfo.audioChannels = audioChannels;
                trackInfo.audioSamplesPerS = audioSampleRate;
                trackInfo.audioBytesPerSample = 2;
                trackInfo.audioBytesPerS = audioChannels * 2 * audioSampleRate;
            }
        }

        return trackInfo;
    }

    /**
     * Stores trackIds[offset, offset + cnt) as the tracks to decode; it is read only when open
     * starts decoders, so a change takes effect on the next open.
     */
    @Override
    public void readFrames(int[] trackIds, int offset, int cnt) {
        synchronized (lock) {
            concernedTracks = Arrays.copyOfRange(trackIds, offset, offset + cnt);
        }

    }

    /**
     * Running decoders are closed and restarted so new ones begin at timeUs; when not started,
     * only the start time and extractor position change and the next open uses them.
     */
    @Override
    public synchronized void seek(long timeUs) throws FrameLoadException {
        boolean started;
        synchronized (lock) {
            started = mStarted;
            videoQueue.clear();
            audioQueue.clear();
        }
        if (started) {
            close();
        }
        startTimeUs = timeUs;
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        if (started) {
            open();
        }
    }

    /**
     * True when the given track's queue holds a frame; an index that is neither track gives false.
     */
    public boolean hasData(int trackIndex) {
        synchronized (lock) {
            return trackIndex == videoTrack && videoQueue != null && videoQueue.size() > 0
                    || trackIndex == audioTrack && audioQueue != null && audioQueue.size() > 0;
        }
    }

    /**
     * lock is reentrant, so this can be called while already holding it, as prefetch does.
     */
    private int totalQueued() {
        int c = 0;
        synchronized (lock) {
            if (videoQueue != null) {
                c += videoQueue.size();
            }
            if (audioQueue != null) {
                c += audioQueue.size();
            }
        }
        return c;
    }

    /**
     * Every listed track must have a queued frame; with no list any queued frame counts. For [0,
     * 1] with only video frames queued the result is false.
     */
    private boolean hasDataForTracks(int... trackIds) {
        boolean hasData = false;
        if (trackIds != null && trackIds.length > 0) {
            for (int trackId : trackIds) {
                hasData = hasData(trackId);
                if (!hasData) {
                    return hasData;
                }
            }
        } else {
            if (totalQueued() > 0) {
                hasData = true;
            }
        }
        return hasData;
    }

    /**
     * Returns an Observable that waits on the computation scheduler until the tracks have data,
     * the stream ends or a decoder fails, then emits the total queued count, completes or errors,
     * in that priority. Disposing sets the flag and wakes the waiter, which returns without
     * signalling.
     */
    @Override
    public Observable<Integer> prefetch(final int... trackIds) {
        // One-element array so the task and the dispose action can share a mutable flag from a
        // final local.
        final boolean[] cancelled = new boolean[]{false};

        RxTask<Integer> task = new RxTask<Integer>() {
            @Override
            public void doInBackground() {
                boolean e = false;
                FrameLoadException err = null;
                boolean hasData = false;
                // 等待有数据、结束或出错
                synchronized (lock) {
                    e = eof;
                    err = loadError;
                    hasData = hasDataForTracks(trackIds);
                    // Re-checked after every wakeup because notifyAll also fires for other tracks,
                    // removals and close; an interrupt is printed and waiting continues.
                    while (!cancelled[0] && !hasData && !e && err == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        e = eof;
                        err = loadError;
                        hasData = hasDataForTracks(trackIds);
                    }
                }

                if (!cancelled[0]) {
                    if (hasData) {
                        emit(totalQueued());
                    } else if (e) {
                        onComplete();
                    } else if (err != null) {
                        onError(err);
                    }
                }
            }
        };

        return RxTask.toObservable(task).subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .doOnDispose(new io.reactivex.functions.Action() {
                    @Override
                    public void run() {
                        cancelled[0] = true;
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });
    }

    @Override
    public boolean isReady() {
        return hasData(videoTrack) || hasData(audioTrack);
    }

    /**
     * Peeks at the head frame without removing it, or returns null for an empty queue or unknown
     * track. The frame is valid only until remove recycles it and its data array.
     */
    @Override
    public FrameInfo getFrameInfo(int trackIndex) {
        if (trackIndex == videoTrack) {
            synchronized (lock){
                if(videoQueue.size()>0)
                    return videoQueue.get(0);
            }
        } else if (trackIndex == audioTrack) {
            synchronized (lock){
                if (audioQueue.size()>0)
                    return audioQueue.get(0);
            }
        }
        return null;
    }

    /**
     * Drops the track's head frame, wakes waiters, and returns its data array and FrameInfo to
     * that track's pools; an empty queue or unknown track does nothing.
     */
    @Override
    public void remove(int trackIndex) {
        List<FrameInfo> queue;
        if (trackIndex == videoTrack) {
            queue = videoQueue;
        } else if (trackIndex == audioTrack) {
            queue = audioQueue;
        } else {
            queue = null;
        }
        synchronized (lock) {
            if(queue != null && queue.size()>0){
                FrameInfo info = queue.remove(0);
                bufferedBytes -= info.len;
                lock.notifyAll();
                if (info.trackIndex == videoTrack) {
                    videoBytePool.release(info.data);
                } else {
                    audioBytePool.release(info.data);
                }
                if (info.trackIndex == videoTrack) {
                    videoFramePool.recycle(info);
                } else {
                    audioFramePool.recycle(info);
                }
            }
        }

    }

    /**
     * close runs first, so a repeated open restarts decoders and discards buffered frames;
     * mStarted is set before the threads start so seek knows to restart them.
     */
    @Override
    public synchronized void open() throws FrameLoadException {
        close();

        //  start decoder threads
        synchronized (lock) {
            mStarted = true;
        }
        startDecoders();
    }

    /**
     * Requires init, since it clears the queues and pools init creates. Cancelling only flags the
     * decoder threads; they exit at their next check and release their codecs themselves.
     */
    @Override
    public void close() {
        synchronized (lock) {
            mStarted = false;
            lock.notifyAll();
        }

        synchronized (this) {
            stopDecoders();
        }

        synchronized (lock) {
            bufferedBytes = 0;
            eof = false;
            loadError = null;
            audioQueue.clear();
            videoQueue.clear();
            audioEos = false;
            videoEos = false;
        }
        audioBytePool.clear();
        videoBytePool.clear();
        videoFramePool.clear();
        audioFramePool.clear();
    }

    /**
     * Throws NoConcernedTrackException when no tracks were chosen or none is the video or audio
     * track; other indexes are ignored. Unchosen decoders stay null so the end check treats them
     * as finished, and other failures are wrapped in FrameLoadException.
     */
    private void startDecoders() throws FrameLoadException {
        int[] concernedTracks;
        try {
            synchronized (lock) {
                concernedTracks = this.concernedTracks;
            }
            if(concernedTracks == null || concernedTracks.length<=0){
                throw new NoConcernedTrackException(mFilePath);
            }

            boolean videoConcerned=false, audioConcerned=false;
            for(int track : concernedTracks){
                if(track!=-1 && track==videoTrack){
                    videoConcerned = true;
                }else if(track!=-1 && track==audioTrack){
                    audioConcerned = true;
                }
            }
            if(!audioConcerned && !videoConcerned){
                throw new NoConcernedTrackException(mFilePath);
            }

            //初始化解码器
            videoDecoder = null;
            audioDecoder= null;

            if (videoConcerned) {
                videoDecoder = new NativeFrameDecoder(mFilePath, videoTrack, startTimeUs,
                        videoFramePool, videoBytePool, videoListener);
            }
            if (audioConcerned) {
                audioDecoder = new NativeFrameDecoder(mFilePath, audioTrack, startTimeUs,
                        audioFramePool, audioBytePool, audioListener);
            }

            if(videoDecoder != null)
                videoDecoder.start();
            if(audioDecoder != null)
                audioDecoder.start();


        }catch (FrameLoadException e){
            throw e;
        }catch (Exception e){
            throw new FrameLoadException(mFilePath, e);
        }
    }

    /**
     * Only cancels and forgets the threads, without waiting for them to exit.
     */
    private void stopDecoders(){
        if(audioDecoder != null){
            audioDecoder.cancel();
            audioDecoder = null;
        }

        if(videoDecoder != null){
            videoDecoder.cancel();
            videoDecoder = null;
        }
    }



    /*异步监听*/
    FrameDecodeListener videoListener = new FrameDecodeListener() {
        // Runs on the video decoder thread; each frame is queued and waiters woken.
        @Override
        public void onFrameDecoded(FrameInfo frame) {
            synchronized (lock){
                videoQueue.add(frame);
                lock.notifyAll();
            }
        }

        @Override
        public void onDecodeFinished() {
            synchronized (lock){
                videoEos = true;
                // eof needs every started decoder to have ended; a track with no decoder counts as
                // done, so with only video chosen, video's end alone sets eof.
                eof = (videoEos || videoDecoder == null) && (audioEos || audioDecoder == null);
                lock.notifyAll();
            }
        }

        @Override
        public void onError(Exception e) {
           synchronized (lock){
               // Kept for prefetch, which reports it only when nothing is queued and the stream
               // has not ended.
               loadError = new FrameLoadException(mFilePath, e);
               lock.notifyAll();
           }
        }

        @Override
        public void onFormatChanged(MediaFormat outputFormat) {
           Logger2.e("NativeFrameLoader", "video output format changed: " + outputFormat.toString());
        }


    };

    /**
     * Same as the video listener, but also adds each frame's length to bufferedBytes.
     */
    FrameDecodeListener audioListener = new FrameDecodeListener() {
        private void addFrame(FrameInfo frame){
            synchronized (lock){
                audioQueue.add(frame);
                bufferedBytes += frame.len;
                lock.notifyAll();
            }
        }
        @Override
        public void onFrameDecoded(FrameInfo frame) {
            addFrame(frame);
        }

        @Override
        public void onDecodeFinished() {
            synchronized (lock){
                audioEos = true;
                eof = (videoEos || videoDecoder == null) && (audioEos || audioDecoder == null);
                lock.notifyAll();
            }
        }

        @Override
        public void onFormatChanged(MediaFormat outputFormat) {
            Logger2.e("NativeFrameLoader", "audio output format changed: " + outputFormat);
        }
        @Override
        public void onError(Exception e) {
            synchronized (lock){
                loadError = new FrameLoadException(mFilePath, e);
                lock.notifyAll();
            }
        }
    };

}
