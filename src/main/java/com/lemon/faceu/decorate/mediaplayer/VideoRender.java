/*
 * Forwards decoded video frames to a CameraControl and skips frames that follow the last forwarded
 * one too closely. configure records the frame size and passes the track's rotation as a filter
 * parameter. writeFrame drops any frame whose timestamp is ahead of the last one by less than one
 * frame interval, and reset clears the last timestamp so the next frame always passes.
 */
package com.lemon.faceu.decorate.mediaplayer;

import com.lemon.faceu.plugin.camera.params.CameraControl;
import com.lemon.media.data.FrameInfo;
import com.lemon.media.data.TrackInfo;

public class VideoRender implements FrameRender {

    float frameIntervalMs = 0;
    CameraControl frameSink;
    long lastTimestamp = 0;
    int videoWidth;
    int videoHeight;


    public VideoRender(CameraControl frameSink, int fps) {
        this.frameSink = frameSink;
        // Integer division, so fps must be positive; for example, fps 30 gives 33.
        frameIntervalMs = 1000/fps;
    }

    @Override
    public void configure(TrackInfo info) {
        videoWidth = info.videoWidth;
        videoHeight = info.videoHeight;
        lastTimestamp = -1;
        frameSink.setFilterParam("key_image_rotation_degree", info.videoRotaion+"");
    }

    @Override
    public void reset() {
        lastTimestamp = -1;
    }

    @Override
    public void stop() {

    }

    @Override
    public boolean isSupported(TrackInfo info) {
        return info.isVideoType;
    }

    @Override
    public void writeFrame(FrameInfo info, long ts) {
        // With an interval of 33 the window is 33000 timestamp units. For example, after 1,000,000
        // a frame at 1,020,000 is skipped and one at 1,040,000 is fed. A timestamp that is not
        // greater than the last one always passes.
        if (lastTimestamp != -1 && ts > lastTimestamp
                && (ts - lastTimestamp) < 1000 * frameIntervalMs) {
            return;
        }
        lastTimestamp = ts;
        frameSink.feedFrame(info.data, (int) info.len, info.width, info.height, info.jpeg);
    }
}
