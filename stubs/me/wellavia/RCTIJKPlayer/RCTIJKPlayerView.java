/* Stand-in for the ijkplayer React Native module's player view (me.wellavia.RCTIJKPlayer;
 * ijkplayer is not served): keeps what the manager's commands set (URL, play state, position)
 * and reports it; it decodes and shows nothing. */
package me.wellavia.RCTIJKPlayer;

import android.app.Activity;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;

public class RCTIJKPlayerView extends FrameLayout {

    private String url;
    private boolean playing;
    private double position;

    public RCTIJKPlayerView(ReactContext context, Activity activity) {
        super(context);
    }

    public void start(String url) {
        this.url = url;
        position = 0;
        playing = true;
    }

    public void stop() {
        playing = false;
        position = 0;
    }

    public void resume() {
        playing = url != null;
    }

    public void pause() {
        playing = false;
    }

    public void shutdown() {
        stop();
        url = null;
    }

    public void seekTo(double position) {
        this.position = position;
    }

    public WritableMap getPlaybackInfo() {
        WritableMap info = Arguments.createMap();
        info.putString("url", url);
        info.putBoolean("playing", playing);
        info.putInt("currentTime", (int) position);
        return info;
    }
}
