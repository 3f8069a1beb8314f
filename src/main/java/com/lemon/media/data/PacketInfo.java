package com.lemon.media.data;

/**
 * A demuxed packet of a track, held by the native decoder under packetHandle.
 */
public class PacketInfo {
    public int trackIndex;
    public long packetHandle;
}
