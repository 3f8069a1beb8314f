/*
 * Muxes encoded streams from a set of AudioSink entries into one MPEG-4 file through a MediaMuxer.
 * Sinks are registered with addWriter before start. start launches a background thread that polls
 * each sink until it yields a MediaFormat and adds it as a track, then starts the muxer and keeps
 * asking every sink to drain into its track. release clears the volatile running flag and joins
 * that thread, which does a final end-of-stream drain and releases the sinks, and then stops and
 * releases the muxer.
 */
package com.lemon.faceu.openglfilter.movie;

import android.annotation.TargetApi;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.lemon.faceu.openglfilter.config.DebugConfig;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lemon.faceu.analytics.AnalyticsManager;
import com.lm.components.log.LogHelper;
import com.lm.components.thread.ThreadHelper;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@TargetApi(18)
public class GifWriter {

    /**
     * Invoked on the write thread as its first action, before any track format is requested.
     */
    public interface WriteStartCallback {
        public void onWriteStart();
    }

    /**
     * Pairs a sink with the muxer track it was given. trackIndex stays -1 until a format is added,
     * and the final drain uses that to skip sinks that never got a track.
     */
    static class WriterEntry {
        AudioSink sink;
        int trackIndex;

        public WriterEntry(AudioSink sink) {
            this.sink = sink;
            trackIndex = -1;
        }
    }

    List<WriterEntry> writers;
    /**
     * Volatile because start and release set it from the caller's thread while the write thread
     * polls it to decide when to stop waiting and draining.
     */
    volatile boolean running = false;
    int orientation = 0;
    MediaMuxer muxer;

    Thread writeThread;
    WriteStartCallback startCallback;

    public GifWriter(File outputFile) throws IOException {
        Logger2.e("Movie.MovieWriter", "MovieWriter outputFile: " + outputFile.toString());
        muxer = new MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        writers = new ArrayList<>();
    }

    public GifWriter(File outputFile, int orientation) throws IOException {
        this(outputFile);
        this.orientation = orientation;
    }

    public void addWriter(AudioSink writer) {
        if (writer == null) {
            return;
        }

        // The write thread iterates this list without locking, and every track must be added
        // before muxer.start, so the set of sinks is frozen once running.
        if (running) {
            throw new RuntimeException("addWrite call after start");
        }

        writers.add(new WriterEntry(writer));
    }

    // write the data in the input atom to muxer
    class WriteThread extends Thread {
        @Override
        public void run() {
            Logger2.i("Movie.MovieWriter", "writeThread enter");
            if (startCallback != null) {
                startCallback.onWriteStart();
            }
            // wait get format for writers
            boolean hasFormat = false;
            for (WriterEntry writer : writers) {
                MediaFormat mFormat = null;
                // Polls this sink until it returns a format or release clears running. Sinks are
                // handled strictly in order, so a slow sink delays the tracks of every later one.
                do {
                    long startTime = System.currentTimeMillis();
                    if (DebugConfig.debugEnabled) {
                        Logger2.d("Movie.MovieWriter", "getMediaFormat start for writer[%s]",
                                writer.sink);
                    }

                    mFormat = writer.sink.getMediaFormat(muxer);

                    if (DebugConfig.debugEnabled) {
                        Logger2.d("Movie.MovieWriter", "getMediaFormat end for writer[%s]",
                                writer.sink);
                    }

                    // delegate muxer to add track.
                    if (mFormat != null) {
                        Logger2.e("Movie.MovieWriter", "mMuxer.addTrack ");
                        // MediaMuxer only accepts addTrack before start, which is why every format
                        // is gathered before the drain loop begins.
                        writer.trackIndex = muxer.addTrack(mFormat);
                        Logger2.d("Movie.MovieWriter", "add track : " + mFormat);
                        hasFormat = true;
                    }
                    // Sleeps only when the poll returned quickly: a call that took 3 ms is
                    // followed by a 10 ms pause, while one that took 15 ms is retried at once.
                    if (mFormat == null && (System.currentTimeMillis() - startTime) < 10) {
                        try {
                            sleep(10);
                        } catch (InterruptedException e) {
                            Logger2.e("Movie.MovieWriter", "interrupt exception " + e
                                    .getMessage());
                        }
                    }
                } while (mFormat == null && running);
            }

            // Stopped before any sink produced a format, so the muxer is never started and only
            // the sinks are released here.
            if (!hasFormat && !running) {
                for (WriterEntry writer : writers) {
                    writer.sink.release();
                }
                return;
            }

            // set muxer play orientation
            if (orientation != 0) {
                muxer.setOrientationHint(StringUtils2.getOrientationHint(orientation));
            }

            muxer.start();
            Logger2.i("Movie.MovieWriter", "muxer start");
            // drain data
            while (running) {

                long startTime = System.currentTimeMillis();

                // The track index is passed as is, so a sink whose format never arrived receives
                // -1.
                for (WriterEntry writer : writers) {
                    writer.sink.drainData(muxer, writer.trackIndex, false);
                }

                // Limits the loop to one pass per 10 ms when draining is fast; a slow pass goes
                // straight into the next one.
                if ((System.currentTimeMillis() - startTime) < 10) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        Logger2.d("Movie.MovieWriter", "interrupt when sleep");
                    }
                }
            }

            // write end offset to muxer
            for (WriterEntry writer : writers) {
                if (writer.trackIndex != -1) {
                    // Passing true asks the sink for its end-of-stream drain; this runs only after
                    // running turned false.
                    writer.sink.drainData(muxer, writer.trackIndex, true);
                }
            }

            for (WriterEntry writer : writers) {
                writer.sink.release();
            }

            Logger2.i("Movie.MovieWriter", "writeThread exit");
        }
    }

    public void start() {
        running = true;
        writeThread = new WriteThread();
        writeThread.start();
        Logger2.i("Movie.MovieWriter", "start");
    }

    public void setStartCallback(WriteStartCallback writeStartCallback) {
        this.startCallback = writeStartCallback;
    }

    /**
     * Returns false when stopping or releasing the muxer throws. The field is nulled either way,
     * so a second call returns true without touching the muxer.
     */
    public boolean release() {
        if (running) {
            running = false;
            Logger2.i("Movie.MovieWriter", "release");
            // try wait write thread exit
            try {
                // Joining ensures the final drain and sink release are done before the muxer is
                // stopped underneath the thread.
                writeThread.join();
            } catch (InterruptedException e) {
                Logger2.e("Movie.MovieWriter", "interrupt when wait thread exit.");
            }
        }

        boolean ret = true;
        if (muxer != null) {
            try {
                try {
                    // release sits in finally so the native muxer is freed even when stop throws,
                    // for example IllegalStateException when the thread never reached muxer.start.
                    muxer.stop();
                } finally {
                    muxer.release();
                }
            } catch (Exception ex) {
                Logger2.e("Movie.MovieWriter", "exception on stop, " + ex.getMessage());

                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.i("exception on stop mMuxer", String.valueOf(ex));
                    }
                }, "saveToFile");

                AnalyticsManager.getInstance().recordException(ex);

                ret = false;
            }
            muxer = null;
        }

        return ret;
    }

}
