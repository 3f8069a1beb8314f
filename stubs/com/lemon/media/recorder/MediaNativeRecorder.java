/*
 * Stand-in for the media library's native ffmpeg recorder (fumedia, JNI, not served). A handle
 * stands for an output being recorded: the video frames (planar YUV420P of the given size) and the
 * audio (16-bit PCM) are kept in two scratch files as they come, and on release Debian's ffmpeg
 * program encodes them (H.264 at the given frame rate and bit rate, AAC) into the named MP4 file.
 */
package com.lemon.media.recorder;

import com.lemon.media.widget.MediaNativeUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class MediaNativeRecorder {
    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Recording> OPEN = new ConcurrentHashMap<>();

    private static class Recording {
        String outputFile;
        int frameRate;
        int bitrate;
        int width;
        int height;
        int sampleRate;
        int channelCount;
        File video;
        File audio;
        FileOutputStream videoOut;
        FileOutputStream audioOut;
        long videoBytes;
        long audioBytes;
    }

    public static long createRecorder(String outputFile, int frameRate, int bitrate, int width,
                                      int height, int sampleRate, int channelCount, int preset) {
        Recording r = new Recording();
        r.outputFile = outputFile;
        r.frameRate = frameRate;
        r.bitrate = bitrate;
        r.width = width;
        r.height = height;
        r.sampleRate = sampleRate;
        r.channelCount = channelCount;
        try {
            r.video = File.createTempFile("recorder", ".yuv");
            r.audio = File.createTempFile("recorder", ".pcm");
            r.videoOut = new FileOutputStream(r.video);
            r.audioOut = new FileOutputStream(r.audio);
        } catch (IOException e) {
            return 0L;
        }
        long handle = NEXT.getAndIncrement();
        OPEN.put(handle, r);
        return handle;
    }

    public static int recordVideo(long handle, ByteBuffer frame, int offset, long timestampMs) {
        Recording r = OPEN.get(handle);
        if (r == null) {
            return -1;
        }
        int size = r.width * r.height * 3 / 2;
        r.videoBytes += size;
        return write(r.videoOut, frame, offset, size);
    }

    public static int recordAudio(long handle, ByteBuffer audio, int size) {
        Recording r = OPEN.get(handle);
        if (r == null) {
            return -1;
        }
        r.audioBytes += size;
        return write(r.audioOut, audio, 0, size);
    }

    private static int write(FileOutputStream out, ByteBuffer data, int offset, int size) {
        byte[] bytes = new byte[size];
        ByteBuffer view = data.duplicate();
        view.clear();
        view.position(offset);
        view.get(bytes);
        try {
            out.write(bytes);
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public static void releaseRecorder(long handle) {
        Recording r = OPEN.remove(handle);
        if (r == null) {
            return;
        }
        try {
            r.videoOut.close();
            r.audioOut.close();
        } catch (IOException ignored) {
        }
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        if (r.videoBytes > 0) {
            cmd.addAll(Arrays.asList("-f", "rawvideo", "-pix_fmt", "yuv420p", "-s", r.width + "x" + r.height,
                    "-r", String.valueOf(r.frameRate), "-i", r.video.getPath()));
        }
        if (r.audioBytes > 0) {
            cmd.addAll(Arrays.asList("-f", "s16le", "-ar", String.valueOf(r.sampleRate),
                    "-ac", String.valueOf(r.channelCount), "-i", r.audio.getPath()));
        }
        if (r.videoBytes > 0 || r.audioBytes > 0) {
            cmd.addAll(Arrays.asList("-c:v", "libx264", "-b:v", String.valueOf(r.bitrate), "-pix_fmt", "yuv420p",
                    "-c:a", "aac", "-f", "mp4", r.outputFile));
            MediaNativeUtils.executeFFmpegCmd(cmd.size(), cmd.toArray(new String[0]));
        }
        r.video.delete();
        r.audio.delete();
    }
}
