/*
 * Mixes several decoded audio files, each under an integer id, into one 44.1 kHz stereo 16-bit
 * stream that goes to an AudioTrack, a registered data listener, or both. Each source's extractor
 * writes PCM into an AudioExtractorPipe, which copies it into that id's 20 ms AudioBuffer.
 * Whichever writer completes the last pending buffer sums all playing buffers into mixBuffer,
 * emits it, zeroes every fill count and wakes the other writers. The playing flags under playLock
 * gate the writers, bufferSemaphore serialises buffer access and mixing, and bufferLock is where
 * writers with full buffers wait for the next mix; while nothing plays, a background runnable
 * feeds silence to the listener instead.
 */
package com.lemon.faceu.openglfilter.movie;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.lm.camerabase.core.AppContextProvider;
import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.pieffect.EffectEngineWrapper;
import com.lm.camerabase.utils.CameraOrientationUtils;
import com.lm.components.thread.ThreadHelper;

import java.util.concurrent.Semaphore;

public class AudioFileFetcher2 extends AudioSourceBase {
    private static final String TAG = "AudioFileFetcher";

    private final Object bufferLock = new Object();
    private final Object playLock = new Object();
    private final Object trackLock = new Object();
    private final Object sinkLock = new Object();
    /**
     * Used as a mutex: it is held while a writer copies into the buffers or while a mix runs, so a
     * mix never reads a buffer mid-copy. Writers drop it before waiting on bufferLock.
     */
    private final Semaphore bufferSemaphore = new Semaphore(1);
    private final int sampleRate = 44100; // 44100
    private final int channelCount = 2;   // 2
    private volatile boolean muted;
    private volatile boolean released = false;

    /**
     * Current extractor per id, replaced on each playAudio and told to stop by stopAudio.
     */
    private SparseArray<AudioFilePlayer.AudioFileExtractor> activePlayers = new SparseArray<>();
    private SparseArray<AudioFilePlayer> audioSources = new SparseArray<>();
    private SparseArray<AudioExtractorPipe> pipes = new SparseArray<>();
    private SparseArray<AudioBuffer> buffers = new SparseArray<>();
    /**
     * Per-id gate guarded by playLock: true lets that id's writer proceed and makes the mix wait
     * for and sum its buffer; false or absent blocks the writer and leaves the buffer out of the
     * mix.
     */
    private SparseBooleanArray playing = new SparseBooleanArray();
    private SparseBooleanArray loopFlags = new SparseBooleanArray();
    /**
     * Integer division drops the fraction: (44100 / 1000) * 2 channels * 2 bytes = 44 * 4 = 176
     * bytes per millisecond.
     */
    private int bytesPerMs = (sampleRate / 1000) * channelCount * 2;

    // 20 ms of 16-bit PCM per source
    private int bufferSize = bytesPerMs * 20;
    /**
     * Same size as each source buffer, so one mix consumes exactly one full 176 * 20 = 3520-byte
     * block from every playing source.
     */
    private byte[] mixBuffer = new byte[bufferSize];
    private AudioTrack audioTrack;
    private VoiceChanger voiceChanger;
    private AudioDataListener dataSink;
    private volatile boolean emptyDataMode = false;
    private boolean mIsCreated = false;

    /**
     * One source's pending block; filled counts the bytes written so far and equals buffer.length
     * when the block is ready to mix.
     */
    static class AudioBuffer {
        public byte[] buffer = null;
        int filled = 0;
    }

    /**
     * Receives one source's PCM on its extractor thread and stages it in buffers.get(audioId); it
     * is also told by the player when the source reaches its end.
     */
    class AudioExtractorPipe implements AudioFilePlayer.PlayCallback, AudioDataListener {
        int audioId;
        /**
         * Volatile so a stop set from the control thread is seen by the writer thread looping in
         * writeData or onPlayFinished.
         */
        volatile boolean stopRequested;

        AudioExtractorPipe(int audioId) {
            this.audioId = audioId;
        }

        void requestStop() {
            stopRequested = true;
        }

        void resetStop() {
            stopRequested = false;
        }

        @Override
        public void writeData(byte[] data, int size, long presentationTimeUs, int bytePreMS) {
            if (DebugConfig.debugEnabled) {
                Logger2.d(TAG,
                        "writeData, size: %d, presentationTimeUs: %d, bytePreMS: %d",
                        size, presentationTimeUs, bytePreMS);
            }
            // Blocks the extractor while its id is paused or not yet started; play, resume, stop
            // and release wake it with notifyAll on playLock.
            synchronized (playLock) {
                while (!stopRequested && !playing.get(audioId)) {
                    try {
                        Logger2.i(TAG, "wait index " + audioId + " is playing " + playing.get(audioId));
                        playLock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // A stop that arrives during the wait drops this chunk entirely.
            if (stopRequested) {
                Logger2.i(TAG, "request stop to return " + audioId);
                return;
            }
            int offset = 0;
            // Copies the chunk in slices no larger than the space left in the block: a 5000-byte
            // chunk into an empty 3520-byte buffer copies 3520 bytes, may trigger a mix, then
            // copies the remaining 1480 bytes on the next pass.
            while (offset < size && !released && !stopRequested) {
                try {
                    bufferSemaphore.acquire();
                    if (DebugConfig.debugEnabled) {
                        Logger2.d(TAG, "acquire semaphore");
                    }
                } catch (InterruptedException e) {
                    Logger2.e(TAG, "acquire operator interrupted", e);
                }
                AudioBuffer buffer = buffers.get(audioId);
                // A full buffer means this source is ahead of the others and must wait for the mix
                // that zeroes it.
                if (buffer.filled >= buffer.buffer.length) {
                    if (DebugConfig.debugEnabled) {
                        Logger2.d(TAG, "try enter wait state");
                    }
                    synchronized (bufferLock) {
                        try {
                            if (DebugConfig.debugEnabled) {
                                Logger2.i(TAG, "enter wait state");
                            }
                            // The semaphore is released while bufferLock is held, so the mixing
                            // thread, which needs bufferLock for its notifyAll, cannot signal
                            // before this thread is actually waiting.
                            bufferSemaphore.release();
                            bufferLock.wait();
                        } catch (InterruptedException e) {
                            Logger2.e(TAG, "interrupt exception on wait");
                        }
                    }
                    try {
                        bufferSemaphore.acquire();
                    } catch (InterruptedException e) {
                        Logger2.e(TAG, "acquire operator interrupted", e);
                    }
                }
                int copySize = Math.min(size - offset, buffer.buffer.length - buffer.filled);
                if (DebugConfig.debugEnabled) {
                    Logger2.i(TAG, "copy data, size: " + copySize);
                }
                if (copySize > 0) {
                    System.arraycopy(data, offset, buffer.buffer, buffer.filled, copySize);
                    offset += copySize;
                    buffer.filled += copySize;
                }
                // Tried on every pass; it only goes ahead when this copy completed the last
                // partial block among the playing sources.
                mixAndWrite();
                bufferSemaphore.release();
                if (DebugConfig.debugEnabled) {
                    Logger2.d(TAG, "release semaphore");
                }
            }
        }

        @Override
        public void onPlayFinished(boolean loop) {
            if (DebugConfig.debugEnabled) {
                Logger2.i(TAG, "audio stoped, index: " + audioId);
            }
            try {
                bufferSemaphore.acquire();
            } catch (InterruptedException e) {
                Logger2.e(TAG, "acquire operator interrupted", e);
            }
            AudioBuffer buffer = buffers.get(audioId);
            // pad the remainder with silence so the mix is not held back
            for (int i = buffer.filled; i < buffer.buffer.length; i++) {
                buffer.buffer[i] = 0;
            }
            buffer.filled = buffer.buffer.length;
            Logger2.i(TAG, "play back stop to write " + audioId + " request stop " + loop);
            mixAndWrite();
            // A one-shot's padded block stays full, and the id still counts as playing, until some
            // mix consumes it, because other sources may still be filling; that mix zeroes filled
            // and ends the loop.
            while (!loop && buffer.filled >= buffer.buffer.length && !stopRequested && !released) {
                synchronized (bufferLock) {
                    bufferSemaphore.release();
                    try {
                        bufferLock.wait();
                    } catch (InterruptedException e) {
                        Logger2.e(TAG, "interrupt exception on wait");
                    }
                }
                try {
                    bufferSemaphore.acquire();
                } catch (InterruptedException e) {
                    Logger2.e(TAG, "acquire operator interrupted", e);
                }
                mixAndWrite();
            }
            synchronized (playLock) {
                // A looping source keeps its flag, so the mix keeps waiting for it. A finished
                // one-shot is removed once its padded block has been mixed, so it no longer holds
                // the mix back.
                if (!loop && !stopRequested) {
                    playing.delete(audioId);
                }
            }
            // Released only after the flag change, so no mix runs between the final block and the
            // removal of the id.
            bufferSemaphore.release();
        }
    }

    // Mixes the 16-bit little-endian buffers once every playing source has filled its buffer.
    private void mixAndWrite() {
        // Any playing source with a partial block cancels the mix; paused or removed ids are
        // ignored even if their buffers are partly filled.
        for (int j = 0; j < buffers.size(); j++) {
            if (buffers.valueAt(j).filled < buffers.valueAt(j).buffer.length
                    && playing.get(buffers.keyAt(j))) {
                return;
            }
        }
        if (DebugConfig.debugEnabled)
            Logger2.d(TAG, "tryWriteData");
        for (int i = 0; i < mixBuffer.length; i += 2) {
            int mixSample = 0;
            for (int j = 0; j < buffers.size(); j++) {
                if (playing.get(buffers.keyAt(j))) {
                    // Rebuilds each little-endian sample: bytes 0x34 then 0x12 give (0x12 << 8) |
                    // 0x34 = 0x1234 = 4660, and the short cast keeps the sign of a high byte such
                    // as 0xFF.
                    short sampleValue = buffers.valueAt(j).buffer[i + 1];
                    sampleValue = (short) (sampleValue & 0xFF);
                    sampleValue = (short) (sampleValue << 8);
                    int value = buffers.valueAt(j).buffer[i] & 0xFF;
                    sampleValue = (short) (sampleValue | value);
                    // Summed in an int so several sources can go past the 16-bit range before
                    // clamping.
                    mixSample += sampleValue;
                }
            }
            // Clamps instead of wrapping: 30000 + 10000 = 40000 becomes 32767.
            if (mixSample > Short.MAX_VALUE) {
                mixSample = Short.MAX_VALUE;
            } else if (mixSample < Short.MIN_VALUE) {
                mixSample = Short.MIN_VALUE;
            }
            // Written back low byte first, matching the input layout.
            mixBuffer[i + 1] = (byte) ((mixSample & 0xFF00) >> 8);
            mixBuffer[i] = (byte) (mixSample & 0xFF);
        }
        // Speaker output is skipped only when both a voice changer and a listener are set; muting
        // silences the speaker but not the listener.
        if (voiceChanger == null || dataSink == null) {
            synchronized (trackLock) {
                if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED
                        && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING && !muted) {

                    audioTrack.write(mixBuffer, 0, mixBuffer.length);


                }
            }
        }
        AudioDataListener sink;
        synchronized (sinkLock) {
            sink = dataSink;
        }
        if (sink != null) {
            // The timestamp is in microseconds from whichever clock CameraOrientationUtils
            // selects; bytesPerMs lets the listener turn byte counts into durations.
            if (CameraOrientationUtils.useNanoTime) {
                sink.writeData(mixBuffer, mixBuffer.length, System.nanoTime() / 1000,
                        bytesPerMs);
            } else {
                sink.writeData(mixBuffer, mixBuffer.length, SystemClock.uptimeMillis() * 1000,
                        bytesPerMs);
            }
        }
        // Zeroes every block, paused ones included, then wakes the writers blocked on full
        // buffers.
        for (int j = 0; j < buffers.size(); j++) {
            buffers.valueAt(j).filled = 0;
        }
        synchronized (bufferLock) {
            bufferLock.notifyAll();
        }
        if (DebugConfig.debugEnabled) {
            Logger2.i(TAG, "notifyAll");
        }
    }

    /**
     * Muting only affects the AudioTrack write in mixAndWrite; unmuting wakes a single waiter on
     * playLock.
     */
    void setMuted(boolean muted) {
        this.muted = muted;
        if (!this.muted) {
            if (playLock != null) {
                synchronized (playLock) {
                    playLock.notify();
                }
            }

        }
    }

    AudioFileFetcher2() {
    }

    @Override
    public void start() {
        if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            audioTrack.play();
        }
    }

    @Override
    public void release() {
        emptyDataMode = false;
        released = true;
        for (int i = 0; i < pipes.size(); i++) {
            pipes.valueAt(i).requestStop();
        }

        synchronized (bufferLock) {
            bufferLock.notifyAll();
        }
        synchronized (playLock) {
            playLock.notifyAll();
        }
        synchronized (trackLock) {
            if (audioTrack != null && audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.release();
            }
        }
    }

    @Override
    public void addListener(AudioDataListener sink) {
        dataSink = sink;
        boolean allPaused = true;
        synchronized (playLock) {
            for (int i = 0; i < playing.size(); i++) {
                if (playing.valueAt(i)) {
                    allPaused = false;
                    break;
                }
            }
        }
        if (allPaused) {
            startEmptyData();
        }
        if (voiceChanger != null) {
            startVoiceChange();
        }
    }

    @Override
    public void removeListener(AudioDataListener snk) {
        synchronized (sinkLock) {
            dataSink = null;
        }
        if (voiceChanger != null) {
            stopVoiceChange();
        }

    }

    /**
     * Registers a file under index with its player, pipe and a zeroed 20 ms buffer; the shared
     * AudioTrack is built and started only on the first successful call. If any step throws, the
     * player is not registered, so playAudio for that index returns early.
     */
    void prepareFile(int index, String filePath) {
        try {
            AudioFilePlayer player = new AudioFilePlayer(AppContextProvider.getContext(), filePath);
            AudioExtractorPipe pipe = new AudioExtractorPipe(index);
            player.setListener(pipe);
            if (!mIsCreated) {
                // Local to this block; the per-source buffer below uses the 3520-byte field, not
                // the track's minimum size.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)
                    audioTrack.play();
            }
            final byte[] buffer = new byte[bufferSize];
            AudioBuffer audioBuffer = new AudioBuffer();
            audioBuffer.buffer = buffer;
            audioBuffer.filled = 0;
            audioSources.put(index, player);
            buffers.put(index, audioBuffer);
            pipes.put(index, pipe);
            mIsCreated = true;
        } catch (Exception e) {
            Logger2.w(TAG, "file :" + filePath + " has not audio track!!");
            e.printStackTrace();
        }
    }

    private void startVoiceChange() {
        // id reserved for the voice-change pipe
        final int voiceId = 19940413;
        // Sets up the effect engine with the mixer's channel count and rate before the pipe goes
        // live.
        EffectEngineWrapper.soundTouchInit(channelCount, sampleRate);
        AudioExtractorPipe pipe = new AudioExtractorPipe(voiceId);
        final byte[] buffer = new byte[bufferSize];
        AudioBuffer audioBu = new AudioBuffer();
        audioBu.buffer = buffer;
        audioBu.filled = 0;
        buffers.put(voiceId, audioBu);
        pipes.put(voiceId, pipe);
        pipe.resetStop();
        // The pipe is handed to the voice changer and flagged as playing, so from here each mix
        // also waits for a full block from it.
        voiceChanger.attach(pipe);
        synchronized (playLock) {
            playing.put(voiceId, true);
            emptyDataMode = false;
            playLock.notifyAll();
        }
    }

    /**
     * Reverses startVoiceChange: the pipe is stopped and its id unflagged so mixes no longer wait
     * on it; its buffer stays registered but, as it is not playing, is left out of the sums.
     */
    private void stopVoiceChange() {
        final int voiceId = 19940413;
        AudioExtractorPipe pipe;
        synchronized (playLock) {
            pipe = pipes.get(voiceId);
            if (pipe != null) {
                pipe.requestStop();
            }
            playing.delete(voiceId);
            playLock.notifyAll();
        }
        voiceChanger.detach(pipe);

        synchronized (bufferLock) {
            AudioBuffer buffer = buffers.get(voiceId);
            if (buffer != null) {
                buffer.filled = 0;
            }
            bufferLock.notifyAll();
        }
        Logger2.i(TAG, "stop voice change");
    }

    void setLoop(int id, boolean loop) {
        loopFlags.put(id, loop);
    }


    /**
     * Restarts an id from startMs: the previous extractor is stopped first, an unknown id is
     * ignored, and a prepared id without a pipe throws.
     */
    void playAudio(int audioId, float startMs) {
        stopAudio(audioId);
        AudioFilePlayer item = audioSources.get(audioId);
        if (item == null) {
            return;
        }
        AudioExtractorPipe pipe = pipes.get(audioId);
        if (pipe == null) {
            throw new IllegalStateException("no audioExtractorPipe for audio id" + audioId);
        }
        // False for ids never passed to setLoop.
        final boolean isLoop = loopFlags.get(audioId);
        pipe.resetStop();
        // Acquiring and at once releasing the semaphore waits out any copy or mix in progress
        // before the new extractor starts.
        try {
            bufferSemaphore.acquire();
            bufferSemaphore.release();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AudioFilePlayer.AudioFileExtractor player = new AudioFilePlayer.AudioFileExtractor(audioId + "", item, pipe);
        player.play(isLoop, (long) startMs);
        Logger2.i(TAG, "play by execute id " + audioId);
        // The flag is set after play() starts the extractor; its first writeData waits on playLock
        // until this notifyAll.
        synchronized (playLock) {
            activePlayers.put(audioId, player);
            playing.put(audioId, true);
            emptyDataMode = false;
            playLock.notifyAll();
        }
    }

    /**
     * Unflags one id so its writer blocks and the mix ignores it; if that leaves nothing playing
     * and silence is not already flowing, the silence feed starts.
     */
    void pauseAudio(int audioId) {
        boolean allPaused = true;
        synchronized (playLock) {
            playing.put(audioId, false);
            for (int i = 0; i < playing.size(); i++) {
                if (playing.valueAt(i)) {
                    allPaused = false;
                    break;
                }
            }
            Logger2.i(TAG, "pause audio by id " + audioId);
        }
        if (allPaused && !emptyDataMode) {
            startEmptyData();
        }
    }

    /**
     * Sets the flag without checking that the id was prepared.
     */
    void resumeAudio(int audioId) {
        synchronized (playLock) {
            playing.put(audioId, true);
            emptyDataMode = false;
            playLock.notifyAll();
            Logger2.i(TAG, "resume audio by id " + audioId);
        }
    }

    /**
     * Calls pauseAudio first, which may start the silence feed, then stops the extractor and pipe,
     * drops the id from the playing set and clears its partial block so a later play starts from
     * an empty buffer.
     */
    void stopAudio(int audioId) {
        AudioFilePlayer player = audioSources.get(audioId);
        if (player == null) {
            return;
        }
        pauseAudio(audioId);
        AudioFilePlayer.AudioFileExtractor fileExtractor = activePlayers.get(audioId);
        if (fileExtractor != null) {
            fileExtractor.requestStop();
        }
        synchronized (playLock) {
            // Found here because prepareFile stores the pipe together with the player looked up
            // above.
            pipes.get(audioId).requestStop();
            activePlayers.remove(audioId);
            playing.delete(audioId);
            playLock.notifyAll();
        }
        synchronized (bufferLock) {
            AudioBuffer buffer = buffers.get(audioId);
            if (buffer != null) {
                buffer.filled = 0;
            }
            bufferLock.notifyAll();
        }
        Logger2.i(TAG, "stop audio id by " + audioId);
    }

    /**
     * Only the player and loop flag are dropped; the pipe and buffer stay, and later playAudio
     * calls for the id return early.
     */
    void destroyAudio(int audioId) {
        stopAudio(audioId);
        loopFlags.delete(audioId);
        audioSources.remove(audioId);
        Logger2.i(TAG, "destroy audio id by " + audioId);
    }

    /**
     * Existing keys are overwritten, so the array size does not change while iterating; unlike
     * pauseAudio, this does not start the silence feed.
     */
    void pauseAll() {
        synchronized (playLock) {
            for (int i = 0; i < playing.size(); i++) {
                playing.put(playing.keyAt(i), false);
            }
            Logger2.i(TAG, "pause all audio");
        }
    }

    /**
     * Wakes every writer blocked on its play flag.
     */
    void resumeAll() {
        synchronized (playLock) {
            for (int i = 0; i < playing.size(); i++) {
                playing.put(playing.keyAt(i), true);
            }
            emptyDataMode = false;
            playLock.notifyAll();
            Logger2.i(TAG, "resume all audio");
        }
    }

    // Feeds silence to the listener every 20 ms while nothing is playing.
    private Runnable emptyDataRunnable = new Runnable() {
        @Override
        public void run() {
            // (44100 * 2 * 2) / 1000 = 176 bytes per ms, so each tick sends 3520 bytes of zeros.
            int bytePerMS = (sampleRate * channelCount * 2) / 1000;
            byte[] data = new byte[bytePerMS * 20];
            // Ends when a play or resume clears emptyDataMode, on release, or once the sink is
            // removed.
            while (emptyDataMode) {
                if (dataSink == null) {
                    break;
                }
                long timeUS = 0;
                if (CameraOrientationUtils.useNanoTime) {
                    timeUS = System.nanoTime() / 1000;
                } else {
                    timeUS = SystemClock.uptimeMillis() * 1000;
                }
                AudioDataListener sink;
                synchronized (sinkLock) {
                    sink = dataSink;
                }
                if (sink != null) {
                    sink.writeData(data, data.length, timeUS, bytePerMS);
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Skipped while a voice changer is set; otherwise the loop is posted to a background thread
     * through ThreadHelper.
     */
    private void startEmptyData() {
        if (voiceChanger != null) {
            return;
        }
        synchronized (playLock) {
            emptyDataMode = true;
        }
        Logger2.i(TAG, "set empty data");
        ThreadHelper.post(emptyDataRunnable, "setEmpty data");
    }

    void setVoiceChanger(VoiceChanger voiceChanger) {
        this.voiceChanger = voiceChanger;
    }
}
