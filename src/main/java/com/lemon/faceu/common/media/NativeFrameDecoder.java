/*
 * Decoder thread for one track: it opens its own MediaExtractor, seeks to the sync frame at or
 * before the start time and runs a MediaCodec decoder until the stream ends or it is canceled.
 * Each output is copied into an array from the byte pool, wrapped in a FrameInfo from the frame
 * pool and handed to the listener, which then holds both. Callbacks stop once canceled, and the
 * extractor and codec are released when the loop exits or fails.
 */
package com.lemon.faceu.common.media;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lemon.faceu.common.utlis.ByteArrayPool;
import com.lemon.faceu.sdk.utils.LoadSpec;
import com.lemon.media.data.FrameInfo;

/**
 * 解码音频或视频帧
 */
@TargetApi(16)
public class NativeFrameDecoder extends CancelableThread{
    /*---------------- input parameters ----------------*/
    private String filePath;
    private int trackIndex;
    private long startTimeUs;
    private boolean mIsVideo;
    private FrameDecodeListener listener;
    private ByteArrayPool bytePool;
    private FrameCache framePool;


    /*---------------- internal parameters --------------*/
    private MediaExtractor extractor;
    private MediaCodec codec;
    /**
     * Scratch array reused across passes for codec output; it only grows, so frames are copied out
     * of it at their exact length.
     */
    private byte[] buffer;

    /**
     * @param filePath      数据源地址
     * @param trackIndex    轨道ID
     * @param startTimeUs   where reading starts, from the nearest sync frame before it
     * @param bytePool      对象池
     * @param listener      解码监听接口
     */
    public NativeFrameDecoder(String filePath, int trackIndex, long startTimeUs, FrameCache framePool, ByteArrayPool bytePool, FrameDecodeListener listener) {
        super("FrameNativeDecoder");
        this.filePath = filePath;
        this.trackIndex = trackIndex;
        this.startTimeUs = startTimeUs;
        this.listener = listener;
        this.framePool = framePool;
        this.bytePool = bytePool;
    }

    @Override
    protected void runWork() throws Exception {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        LoadSpec.IntHolder outCodecId = new LoadSpec.IntHolder(-1);

        LoadSpec.SizeHolder sizeHolder = new LoadSpec.SizeHolder(-1, -1);

        extractor = new MediaExtractor();
        extractor.setDataSource(filePath);
        MediaFormat newFormat = extractor.getTrackFormat(trackIndex);
        String mime = newFormat.getString(MediaFormat.KEY_MIME);
        // Chooses the output path below: video is read as an NV21 image, audio as raw bytes.
        mIsVideo = mime.startsWith("video/");
        extractor.selectTrack(trackIndex);
        extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        codec = MediaCodec.createDecoderByType(mime);
        codec.configure(newFormat, null, null, 0);
        codec.start();

        boolean sawInputEos = false, decodeDone = false;

        //循环取帧
        while (!isCanceled() && !decodeDone) {

            outCodecId.value = -1;
            // Audio never fills sizeHolder, so this reset leaves audio frames with width and
            // height of -1.
            sizeHolder.width = -1;
            sizeHolder.height = -1;

            //写入ByteBuffer
            if (!sawInputEos) {
                // Feeds every sample the codec can take right now, since the zero timeout ends the
                // inner loop once no input buffer is free; after the extractor runs out, the
                // end-of-stream marker is retried each pass until a buffer accepts it.
                if (extractor.getSampleTrackIndex() >= 0) {
                    while (MediaCodecUtils.feedInputSample(codec, extractor, 0/* timeout us*/) >= 0) {
                        extractor.advance();    //切换到下一个采样buffer，会清空当前采样buffer
                    }
                } else {
                    sawInputEos = MediaCodecUtils.queueEndOfStream(codec, 0 /* timeout us*/);
                }
            }

            byte[] data;
            int size;
            if (mIsVideo) {
                data = MediaCodecUtils.dequeueOutputImage(codec, buffer, outCodecId, sizeHolder, info,
                        5000/*微秒*/);
                // NV21 frame length from the crop size, e.g. 1280x720 gives 1382400 bytes.
                size = sizeHolder.width * sizeHolder.height * 3 / 2;
            } else {
                data = MediaCodecUtils.dequeueOutputBytes(codec, buffer, outCodecId, info,
                        5000/*微秒*/);
                size = info.size;
            }

            if (data != null) {
                buffer = data;
                FrameInfo frameInfo = framePool.obtain();
                frameInfo.trackIndex = trackIndex;
                // The copy is needed because buffer is overwritten on the next pass while the
                // listener keeps the frame.
                frameInfo.data = bytePool.take(size);
                System.arraycopy(buffer, 0, frameInfo.data, 0, size);
                frameInfo.pts = info.presentationTimeUs;
                frameInfo.len = size;
                frameInfo.width = sizeHolder.width;
                frameInfo.height = sizeHolder.height;
                if(!isCanceled() && listener != null){
                    listener.onFrameDecoded(frameInfo);
                }
            }

            if (outCodecId.value == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (!isCanceled() && listener != null){
                    listener.onFormatChanged(codec.getOutputFormat());
                }
            }

            // Finishing needs both the queued end-of-stream marker and an output buffer flagged
            // end of stream, so frames still inside the codec are drained first.
            if (sawInputEos && (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                if (!isCanceled() && listener != null){
                    listener.onDecodeFinished();
                }
                decodeDone = true;
            }

        }
    }

    @Override
    protected void onError(Exception e) {
        if(!isCanceled() && listener != null){
            listener.onError(e);
        }
    }

    /**
     * Runs on this thread after runWork ends or fails, so the codec is released only by the thread
     * that used it.
     */
    @Override
    protected void runCleanup() {
        if(extractor != null){
            extractor.release();
            extractor = null;
        }
        if (codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
    }
}
