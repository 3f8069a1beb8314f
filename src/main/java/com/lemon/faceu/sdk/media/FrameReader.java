/*
 * Contract for a frame source that is initialised, opened, seeked and read into a texture by frame
 * ids, with per-frame and track metadata, Observable-based prefetching, and close or uninit for
 * teardown. Every method that can fail throws FrameLoadException, which is unchecked.
 */
package com.lemon.faceu.sdk.media;

import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

import io.reactivex.Observable;

public interface FrameReader {
    void init() throws FrameLoadException;
    void seek(long timeUs) throws FrameLoadException;
    void readFrames(int[] frameIds, int textureId, int width) throws FrameLoadException;
    int[] getFrameIds() throws FrameLoadException;
    TrackInfo getTrackInfo(int textureId) throws FrameLoadException;
    FrameInfo getFrameInfo(int frameId);
    Observable<Integer> prefetch(int... frameId);
    boolean isReady();
    void open() throws FrameLoadException;
    void close();
    void remove(int frameId);
    void uninit();
}
