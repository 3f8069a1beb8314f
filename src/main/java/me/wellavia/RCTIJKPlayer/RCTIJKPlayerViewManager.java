/*
 * Exposes RCTIJKPlayerView to React Native under the name RCTIJKPlayer and turns JavaScript
 * commands into calls on the view. getCommandsMap maps the names JavaScript sends to the integer
 * ids that receiveCommand switches on. Each new view gets the activity given at construction and
 * the latest ThemedReactContext. The playbackInfo command returns its result as an onPlaybackInfo
 * device event rather than as a return value.
 */
package me.wellavia.RCTIJKPlayer;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * React Native view manager
 */
public class RCTIJKPlayerViewManager extends ViewGroupManager<RCTIJKPlayerView> {

    /**
     * These ids must match the values in getCommandsMap. receiveCommand throws for any id not
     * handled in its switch.
     */
    public static final int COMMAND_START = 1;
    public static final int COMMAND_STOP = 2;
    public static final int COMMAND_RESUME = 3;
    public static final int COMMAND_PAUSE = 4;
    public static final int COMMAND_SHUTDOWN = 5;
    public static final int COMMAND_SEEKTO = 6;
    public static final int COMMAND_PLAYBACK_INFO = 7;
    private static final String TAG = "RCTIJKPlayerViewManager";
    private static final String REACT_CLASS = "RCTIJKPlayer";
    /**
     * Holds the context of the most recently created view. The playbackInfo event is emitted
     * through it, so createViewInstance must have run before that command.
     */
    private ReactContext mReactContext;
    private Activity activity = null;

    public RCTIJKPlayerViewManager(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RCTIJKPlayerView createViewInstance(ThemedReactContext reactContext1) {
        // Each new view overwrites the stored context, so events go through the latest one.
        mReactContext = reactContext1;
        return new RCTIJKPlayerView(mReactContext, activity);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        return MapBuilder.of(
                "start", COMMAND_START,
                "stop", COMMAND_STOP,
                "resume", COMMAND_RESUME,
                "pause", COMMAND_PAUSE,
                "shutdown", COMMAND_SHUTDOWN,
                "seekTo", COMMAND_SEEKTO,
                "playbackInfo", COMMAND_PLAYBACK_INFO
        );
    }

    @Override
    public void receiveCommand(RCTIJKPlayerView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case COMMAND_START: {
                // start expects args to hold a map at index 0 with a "url" string, for example a
                // one-element array containing {url: ...}.
                ReadableMap map = args.getMap(0);
                String url = map.getString("url");
                Log.e(TAG, "****start URL: " + url);
                root.start(url);
                break;
            }
            case COMMAND_STOP: {
                Log.e(TAG, "stop");
                root.stop();
                break;
            }
            case COMMAND_RESUME: {
                Log.e(TAG, "resume");
                root.resume();
                break;
            }
            case COMMAND_PAUSE: {
                Log.e(TAG, "pause");
                root.pause();
                break;
            }
            case COMMAND_SHUTDOWN: {
                Log.e(TAG, "shutdown");
                root.shutdown();
                break;
            }
            case COMMAND_SEEKTO: {
                // seekTo expects a number at index 0 and passes it to the view unchanged as a
                // double.
                double position = args.getDouble(0);
                Log.e(TAG, "seekTo " + position);
                root.seekTo(position);
                break;
            }
            case COMMAND_PLAYBACK_INFO: {
                // The info map is pushed to JavaScript listeners of onPlaybackInfo, not returned
                // to the caller.
                WritableMap map = root.getPlaybackInfo();
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onPlaybackInfo", map);
                break;
            }

            default: {
                // An unlisted id such as 8 yields "Unsupported command 8 received by
                // RCTIJKPlayerViewManager."
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
            }
        }

    }

}
