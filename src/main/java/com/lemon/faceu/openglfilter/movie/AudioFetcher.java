/*
 * Captures 16-bit PCM from the microphone on a record thread, stamps each read with a time, and
 * hands the chunks to listeners on a separate handler thread. Chunks read before requestStop2 are
 * held in pendingChunks and flushed in order with the first chunk after it. start must run before
 * release. release clears the recording flag, wakes any waiting read and joins the record thread.
 * That thread then stops the recorder, destroys recorder listeners and quits the encode thread.
 * Each chunk is built with bufferPool and recycled to it once every listener has written it.
 */
package com.lemon.faceu.openglfilter.movie;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.sdk.utils.ObjectPool;
import com.lm.camerabase.utils.CameraOrientationUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioFetcher extends AudioSourceBase {
    private CopyOnWriteArrayList<AudioDataListener> listeners;

    private AudioRecord audioRecord;

    private final int sampleRate;
    private final int channelConfig;
    private final int minBufferSize;

    private HandlerThread encodeThread;
    private volatile FetchHandler handler;
    private Thread recordThread;
    private final Object lock = new Object();

    private int frameBytes;
    private int chunkBytes;
    private byte[] readBuffer;

    private volatile boolean recording = false;

    public AudioFetcher(int sampleRate, int channelConfig) throws IOException {
        super();

        // frameBytes below assumes two channels of 16-bit samples, so 8 kHz and the mono setting
        // are refused before any recorder is made.
        if (sampleRate == 8000 || channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO) {
            //8K单声道特殊处理
            throw new RuntimeException("can't support this configuration");
        }

        this.sampleRate = sampleRate;
        this.channelConfig = channelConfig;

        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        if (minBufferSize == AudioRecord.ERROR_BAD_VALUE || minBufferSize == AudioRecord.ERROR) {
            throw new IOException("get min buffer size failed, error: " + minBufferSize);
        }

        createAudioRecord();

        // Bytes per millisecond of stereo 16-bit audio, using integer division: at 44100 Hz this
        // is 44 * 2 * 2 = 176.
        frameBytes = sampleRate / 1000 * 2 /* bytes */ * 2 /*channel */;
        // Rounds minBufferSize up to a whole number of milliseconds: with 3584 and 176, 3584 / 176
        // = 20 remainder 64, so chunkBytes = 21 * 176 = 3696.
        chunkBytes = (minBufferSize / frameBytes + (minBufferSize % frameBytes > 0 ? 1 : 0)) * frameBytes;

        readBuffer = new byte[chunkBytes];

        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Asks for ten times the minimum buffer. A constructor exception leaves audioRecord null.
     * State 0 is AudioRecord's uninitialized state, so that recorder is released and nulled.
     * Either way readAudioChunk sees null and tries again.
     */
    private void createAudioRecord() {
        try {
            // 默认使用麦克风
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    sampleRate,
                    channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 10);
        } catch (Exception e) {
            Logger2.i("AudioFetcher", "create audio record exception.");
            e.printStackTrace();
        }

        if (audioRecord != null && audioRecord.getState() == 0) {
            Logger2.i("AudioFetcher", "audio record state error");
            audioRecord.release();
            audioRecord = null;
        }
    }

    @Override
    public void addListener(AudioDataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void requestStop2() {
        stopRequested = true;
    }

    @Override
    public void removeListener(AudioDataListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void start() {
        Logger2.i("AudioFetcher", "startRecoding");
        recording = true;
        startRecording();
        encodeThread = new HandlerThread("t_codec_input");
        encodeThread.start();
        handler = new FetchHandler(this, encodeThread.getLooper());
        recordThread = new RecordThread("t_audio_record");
        recordThread.start();
    }

    private void startRecording() {
        if (audioRecord != null) {
            audioRecord.startRecording();
        }
    }

    @Override
    public void release() {
        recording = false;
        if (recordThread != null) {
            synchronized (lock) {
                lock.notifyAll();
            }
            try {
                Logger2.i("AudioFetcher", "release begin");
                long start = SystemClock.uptimeMillis();
                recordThread.join();
                Logger2.i("AudioFetcher", "release end : " +
                        (SystemClock.uptimeMillis() - start));
            } catch (InterruptedException e) {
                Logger2.e("AudioFetcher", "interrupt on join");
            }
        }

        pendingChunks.clear();
    }

    /**
     * Only listeners that are BaseAudioRecorder get destroy; others are left as they are.
     */
    private void destroyListeners() {
        for (AudioDataListener audioListener : listeners) {
            if (audioListener instanceof BaseAudioRecorder) {
                BaseAudioRecorder baseAudioRecorder = (BaseAudioRecorder) audioListener;
                baseAudioRecorder.destroy();
            }
        }
    }

    /**
     * Queued encode messages are removed before MSG_QUIT is posted, so chunks not yet written are
     * dropped. join returns once quitEncodeLooper ends the looper.
     */
    private void waitEncodeStopped() {
        if (handler != null) {
            handler.removeMessages(FetchHandler.MSG_ENCODE);
            handler.sendEmptyMessage(FetchHandler.MSG_QUIT);
        }

        if (encodeThread != null) {
            try {
                Logger2.i("AudioFetcher", "waitEncodeStopped begin");
                long start = SystemClock.uptimeMillis();
                encodeThread.join();
                Logger2.i("AudioFetcher", "waitEncodeStopped end : " +
                        (SystemClock.uptimeMillis() - start));
            } catch (InterruptedException e) {
                Logger2.e("AudioFetcher", "interrupt on join");
            }
        }
    }

    /**
     * Holds the fetcher weakly; if it has been collected, every message is ignored.
     */
    private static class FetchHandler extends Handler {
        private final static int MSG_ENCODE = 1;
        private final static int MSG_QUIT = 2;

        private WeakReference<AudioFetcher> fetcherRef;

        FetchHandler(AudioFetcher audio, Looper looper) {
            super(looper);
            fetcherRef = new WeakReference<>(audio);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioFetcher audio = fetcherRef.get();
            if (audio == null) {
                return;
            }

            switch (msg.what) {
                case MSG_ENCODE:
                    audio.writeChunk((AudioChunk) msg.obj);
                    break;

                case MSG_QUIT:
                    audio.quitEncodeLooper();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * pts is in microseconds from either clock: an uptime of 1500 ms gives 1,500,000. Until
     * stopRequested is set, chunks only collect in pendingChunks. After that, the backlog is sent
     * first so listeners receive the chunks in capture order.
     */
    private void enqueueChunk(byte[] src, int size) {
        final long pts;
        if (CameraOrientationUtils.useNanoTime) {
            pts = System.nanoTime() / 1000;
        } else {
            pts = SystemClock.uptimeMillis() * 1000;
        }

        AudioChunk chunk = new AudioChunk(src, size, pts, bufferPool);

        // requestStop2 之前的数据先缓存，之后一并发送
        if (!stopRequested) {
            pendingChunks.add(chunk);
        } else {
            if (pendingChunks.size() > 0) {
                for (AudioChunk pending : pendingChunks) {
                    sendChunk(pending);
                }
                pendingChunks.clear();
            }
            sendChunk(chunk);
        }
    }

    private void sendChunk(AudioChunk chunk) {
        // handler is read once into a local because quitEncodeLooper can null it meanwhile. When
        // it is null the chunk is neither sent nor recycled.
        FetchHandler curHandler = handler;
        Message msg = new Message();
        msg.what = FetchHandler.MSG_ENCODE;
        msg.obj = chunk;
        if (curHandler != null) {
            curHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the encode thread. Each listener's exception is logged so the other listeners still
     * get the chunk. The buffer is recycled only after all of them have written it.
     */
    private void writeChunk(AudioChunk audioChunk) {
        for (AudioDataListener audioListener : listeners) {
            try {
                audioListener.writeData(audioChunk.data, audioChunk.size, audioChunk.presentationTimeUs, frameBytes);
            }catch (Exception e){
                Logger2.e("AudioFetcher", "audioPipe.writeData exception, " + e);
            }
        }
        audioChunk.recycle(bufferPool);
    }

    /**
     * Runs on the encode thread from MSG_QUIT. Quitting the looper lets waitEncodeStopped's join
     * return, and nulling handler makes later sendChunk calls skip.
     */
    private void quitEncodeLooper() {
        if (encodeThread != null) {
            encodeThread.getLooper().quit();
        }
        handler = null;
    }

    class RecordThread extends Thread {
        RecordThread(String name) {
            setName(name);
        }

        @Override
        public void run() {
            Logger2.i("AudioFetcher", "record thread enter ");

            int totalRead = 0;

            // Counts bytes actually read. Error reads and reads without a recorder add 0.
            while (recording) {
                totalRead += readAudioChunk();
            }

            /**
             * 如果一直没有读到数据，仍然需要通知下游stream结束
             */
            if (totalRead == 0) {
                // The full buffer is queued even though nothing was read. Like any chunk, it is
                // only forwarded if stopRequested is set; otherwise it stays pending.
                enqueueChunk(readBuffer, readBuffer.length);
            }

            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
            }

            // Listeners are destroyed before the encode thread is stopped, so writes still queued
            // can run while they are being destroyed.
            destroyListeners();

            waitEncodeStopped();

            Logger2.i("AudioFetcher", "record thread exit");
        }

        /**
         * Returns the number of bytes read, or 0. When the recorder is null, it is rebuilt and
         * restarted on every pass.
         */
        private int readAudioChunk() {
            int result = 0;
            if (audioRecord == null) {
                createAudioRecord();
                startRecording();
            }
            if (audioRecord != null) {
                result = audioRecord.read(readBuffer, 0, readBuffer.length);
                if (result > 0) {
                    enqueueChunk(readBuffer, result);
                } else if (result < 0) {
                    // A read error yields no data; wait about one buffer before trying again.
                    result = 0;
                    synchronized (lock) {
                        try {
                            // Waits one buffer's length in milliseconds: 3696 / 176 = 21 ms.
                            // release's notifyAll ends the wait early.
                            lock.wait(readBuffer.length / frameBytes);
                        } catch (InterruptedException ignored) {
                        }
                    }
                }
            } else {
                // With no recorder, the whole read buffer is queued as a chunk and the thread
                // waits one buffer's length. This paces these chunks like real reads while
                // returning 0.
                enqueueChunk(readBuffer, readBuffer.length);
                synchronized (lock) {
                    try {
                        int timeToWait = readBuffer.length / frameBytes; // ms
                        lock.wait(timeToWait);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            return result;
        }
    }

    /**
     * Written by requestStop2 on the caller's thread and read by the record thread, hence
     * volatile.
     */
    private volatile boolean stopRequested = false;
    private CopyOnWriteArrayList<AudioChunk> pendingChunks = new CopyOnWriteArrayList<>();

    /**
     * newInstance reads chunkBytes only when called, after the constructor has set it, so new
     * buffers match readBuffer's size.
     */
    private ObjectPool<byte[]> bufferPool = new ObjectPool<byte[]>(5) {
        @Override
        protected byte[] newInstance() {
            return new byte[chunkBytes];
        }
    };
}
