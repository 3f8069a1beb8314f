/*
 * Provides TTPlayerView to JavaScript as the component "TTPlayer" and maps command names to
 * integer ids. receiveCommand then calls the matching method on the target view. The playbackInfo
 * command has no return path, so its result is sent as a device event. That emit uses
 * mReactContext, which is set only in createViewInstance, so commands work only after a view has
 * been created.
 */
package com.ss.android.eyeu.stories.component.ttplayer;

import android.app.Activity;
import android.util.Log;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

import javax.annotation.Nullable;

public class TTPlayerViewManager extends SimpleViewManager<TTPlayerView> {
    // -------------Command-------------
    public static final int COMMAND_START = 1;
    /**
     * These ids must match the values that getCommandsMap binds to each JavaScript command name.
     */
    public static final int COMMAND_STOP = 2;
    public static final int COMMAND_RESUME = 3;
    public static final int COMMAND_PAUSE = 4;
    public static final int COMMAND_SHUTDOWN = 5;
    public static final int COMMAND_SEEKTO = 6;
    public static final int COMMAND_PLAYBACK_INFO = 7;
    // -------------Command-------------
    private static final String REACT_CLASS = "TTPlayer";
    private static final String TAG =  "TTPlayerViewManager";
    private Activity activity = null;
    /**
     * Holds the context of the most recently created view and is used to emit playback info.
     */
    private ReactContext mReactContext;


    /**
     * Package-private, so only code in this package can create the manager.
     */
    TTPlayerViewManager() {

    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected TTPlayerView createViewInstance(ThemedReactContext reactContext) {
        this.mReactContext = reactContext;
        return new TTPlayerView(reactContext);
    }

    @Override
    @Nullable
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
    public void receiveCommand(TTPlayerView root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case COMMAND_START: {
                ReadableMap map = args.getMap(0);
                String url = map.getString("url");
                Log.e(TAG, "****start URL: " + url);
                root.play(url);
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
            case COMMAND_SHUTDOWN:{
                Log.e(TAG, "shutdown");
                root.shutdown();
                break;
            }
            case COMMAND_SEEKTO: {
                // The position is passed on to the view unchanged as a double.
                double d = args.getDouble(0);
                Log.e(TAG, "seekTo " + d);
                root.seekTo(d);
                break;
            }
            case COMMAND_PLAYBACK_INFO: {
                // The info goes out as the global event "onPlaybackInfo", so JavaScript must
                // subscribe to the device event emitter to receive it.
                WritableMap item = root.getPlaybackInfo();
                mReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("onPlaybackInfo", item);
                break;
            }
            default: {
                // For example, commandId 8 throws "Unsupported command 8 received by
                // TTPlayerViewManager."
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
            }
        }
    }


}
