package com.lemon.media.data;

/**
 * What a media track holds: video size, rotation and frame rate, or audio format.
 */
public class TrackInfo {
    public int trackIndex;
    public boolean isVideoType;
    public int videoWidth;
    public int videoHeight;
    public int videoRotaion;
    public float videoFrameRate;
    public int audioChannels;
    public int audioChannelLayout;
    public int audioSamplesPerS;
    public int audioBytesPerSample;
    public int audioBytesPerS;
}
