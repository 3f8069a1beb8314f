/*
 * A reusable frame holding a fixed-size direct byte buffer and a timestamp. The buffer is reused
 * as frames cycle through a JitterBuffer, and the timestamp is not reset between uses.
 */
package com.lemon.faceu.core.ffmpeg;

import java.nio.ByteBuffer;

public final class MediaFrame {

    private ByteBuffer buffer;

    private long mTimeStamp;

    public MediaFrame(int bufferSize) {
        buffer = ByteBuffer.allocateDirect(bufferSize);
        buffer.position(0);
        mTimeStamp = 0;
    }

    public ByteBuffer getBuffer() { return buffer; }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    public void setTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }
}
