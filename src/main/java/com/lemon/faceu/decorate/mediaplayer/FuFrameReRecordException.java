package com.lemon.faceu.decorate.mediaplayer;

/**
 * Unchecked failure of a FrameReRecorder run (no video track, recorder setup, decoding).
 */
public class FuFrameReRecordException extends RuntimeException {

    public FuFrameReRecordException(String message) {
        super(message);
    }

    public FuFrameReRecordException(Throwable cause) {
        super(cause);
    }
}
