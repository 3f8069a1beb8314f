/* Stand-in for the JNI wrapper of the native (ffmpeg) media decoder, com.lemon.media.decoder.MediaNativeDecoder.
 * The native library is not there: a file is opened with Android's MediaExtractor, which gives the
 * tracks, their info, duration, size and rotation, seeks and reads the packets; a packet is decoded
 * by Android's MediaCodec for its track (video asked for as planar YUV420, audio as 16-bit PCM).
 * getNextFrame reads, sends and receives in one call; video frames come scaled (nearest pixel) to
 * the size setOutputSize gives. Errors are negative codes: their logic error is the positive
 * value, the ffmpeg error 0. */
package com.lemon.media.decoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.PacketInfo;
import com.lemon.media.data.TrackInfo;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaNativeDecoder {
    /** Logic error of a call whose library is missing. */
    private static final long UNAVAILABLE = -1L;

    /** Logic error 1: no more packets. */
    private static final long END_OF_STREAM = -1L;
    /** Logic error 18: the decoder needs another packet before it gives a frame. */
    private static final long NEEDS_PACKET = -18L;

    private static final Map<Long, MediaExtractor> OPENED = new ConcurrentHashMap<>();
    /** Per opened file: a decoder per track index. */
    private static final Map<Long, Map<Integer, MediaCodec>> CODECS = new ConcurrentHashMap<>();
    /** Read packets by packet handle: {track, bytes, pts}. */
    private static final Map<Long, Object[]> PACKETS = new ConcurrentHashMap<>();
    /** Per opened file: the output size {width, height} of its video frames. */
    private static final Map<Long, int[]> OUTPUT_SIZES = new ConcurrentHashMap<>();
    private static long lastHandle;

    /** A file with no track the extractor can read gives an error code. */
    public static long createHandle(String path, int threadCount) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
        } catch (IOException | RuntimeException e) {
            extractor.release();
            return UNAVAILABLE;
        }
        if (extractor.getTrackCount() == 0) {
            extractor.release();
            return UNAVAILABLE;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            extractor.selectTrack(i);
        }
        synchronized (OPENED) {
            long handle = ++lastHandle;
            OPENED.put(handle, extractor);
            CODECS.put(handle, new HashMap<Integer, MediaCodec>());
            return handle;
        }
    }

    /** The first track holding the key, or null. */
    private static MediaFormat formatWith(long handle, String key) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return null;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(key)) {
                return format;
            }
        }
        return null;
    }

    public static int getLogicError(long code) {
        return code < 0 ? (int) -code : 0;
    }

    public static int getFFmpegError(long code) {
        return 0;
    }

    public static void setOutputSize(long handle, int width, int height) {
        OUTPUT_SIZES.put(handle, new int[]{width, height});
    }

    public static long seek(long handle, long position) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return UNAVAILABLE;
        }
        synchronized (extractor) {
            extractor.seekTo(position, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }
        Map<Integer, MediaCodec> codecs = CODECS.get(handle);
        synchronized (codecs) {
            for (MediaCodec codec : codecs.values()) {
                codec.flush();
            }
        }
        return 0;
    }

    public static long getNextFrame(long handle, FrameInfo frameInfo) {
        return nextFrame(handle, frameInfo, false);
    }

    /**
     * The next decoded frame (of the audio track only, when asked): packets are read and sent to
     * their track's decoder until it gives a frame; a track no decoder takes is skipped. At the end
     * of the file each decoder is drained, then logic error 1.
     */
    static long nextFrame(long handle, FrameInfo frameInfo, boolean audioOnly) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return UNAVAILABLE;
        }
        PacketInfo packet = new PacketInfo();
        long code;
        while ((code = getNextPacket(handle, packet)) == 0) {
            int track = packet.trackIndex;
            boolean audio = !String.valueOf(extractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME)).startsWith("video/");
            if ((audioOnly && !audio) || codecFor(handle, track) == null) {
                destroyPacket(handle, packet);
                continue;
            }
            long sent = sendPacket(handle, track, packet);
            destroyPacket(handle, packet);
            if ((code = recieveFrame(handle, track, frameInfo)) != NEEDS_PACKET) {
                return code == 0 ? scaled(handle, frameInfo) : code;
            }
            if (sent != 0 && sent != NEEDS_PACKET) {
                return sent;
            }
        }
        Map<Integer, MediaCodec> codecs = CODECS.get(handle);
        for (Map.Entry<Integer, MediaCodec> entry : new HashMap<>(codecs).entrySet()) {
            if (recieveFrame(handle, entry.getKey(), frameInfo) == 0) {
                return scaled(handle, frameInfo);
            }
        }
        return code;
    }

    /** The video frame scaled to the handle's output size (planar YUV420, nearest pixel). */
    private static long scaled(long handle, FrameInfo frame) {
        int[] size = OUTPUT_SIZES.get(handle);
        if (size == null || frame.width <= 0 || (size[0] == frame.width && size[1] == frame.height)) {
            return 0;
        }
        int w = size[0];
        int h = size[1];
        byte[] out = new byte[w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2)];
        int[][] planes = {{0, frame.width, frame.height, 0, w, h},
                {frame.width * frame.height, (frame.width + 1) / 2, (frame.height + 1) / 2, w * h, (w + 1) / 2, (h + 1) / 2}, null};
        planes[2] = new int[]{planes[1][0] + planes[1][1] * planes[1][2], planes[1][1], planes[1][2],
                planes[1][3] + planes[1][4] * planes[1][5], planes[1][4], planes[1][5]};
        for (int[] p : planes) {
            for (int y = 0; y < p[5]; y++) {
                for (int x = 0; x < p[4]; x++) {
                    out[p[3] + y * p[4] + x] = frame.data[p[0] + (y * p[2] / p[5]) * p[1] + x * p[1] / p[4]];
                }
            }
        }
        frame.data = out;
        frame.len = out.length;
        frame.width = w;
        frame.height = h;
        return 0;
    }

    /** Ends the file's decoders and forgets the file. */
    static void release(long handle) {
        MediaExtractor extractor = OPENED.remove(handle);
        Map<Integer, MediaCodec> codecs = CODECS.remove(handle);
        OUTPUT_SIZES.remove(handle);
        if (codecs != null) {
            for (MediaCodec codec : codecs.values()) {
                codec.release();
            }
        }
        if (extractor != null) {
            extractor.release();
        }
    }

    /** trackIndexes[0] is the track count, the indexes follow (as many as fit). */
    public static long getTracks(long handle, int[] trackIndexes, int count) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return UNAVAILABLE;
        }
        trackIndexes[0] = extractor.getTrackCount();
        for (int i = 0; i < extractor.getTrackCount() && i + 1 < count; i++) {
            trackIndexes[i + 1] = i;
        }
        return 0;
    }

    public static long getTrackInfo(long handle, int trackIndex, TrackInfo trackInfo) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null || trackIndex < 0 || trackIndex >= extractor.getTrackCount()) {
            return UNAVAILABLE;
        }
        MediaFormat format = extractor.getTrackFormat(trackIndex);
        trackInfo.trackIndex = trackIndex;
        trackInfo.isVideoType = String.valueOf(format.getString(MediaFormat.KEY_MIME)).startsWith("video/");
        if (trackInfo.isVideoType) {
            trackInfo.videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
            trackInfo.videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
            trackInfo.videoRotaion = format.containsKey(MediaFormat.KEY_ROTATION) ? format.getInteger(MediaFormat.KEY_ROTATION) : 0;
            trackInfo.videoFrameRate = format.containsKey(MediaFormat.KEY_FRAME_RATE)
                    ? format.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue() : 0f;
        } else {
            trackInfo.audioChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            trackInfo.audioSamplesPerS = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            trackInfo.audioBytesPerSample = 2;
            trackInfo.audioBytesPerS = trackInfo.audioSamplesPerS * trackInfo.audioChannels * 2;
        }
        return 0;
    }

    /** The longest track's duration in microseconds. */
    public static long getDuration(long handle) {
        MediaExtractor extractor = OPENED.get(handle);
        long duration = 0L;
        for (int i = 0; extractor != null && i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            if (format.containsKey(MediaFormat.KEY_DURATION)) {
                duration = Math.max(duration, format.getLong(MediaFormat.KEY_DURATION));
            }
        }
        return duration;
    }

    public static int getRotation(long handle) {
        MediaFormat format = formatWith(handle, MediaFormat.KEY_ROTATION);
        return format == null ? 0 : format.getInteger(MediaFormat.KEY_ROTATION);
    }

    public static int getOriginalWidth(long handle) {
        MediaFormat format = formatWith(handle, MediaFormat.KEY_WIDTH);
        return format == null ? 0 : format.getInteger(MediaFormat.KEY_WIDTH);
    }

    public static int getOriginalHeight(long handle) {
        MediaFormat format = formatWith(handle, MediaFormat.KEY_HEIGHT);
        return format == null ? 0 : format.getInteger(MediaFormat.KEY_HEIGHT);
    }

    /** The next packet of any track; the end of the file gives logic error 1. */
    public static long getNextPacket(long handle, PacketInfo packet) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null) {
            return UNAVAILABLE;
        }
        synchronized (extractor) {
            int track = extractor.getSampleTrackIndex();
            if (track < 0) {
                return END_OF_STREAM;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1 << 20);
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                return END_OF_STREAM;
            }
            byte[] data = new byte[size];
            buffer.position(0);
            buffer.get(data);
            long pts = extractor.getSampleTime();
            extractor.advance();
            synchronized (OPENED) {
                packet.packetHandle = ++lastHandle;
            }
            packet.trackIndex = track;
            PACKETS.put(packet.packetHandle, new Object[]{track, data, pts});
            return 0;
        }
    }

    /** Queues the packet (a zero handle: the end of the stream) into the track's decoder. */
    public static long sendPacket(long handle, int trackIndex, PacketInfo packet) {
        MediaCodec codec = codecFor(handle, trackIndex);
        if (codec == null) {
            return UNAVAILABLE;
        }
        int input = codec.dequeueInputBuffer(100000);
        if (input < 0) {
            return NEEDS_PACKET;
        }
        Object[] read = packet.packetHandle == 0 ? null : PACKETS.get(packet.packetHandle);
        if (read == null) {
            codec.queueInputBuffer(input, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        } else {
            byte[] data = (byte[]) read[1];
            ByteBuffer buffer = codec.getInputBuffer(input);
            if (data.length > buffer.remaining()) {
                codec.queueInputBuffer(input, 0, 0, (Long) read[2], 0);
                return UNAVAILABLE;
            }
            buffer.put(data);
            codec.queueInputBuffer(input, 0, data.length, (Long) read[2], 0);
        }
        return 0;
    }

    /** A decoded frame of the track, or logic error 18 while the decoder has none. */
    public static long recieveFrame(long handle, int trackIndex, FrameInfo frame) {
        MediaCodec codec = codecFor(handle, trackIndex);
        if (codec == null) {
            return UNAVAILABLE;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int output = codec.dequeueOutputBuffer(info, 10000);
        while (output == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED || output == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            output = codec.dequeueOutputBuffer(info, 10000);
        }
        if (output < 0) {
            return NEEDS_PACKET;
        }
        if (info.size == 0) {
            codec.releaseOutputBuffer(output, false);
            return NEEDS_PACKET;
        }
        ByteBuffer buffer = codec.getOutputBuffer(output);
        if (frame.data == null || frame.data.length < info.size) {
            frame.data = new byte[info.size];
        }
        buffer.position(info.offset);
        buffer.get(frame.data, 0, info.size);
        codec.releaseOutputBuffer(output, false);
        frame.trackIndex = trackIndex;
        frame.len = info.size;
        frame.pts = info.presentationTimeUs;
        MediaFormat format = OPENED.get(handle).getTrackFormat(trackIndex);
        if (format.containsKey(MediaFormat.KEY_WIDTH)) {
            frame.width = format.getInteger(MediaFormat.KEY_WIDTH);
            frame.height = format.getInteger(MediaFormat.KEY_HEIGHT);
        }
        return 0;
    }

    /** The track's decoder, made and started on first use. */
    private static MediaCodec codecFor(long handle, int trackIndex) {
        MediaExtractor extractor = OPENED.get(handle);
        if (extractor == null || trackIndex < 0 || trackIndex >= extractor.getTrackCount()) {
            return null;
        }
        Map<Integer, MediaCodec> codecs = CODECS.get(handle);
        synchronized (codecs) {
            MediaCodec codec = codecs.get(trackIndex);
            if (codec == null) {
                MediaFormat format = extractor.getTrackFormat(trackIndex);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("video/")) {
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
                }
                try {
                    codec = MediaCodec.createDecoderByType(mime);
                } catch (IOException | RuntimeException e) {
                    return null;
                }
                codec.configure(format, null, null, 0);
                codec.start();
                codecs.put(trackIndex, codec);
            }
            return codec;
        }
    }

    public static void destroyPacket(long handle, PacketInfo packet) {
        PACKETS.remove(packet.packetHandle);
    }
}
