/* Stand-in for the JNI wrapper of the native audio decoder, com.lemon.media.decoder.AudioNativeDecoder.
 * The native library is not there: no decoder opens and every read reports an error. */
package com.lemon.media.decoder;

import com.lemon.media.data.FrameInfo;

public class AudioNativeDecoder {

    public static long createAudioDecoder(String path, int sampleRate) {
        return -1L;
    }

    public static int getNextAudioFrame(long handle, FrameInfo frameInfo) {
        return -1;
    }

    public static int getLogicError(int code) {
        return code < 0 ? -code : 0;
    }

    public static void seekAudioToPositionUs(long handle, long positionUs) {
    }

    public static void releaseAudioDecoder(long handle) {
    }
}
