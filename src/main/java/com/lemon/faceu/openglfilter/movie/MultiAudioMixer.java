/*
 * Mixes the audio of several files into one stream of 16-bit stereo PCM at 44100 Hz, delivered to
 * an AudioDataListener in 20 ms blocks. Each readable file gets an AudioFilePlayer whose extractor
 * feeds a MixInput. The MixInput copies samples into its own MixBuffer and blocks on bufferLock
 * while that buffer is full. Whenever every buffer is full, tryWriteData sums the buffers sample
 * by sample with clipping, emits the block, advances the timestamp and empties the buffers to wake
 * the inputs. Mixing ends when input 0 finishes, when maxTimeUs is reached or when requestStop is
 * called.
 */
package com.lemon.faceu.openglfilter.movie;

import com.lemon.faceu.openglfilter.core.ContextHolder;
import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.sdk.utils.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * 多个输入合并成一路输出.
 */
public class MultiAudioMixer {

    // 可以实现这个回调接口处理停止后的逻辑
    public interface MixCallback {
        void onMixStopped();
    }

    /**
     * One input's staging area. filled counts the bytes written, and filled equal to buffer.length
     * marks the buffer as ready for mixing.
     */
    static class MixBuffer {
        public byte[] buffer = null;
        public int filled = 0;
    }

    /**
     * bufferLock serves only as the wait/notify monitor for inputs blocked on a full buffer. The
     * one-permit semaphore acts as the mutex around buffers, finished and the timestamp.
     */
    final Object     bufferLock         = new Object();
    final Semaphore  bufferSemaphore    = new Semaphore(1);
    MixBuffer[]      buffers;
    boolean[]        finished;
    byte[]           mixBuffer;
    MixCallback      callback;
    int              sampleRate;
    int              bytesPerMs;
    int              channelCount;
    boolean          firstAudioEnabled;
    AudioDataListener dataListener;
    AudioFilePlayer.AudioFileExtractor[] extractors;
    /**
     * -1 means no data yet. Only input 0 sets it, from its first writeData, so output timestamps
     * follow the first file.
     */
    long presentationTimeUs = -1;
    volatile boolean stopped = false;
    long maxTimeUs;

    class MixInput extends BaseAudioRecorder implements AudioFilePlayer.PlayCallback {
        int index;

        public MixInput(int index) {
            this.index = index;
        }

        @Override
        public void writeData(byte[] data, int size, long presentationTimeUs, int bytePreMS) {
            if (DebugConfig.debugEnabled) {
                Logger2.d("MultiAudioMixer", "writeData, size: %d, presentationTimeUs: %d, " +
                        "bytePreMS: %d", size, presentationTimeUs, bytePreMS);
            }
            if (index == 0 && MultiAudioMixer.this.presentationTimeUs == -1) {
                MultiAudioMixer.this.presentationTimeUs = presentationTimeUs;
            }
            int offset = 0;
            while (offset < size && !stopped) {
                try {
                    bufferSemaphore.acquire();
                    if (DebugConfig.debugEnabled) {
                        Logger2.d("MultiAudioMixer", "acquire semaphore");
                    }
                } catch (InterruptedException e) {
                    Logger2.e("MultiAudioMixer", "acquire operator interrupted", e);
                }
                MixBuffer buf = buffers[index];
                int toCopy;
                // The buffer is full: the permit is released before waiting so that other inputs
                // and the mix step can run. The wake-up comes from tryWriteData or requestStop.
                if (buf.filled >= buf.buffer.length) {
                    // 缓存满了，等待数据混合
                    if (DebugConfig.debugEnabled) {
                        Logger2.d("MultiAudioMixer", "try enter wait state");
                    }
                    synchronized (bufferLock) {
                        try {
                            if (DebugConfig.debugEnabled) {
                                Logger2.i("MultiAudioMixer", "enter wait state");
                            }

                            bufferSemaphore.release();

                            // Skipping the wait once stopped keeps an input from sleeping after
                            // requestStop has already sent its notifyAll.
                            if (!stopped) {
                                bufferLock.wait();
                            }
                        } catch (InterruptedException e) {
                            Logger2.e("MultiAudioMixer", "interrupt exception on wait");
                        }
                    }

                    try {
                        bufferSemaphore.acquire();
                    } catch (InterruptedException e) {
                        Logger2.e("MultiAudioMixer", "acquire operator interrupted", e);
                    }
                } else {
                    // Copies as much as fits. With a 3520-byte buffer holding 3000 bytes and a
                    // 4096-byte chunk, 520 bytes go now and the rest waits for the next mix.
                    toCopy = Math.min(size - offset, buf.buffer.length - buf.filled);

                    if (DebugConfig.debugEnabled) {
                        Logger2.i("MultiAudioMixer", "copy data, size: " + toCopy);
                    }
                    if (toCopy > 0) {
                        // With firstAudioEnabled set, input 0's bytes are counted but not copied.
                        // Its buffer stays zero, so the first file adds silence while still pacing
                        // the blocks and timestamps.
                        if (index != 0 || !firstAudioEnabled) {
                            System.arraycopy(data, offset, buf.buffer, buf.filled, toCopy);
                        }
                        offset += toCopy;
                        buf.filled += toCopy;
                    }

                    tryWriteData();
                }

                bufferSemaphore.release();
                if (DebugConfig.debugEnabled) {
                    Logger2.d("MultiAudioMixer", "release semaphore");
                }
            }
        }

        /**
         * An input owns no encoder; the mixer's requestStop ends the mixing.
         */
        @Override
        public void destroy() {
        }

        @Override
        public void onPlayFinished(boolean custom) {
            if (DebugConfig.debugEnabled) {
                Logger2.i("MultiAudioMixer", "audio stoped, index: " + index);
            }
            try {
                bufferSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger2.e("MultiAudioMixer", "acquire operator interrupted", e);
            }

            // A finished input is zero-padded and marked full so it no longer holds back the mix.
            finished[index] = true;
            MixBuffer buf = buffers[index];
            for (int i = buf.filled; i < buf.buffer.length; ++i) {
                buf.buffer[i] = 0;
            }
            buf.filled = buf.buffer.length;

            tryWriteData();

            bufferSemaphore.release();
        }
    }

    /**
     * @param paths ：文件列表
     * @throws IOException
     */
    public MultiAudioMixer(String[] paths, boolean enableFirstAudioTrack, MixCallback callback)
            throws IOException {
        List<AudioFilePlayer> players = new ArrayList<>();
        boolean enableFirstAudio = false;
        // Files that fail to open are skipped with a warning, so indices count readable files
        // only. Any failure is logged as a missing audio track, whatever the cause.
        for (int i = 0; i < paths.length; i++) {
            try {
                AudioFilePlayer audioFilePlayer = new AudioFilePlayer(ContextHolder.getContext()
                        , paths[i]);
                players.add(audioFilePlayer);
                // The muting flag takes effect only if path 0 itself opened; otherwise the first
                // readable file is mixed normally.
                if (i == 0) {
                    enableFirstAudio = enableFirstAudioTrack;
                }
            } catch (Exception e) {
                Logger2.w("MultiAudioMixer", "file :" + paths[i] + " has not audio track!!");
            }
        }
        if (players.size() <= 0) {
            throw new IllegalArgumentException("no files contain audio track!!");
        }
        this.firstAudioEnabled = enableFirstAudio;
        this.callback = callback;
        extractors = new AudioFilePlayer.AudioFileExtractor[players.size()];
        buffers = new MixBuffer[players.size()];
        finished = new boolean[players.size()];
        sampleRate = 44100;
        channelCount = 2;
        // Integer math: 44100 / 1000 = 44, times 2 channels times 2 bytes gives 176 bytes per ms,
        // so bufSize is 3520 bytes, or 20 ms.
        bytesPerMs = sampleRate / 1000 * channelCount * 2;
        int bufSize = bytesPerMs * 20;
        for (int i = 0; i < players.size(); ++i) {
            MixInput mixInput = new MixInput(i);
            AudioFilePlayer player = players.get(i);
            player.setListener(mixInput);
            extractors[i] = new AudioFilePlayer.AudioFileExtractor("mixAudio", player, mixInput);
            buffers[i] = new MixBuffer();
            byte[] tmpBuf = new byte[bufSize];
            for (int j = 0; j < bufSize; ++j) {
                tmpBuf[j] = 0;
            }
            buffers[i].buffer = tmpBuf;
            buffers[i].filled = 0;

            finished[i] = false;
        }
        mixBuffer = new byte[bufSize];
        if (DebugConfig.debugEnabled) {
            Logger2.i("MultiAudioMixer", "byteCntPreMs: %d, sampleRate: %d, channelCnt: %d",
                    bytesPerMs, sampleRate, channelCount);
        }
        maxTimeUs = Long.MAX_VALUE;
    }

    /**
     * A value of zero or less disables the limit, because tryWriteData checks maxTimeUs only when
     * it is positive.
     */
    public void setMaxTimeUs(long maxTimeUs) {
        this.maxTimeUs = maxTimeUs;
    }

    public void setDataListener(AudioDataListener listener) {
        dataListener = listener;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public void start() {
        for (int i = 0; i < extractors.length; ++i) {
            // Passes false for input 0 and true for every other input, each with a start value of
            // 0.
            extractors[i].play(i != 0, 0);
        }
    }

    /**
     * 如果混音还没结束，可以调用此方法中止混音
     */
    public void requestStop() {
        // The flag is set before notifying, so woken inputs see it and leave their copy loops
        // instead of waiting again.
        stopped = true;
        synchronized (bufferLock) {
            bufferLock.notifyAll();
        }
        if (extractors != null)
            for (int i = 0; i < extractors.length; i++) {
                extractors[i].requestStop();
            }
    }

    void tryWriteData() {
        if (stopped) {
            return;
        }
        // Mixes only once every input holds a full block; otherwise the caller's data just stays
        // staged.
        for (int i = 0; i < buffers.length; ++i) {
            if (buffers[i].filled < buffers[i].buffer.length)
                return;
        }
        if (DebugConfig.debugEnabled) {
            Logger2.d("MultiAudioMixer", "tryWriteData");
        }
        for (int i = 0; i < mixBuffer.length; i += 2) {
            int dst = 0;
            for (int j = 0; j < buffers.length; ++j) {
                // Rebuilds a little-endian signed 16-bit sample from bytes i and i+1. Stepping by
                // 2 covers both interleaved channels.
                short tmp = (short) (((short) (buffers[j].buffer[i + 1] & 0xFF) << 8) | (buffers[j].buffer[i] & 0xFF));
                dst += tmp;
            }
            // The sum is kept in an int and clipped, so 30000 + 10000 = 40000 becomes 32767.
            if (dst > Short.MAX_VALUE) {
                dst = Short.MAX_VALUE;
            } else if (dst < Short.MIN_VALUE) {
                dst = Short.MIN_VALUE;
            }

            mixBuffer[i + 1] = (byte) ((dst & 0xFF00) >> 8);
            mixBuffer[i] = (byte) (dst & 0x00FF);
        }
        // dataListener and callback are used without null checks, so both must be set before
        // start.
        dataListener.writeData(mixBuffer, mixBuffer.length, presentationTimeUs, bytesPerMs);
        if (DebugConfig.debugEnabled) {
            Logger2.d("MultiAudioMixer", "write data: %d, presentationTimeUs: %d", mixBuffer.length, presentationTimeUs);
        }
        // 3520 / 176 * 1000 adds 20000 µs per block.
        presentationTimeUs += mixBuffer.length / bytesPerMs * 1000;
        // Input 0 finishing ends the whole mix, even while other inputs still have data.
        if (finished[0] || (maxTimeUs > 0 && presentationTimeUs >= maxTimeUs)) {
            requestStop();
            callback.onMixStopped();
            return;
        }
        // 填充已完成的缓存为0，修改已完成的缓存数据
        for (int i = 0; i < buffers.length; ++i) {
            if (finished[i]) {
                byte[] tmpBuf = buffers[i].buffer;
                for (int j = 0; j < tmpBuf.length; ++j) {
                    tmpBuf[j] = 0;
                }
                buffers[i].filled = tmpBuf.length;
            } else
                buffers[i].filled = 0;
        }

        synchronized (bufferLock) {
            bufferLock.notifyAll();
        }

        if (DebugConfig.debugEnabled) {
            Logger2.i("MultiAudioMixer", "notifyAll");
        }
    }
}
