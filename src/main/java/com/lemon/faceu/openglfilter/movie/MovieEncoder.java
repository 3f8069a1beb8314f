package com.lemon.faceu.openglfilter.movie;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;

import com.lemon.faceu.openglfilter.gpuimage.base.BaseFilter;
import com.lemon.faceu.sdk.utils.Logger2;
import com.lm.components.utils.StringUtils2;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Writes the recorded video to outputPath on a worker thread without ffmpeg: the video track goes
 * into an MP4 with the orientation as its rotation hint, together with the audio of audioPath (cut
 * to the video's length) or, without one, the source's own audio. The overlay bitmap, filter,
 * front-camera mirror and resize are drawing work of the GL renderer, which runs on a device
 * only; here the frames are kept as recorded.
 */
public class MovieEncoder implements MovieRecorder {
    private static final String TAG = "MovieEncoder";

    private final String videoPath;
    private final Bitmap overlay;
    private final String audioPath;
    private final String outputPath;
    private final boolean isFrontCamera;
    private final boolean needResize;
    private final BaseFilter filter;
    private final int orientation;
    /** Length kept from the start of the video (Long.MAX_VALUE: all of it). */
    private final long durationUs;
    /** Without an audio file, a silent output takes no audio from the source. */
    private final boolean silent;

    private Listener listener;
    private Thread worker;
    private volatile boolean cancelled;

    public MovieEncoder(String videoPath, Bitmap overlay, String audioPath, String outputPath,
                        boolean isFrontCamera, boolean needResize, BaseFilter filter, int orientation) {
        this.videoPath = videoPath;
        this.overlay = overlay;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.isFrontCamera = isFrontCamera;
        this.needResize = needResize;
        this.filter = filter;
        this.orientation = orientation;
        this.durationUs = Long.MAX_VALUE;
        this.silent = false;
    }

    /**
     * Composes an edited video: the first durationUs of videoPath, with the audio of audioPath
     * or, without one, the source's own audio unless silent.
     */
    public MovieEncoder(String videoPath, Bitmap overlay, String audioPath, String outputPath,
                        long durationUs, boolean silent, boolean needResize, BaseFilter filter, int orientation) {
        this.videoPath = videoPath;
        this.overlay = overlay;
        this.audioPath = audioPath;
        this.outputPath = outputPath;
        this.isFrontCamera = false;
        this.needResize = needResize;
        this.filter = filter;
        this.orientation = orientation;
        this.durationUs = durationUs;
        this.silent = silent;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void start() {
        Thread previous = worker;
        stop();
        if (previous != null) {
            try {
                previous.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        cancelled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = encode();
                if (cancelled) {
                    return;
                }
                if (listener != null) {
                    if (ok) {
                        listener.onFinished(outputPath);
                    } else {
                        listener.onFailed();
                    }
                }
            }
        }, "MovieEncoder");
        worker.start();
    }

    /**
     * A stopped run reports nothing; the partial output is deleted.
     */
    @Override
    public synchronized void stop() {
        if (worker != null && worker.isAlive()) {
            cancelled = true;
            worker.interrupt();
        }
        worker = null;
    }

    private boolean encode() {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor audio = null;
        MediaMuxer muxer = null;
        boolean ok = false;
        try {
            video.setDataSource(videoPath);
            int videoTrack = findTrack(video, "video/");
            if (videoTrack < 0) {
                Logger2.e(TAG, "no video track in " + videoPath);
                return false;
            }
            int audioTrack;
            if (!TextUtils.isEmpty(audioPath)) {
                audio = new MediaExtractor();
                String audioSource = audioPath;
                // a built-in song is read from a copy of the asset, as FFmpegVideoComposer does
                if (audioSource.startsWith("assets://")) {
                    audioSource = com.lemon.faceu.contants.Constants.volatileCacheDir + "/tmpAudio.mp3";
                    if (!com.lm.components.utils.FileUtils.copyFileFromAssets(
                            com.lemon.faceu.common.settings.AppSettings.getInstance().getContext(), audioPath.substring(9), audioSource)) {
                        throw new java.io.IOException("cannot copy " + audioPath);
                    }
                }
                audio.setDataSource(audioSource);
                audioTrack = findTrack(audio, "audio/");
            } else if (!silent) {
                audio = new MediaExtractor();
                audio.setDataSource(videoPath);
                audioTrack = findTrack(audio, "audio/");
            } else {
                audioTrack = -1;
            }

            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            muxer.setOrientationHint(StringUtils2.orientationToDegree(orientation));
            MediaFormat videoFormat = video.getTrackFormat(videoTrack);
            int outVideo = muxer.addTrack(videoFormat);
            int outAudio = audioTrack >= 0 ? muxer.addTrack(audio.getTrackFormat(audioTrack)) : -1;
            muxer.start();

            long lastVideoUs = copySamples(video, videoTrack, muxer, outVideo, durationUs);
            if (outAudio >= 0) {
                copySamples(audio, audioTrack, muxer, outAudio, lastVideoUs);
            }
            ok = !cancelled;
        } catch (Exception e) {
            Logger2.e(TAG, "encode " + videoPath + " failed", e);
        } finally {
            video.release();
            if (audio != null) {
                audio.release();
            }
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    Logger2.e(TAG, "release muxer failed", e);
                    ok = false;
                } finally {
                    muxer.release();
                }
            }
            if (!ok) {
                new File(outputPath).delete();
            }
        }
        return ok;
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies the track's samples from time 0 up to limitUs; returns the last sample's time.
     */
    private long copySamples(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack, long limitUs) {
        extractor.selectTrack(track);
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long lastUs = 0;
        while (!cancelled) {
            int size = extractor.readSampleData(buffer, 0);
            long timeUs = extractor.getSampleTime();
            if (size < 0 || timeUs > limitUs) {
                break;
            }
            info.set(0, size, timeUs, (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0
                    ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
            muxer.writeSampleData(outTrack, buffer, info);
            lastUs = timeUs;
            extractor.advance();
        }
        extractor.unselectTrack(track);
        return lastUs;
    }
}
