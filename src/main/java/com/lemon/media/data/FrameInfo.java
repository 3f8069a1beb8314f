package com.lemon.media.data;

/**
 * One decoded frame: its track, presentation time (us), bytes (the first len of data), and for
 * video its size and whether data holds a JPEG.
 */
public class FrameInfo {
    public int trackIndex;
    public long pts;
    public byte[] data;
    public long len;
    public int width;
    public int height;
    public boolean jpeg;
}
