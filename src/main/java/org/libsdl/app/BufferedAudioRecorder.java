package org.libsdl.app;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records the microphone (44.1 kHz mono, 16-bit) on its own thread while started and hands the PCM
 * to the given sink: initWavFile when a recording starts, addPCMData per buffer, closeWavFile when
 * it stops.
 */
public class BufferedAudioRecorder {

    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNELS = 1;

    private final AudioRecorderInterface sink;
    private int bufferSize;
    private volatile boolean recording;
    private Thread thread;

    public BufferedAudioRecorder(AudioRecorderInterface sink) {
        this.sink = sink;
    }

    public void init() {
        bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
    }

    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioRecorder");
        thread.start();
    }

    public void stopRecording() {
        Thread running;
        synchronized (this) {
            recording = false;
            running = thread;
            thread = null;
        }
        if (running != null) {
            try {
                running.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void record() {
        AudioRecord audioRecord = null;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED || sink.initWavFile(SAMPLE_RATE, CHANNELS) != 0) {
                recording = false;
                return;
            }
            audioRecord.startRecording();
            byte[] buffer = new byte[bufferSize];
            while (recording) {
                int read = audioRecord.read(buffer, 0, buffer.length);
                if (read > 0) {
                    sink.addPCMData(buffer, read);
                }
            }
            audioRecord.stop();
            sink.closeWavFile();
        } catch (RuntimeException e) {
            recording = false;
        } finally {
            if (audioRecord != null) {
                audioRecord.release();
            }
        }
    }
}
