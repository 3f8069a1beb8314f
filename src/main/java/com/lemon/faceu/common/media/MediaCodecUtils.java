/*
 * Helpers around MediaCodec and MediaExtractor: feeding extractor samples or an end-of-stream
 * marker into a decoder, and dequeuing output as raw bytes or as a cropped NV21 copy of the output
 * image, plus single-frame extraction and dimension probing. Dequeue helpers write the raw dequeue
 * result into the caller's holder, so negative status codes reach the caller, and return a
 * reusable byte array.
 */
package com.lemon.faceu.common.media;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.Build;

import com.lemon.faceu.common.ffmpeg.FFmpegBaseDecoder;
import com.lemon.faceu.sdk.utils.LoadSpec;
import com.lemon.faceu.sdk.utils.Logger2;

import java.nio.ByteBuffer;

/**
 * Utility functions for audio/video codec and extractor.
 */
public class MediaCodecUtils {
    /**
     * Waits up to timeout microseconds for a free input buffer; if one comes, queues it empty with
     * the end-of-stream flag and returns true, otherwise false so the caller can retry later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean queueEndOfStream(MediaCodec codec, int timeout) {
        int index;
            index = codec.dequeueInputBuffer(timeout);
        if (index >= 0) {
            //通知end-of-stream
            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            return true;
        }
        return false;
    }

    /**
     * Moves one extractor sample into the codec and returns the input buffer index used, or a
     * negative value when no buffer was free in time. When the extractor has no sample left it
     * queues a zero-length buffer without flags and returns -1, so a loop running while the result
     * is non-negative stops either way.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int feedInputSample(MediaCodec codec, MediaExtractor extractor, int timeout) {
        int index = codec.dequeueInputBuffer(timeout);
        if(index >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(index);
            // fill the buffer here
            int size = extractor.readSampleData(buffer, 0);
            if (size < 0) {
                // we have reached the end of the stream.
                codec.queueInputBuffer(index, 0, 0, 0, 0);
                return -1;
            }
            // feeding the samples to decoder.
            buffer.position(0);
            buffer.limit(size);
            codec.queueInputBuffer(index, 0, size, extractor
                    .getSampleTime(), 0 /* no flags */);
        }
        return index;
    }

    /**
     * Fetches one output buffer as bytes; outCodecId gets the raw dequeue result, including status
     * codes such as a format change, and null means no buffer was ready.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static byte[] dequeueOutputBytes(MediaCodec codec, byte[] buffer,
            LoadSpec.IntHolder outCodecId, MediaCodec.BufferInfo info, int timeout) {
        codec.getOutputBuffers();
            outCodecId.value = codec.dequeueOutputBuffer(info, timeout);
        byte[] data = null;
        if (outCodecId.value >= 0) {
            data = readOutputBuffer(codec, outCodecId.value, info, buffer);
        }
        return data;
    }

    /**
     * Limits the output buffer to info.offset through info.offset + info.size, copies those bytes
     * into the given array if it is big enough or else a new one, then releases the buffer
     * unrendered. The result can be longer than info.size, so info.size is the valid length.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static byte[] readOutputBuffer(MediaCodec codec, int codecId, MediaCodec.BufferInfo info, byte[] buffer) {
        ByteBuffer outBuf = codec.getOutputBuffer(codecId);
        byte[] data = null;
        outBuf.position(info.offset);
        outBuf.limit(info.offset + info.size);
        if (buffer == null || buffer.length < info.size) {
            buffer = new byte[info.size];
        }
        // copy from output buffer which is allocated outside of process
        outBuf.get(buffer, 0, info.size);
        data = buffer;
        codec.releaseOutputBuffer(codecId, false);
        return data;
    }

    /**
     * Copies the output image as NV21 and records its crop size; the output buffer is released
     * even with no image, in which case null is returned and size is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static byte[] readOutputImage(MediaCodec codec, int codecId, byte[] buffer, LoadSpec.SizeHolder size) {
        Image image = codec.getOutputImage(codecId);
        byte[] data = null;
        if (image != null) {
            data = imageToBytes(image, buffer);
            size.width = image.getCropRect().width();
            size.height = image.getCropRect().height();
            image.close();
        }
        codec.releaseOutputBuffer(codecId, false);
        return data;
    }

    /**
     * Image counterpart of dequeueOutputBytes: a ready buffer yields the NV21 copy with the crop
     * size filled in, otherwise null with only the status code set.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static byte[] dequeueOutputImage(MediaCodec codec, byte[] buffer,
            LoadSpec.IntHolder outCodecId, LoadSpec.SizeHolder size, MediaCodec.BufferInfo info, int timeout) {
        outCodecId.value = codec.dequeueOutputBuffer(info, timeout);
        byte[] data = null;
        if (outCodecId.value >= 0) {
            data = readOutputImage(codec, outCodecId.value, buffer, size);
        }
        return data;
    }

    /**
     * Copies the cropped planes of a decoded image into an NV21 byte array.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static byte[] imageToBytes(Image image, byte[] data) {
        return copyImagePlanes(image, data);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static byte[] copyImagePlanes(Image image, byte[] data) {
        // for multi-planar yuv code
        Rect crop = image.getCropRect();
        int width = crop.width();
        int height = crop.height();
        int area = (width * height);
        // NV21 uses 12 bits per pixel, so size is area * 3 / 2; a 640x480 crop gives 307200 luma
        // plus 153600 chroma bytes, 460800 in all.
        int size = (ImageFormat.getBitsPerPixel(ImageFormat.NV21) * area) / 8;
        if (data == null || data.length < size) {
            data = new byte[size];
        }
        byte[] rowData = null;
        int offset = 0;
        Image.Plane[] planes = image.getPlanes();
        for (int i = 0; i < planes.length; ++i) {
            int rowStride = planes[i].getRowStride();
            int pixelStride = planes[i].getPixelStride();
            ByteBuffer buf = planes[i].getBuffer();
            if (rowData == null || rowData.length < rowStride) {
                rowData = new byte[rowStride];
            }
            int shift = i == 0 ? 0 : 1;
            int w = width >> shift;
            int h = height >> shift;
            int step = i == 0 ? 1 : 2;
            // U写在V之后，交错存放（NV21）
            if (i == 1) {
                offset = area + 1;
            } else if (i == 2) {
                offset = area;
            }
            buf.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
            for (int row = 0; row < h; row++) {
                int bytesToRead;
                if (pixelStride == 1 && step == 1) {
                    buf.get(data, offset, w);
                    offset += w;
                    bytesToRead = w;
                } else {
                    // Reads only through the last needed sample rather than a full stride, e.g.
                    // 639 bytes for w = 320 and pixelStride 2, which still fits when the plane's
                    // final row is shorter than rowStride.
                    bytesToRead = pixelStride * (w - 1) + 1;
                    buf.get(rowData, 0, bytesToRead);
                    for (int col = 0; col < w; col++) {
                        data[offset] = rowData[col * pixelStride];
                        offset += step;
                    }
                }
                // Skips row padding to reach the next row; not done after the last row, since the
                // buffer may end there and a position past the limit throws.
                if (row < h - 1) {
                    buf.position(buf.position() + rowStride - bytesToRead);
                }
            }
        }
        return data;
    }

    /**
     *
     * @return 如果失败，bitmap = null
     */
    public static Bitmap extractFrame(String filePath, long timeUs, boolean keyFrame) {
        // keyFrame picks the nearest sync frame instead of the nearest frame; any failure is
        // logged and gives null, and the retriever is released in every case.
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
            int option = (keyFrame) ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC
                    : MediaMetadataRetriever.OPTION_CLOSEST;
            bitmap = retriever.getFrameAtTime(timeUs, option);
        } catch(Exception e) {
            Logger2.i("MediaCodecUtils", "get frame error:" + e.getMessage());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Logger2.i("MediaCodecUtils", "release retriever error:" + e.getMessage());
            }
        }
        return bitmap;
    }

    /**
     * Fills dim[0], dim[1] and dim[2] with width, height and rotation from an FFmpegBaseDecoder
     * opened on the file, so dim needs at least three elements.
     */
    public static void probeVideoInfo(String filePath, int[] dim) {
        FFmpegBaseDecoder decoder = new FFmpegBaseDecoder(filePath, 500000, 15000000);
        decoder.init();
        int w = decoder.getWidth();
        int h = decoder.getHeight();

        int rotation = decoder.getRotation();
        dim[0] = w;
        dim[1] = h;
        dim[2] = rotation;
    }
}
