/* Stand-in for the JNI wrapper of the native audio decoder, com.lemon.media.decoder.AudioNativeDecoder.
 * The native library is not there: a file is opened and read the way MediaNativeDecoder does it
 * (Android's MediaExtractor and MediaCodec), its audio track only, as 16-bit PCM at the file's own
 * rate (not resampled). The end of the file gives logic error 1. */
package com.lemon.media.decoder;

import com.lemon.media.data.FrameInfo;

public class AudioNativeDecoder {

    public static long createAudioDecoder(String path, int sampleRate) {
        return MediaNativeDecoder.createHandle(path, 1);
    }

    public static int getNextAudioFrame(long handle, FrameInfo frameInfo) {
        return (int) MediaNativeDecoder.nextFrame(handle, frameInfo, true);
    }

    public static int getLogicError(int code) {
        return code < 0 ? -code : 0;
    }

    public static void seekAudioToPositionUs(long handle, long positionUs) {
        MediaNativeDecoder.seek(handle, positionUs);
    }

    public static void releaseAudioDecoder(long handle) {
        MediaNativeDecoder.release(handle);
    }
}
