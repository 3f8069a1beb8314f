/*
 * A React Native view manager for an "RCTAvatarView" component whose JS commands play a circular
 * reveal or conceal animation, or prefetch images into Fresco's disk cache. The animations play
 * over a story wrapper in the main activity. createViewInstance must run before any command,
 * because it caches the React context, the current MainActivity and that wrapper. The avatarInfo
 * prop supplies the cover URL handed to each animation. Each animation reports its phases to JS as
 * device events carrying "reveal" or "conceal", and the shared isRunning flag refuses a new
 * animation once one has started.
 */
package com.ss.android.eyeu.stories.component.circularReveal;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.transition.Transition;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.R;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * One manager serves every view it creates, so the fields below are overwritten by each new
 * instance.
 */
public class CircularRevealManager extends ViewGroupManager<RelativeLayout> {
    /**
     * JS command ids: getCommandsMap maps command names to these ids, and receiveCommand switches
     * on them.
     */
    public static final int COMMAND_CLICK_TO_PRESENT = 1;
    public static final int COMMAND_SET_ORIGIN_POSITION = 2;
    public static final int COMMAND_CLICK_TO_DIMISS = 3;
    public static final int COMMAND_PREFETCH = 4;

    public static final String REACT_CLASS = "RCTAvatarView";
    /**
     * Payload strings sent with every transition event, telling JS which animation the event
     * belongs to.
     */
    public static final String REVEAL = "reveal";
    public static final String CONCEAL = "conceal";
    /**
     * Event names emitted through RCTDeviceEventEmitter, one for each
     * Transition.TransitionListener callback.
     */
    public static final String TRANSITION_START = "onTransitionStart";
    public static final String TRANSITION_END = "onTransitionEnd";
    public static final String TRANSITION_CANCEL = "onTransitionCancel";
    public static final String TRANSITION_PAUSE = "onTransitionPause";
    public static final String TRANSITION_RESUME = "onTransitionResume";

    private RelativeLayout container;
    private RelativeLayout wrapper;
    private FrameLayout storyAnimateWrapper;
    private CircularRevealView circularRevealView;

    private ReactContext mContext;
    private MainActivity mMainActivity;
    /**
     * Set true in onTransitionStart and false in onTransitionEnd; both animate methods do nothing
     * while it is true.
     */
    private boolean isRunning = false;
    /**
     * Empty until setAvatarInfo supplies a URL; it is passed to the reveal view's large avatar
     * image.
     */
    private String showCoverUrl= "";

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected RelativeLayout createViewInstance(ThemedReactContext reactContext) {
        mContext = reactContext;
        mMainActivity = (MainActivity) mContext.getCurrentActivity();
        container = (RelativeLayout) LayoutInflater.from(reactContext).inflate(R.layout.story_list_item, null);
        // The wrapper is looked up in the activity's story container, not in the returned view, so
        // the animation draws outside this component's own bounds.
        wrapper = (RelativeLayout) mMainActivity.getStoryContainer().getContentView().findViewById(R.id.story_wrapper);
        return container;
    }

    @RequiresApi
    public CircularRevealView getCircularRevealViewInstance(Context context) {
        return new CircularRevealView(context);
    }

    @RequiresApi
    private void animateRevealShow(final RelativeLayout container, @Nullable ReadableArray options) {
        // The animation is skipped with no events when there is no activity or wrapper, or while
        // another transition is running.
        if (mMainActivity != null && wrapper != null && !isRunning) {
            if(circularRevealView == null) {
                circularRevealView = this.getCircularRevealViewInstance(mMainActivity);
            }
            // A fresh instance is used for every reveal; its cached layout starts empty, so each
            // reveal inflates story_list again. Conceal instead reuses circularRevealView.
            final CircularRevealView newReveal = new CircularRevealView(mMainActivity);

            newReveal.startReveal(mMainActivity, wrapper, showCoverUrl, options, new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    isRunning = true;
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_START, REVEAL);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // On end, the flag is cleared and the animate wrapper is emptied and hidden,
                    // so the overlay stops covering the screen; the end event is emitted between
                    // those steps.
                    isRunning = false;
                    storyAnimateWrapper = wrapper.findViewById(R.id.story_animate_wrapper);
                    storyAnimateWrapper.removeAllViews();
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_END, REVEAL);
                    storyAnimateWrapper.setVisibility(View.GONE);
                }

                // Cancel, pause and resume only forward events; isRunning is left as it is.
                @Override
                public void onTransitionCancel(Transition transition) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_CANCEL, REVEAL);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_PAUSE, REVEAL);
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_RESUME, REVEAL);
                }
            });
        }
    }

    @RequiresApi
    private void animateRevealHide(final RelativeLayout container, @Nullable ReadableArray options) {
        if (mMainActivity != null && wrapper != null && !isRunning) {
            if(circularRevealView == null) {
                circularRevealView = this.getCircularRevealViewInstance(mMainActivity);
            }
            // Conceal reuses the shared circularRevealView, which keeps the layout it inflated on
            // its first run.
            circularRevealView.startConceal(mMainActivity, wrapper, showCoverUrl, options, new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    isRunning = true;
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_START, CONCEAL);
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    isRunning = false;
                    storyAnimateWrapper = wrapper.findViewById(R.id.story_animate_wrapper);
                    storyAnimateWrapper.removeAllViews();
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_END, CONCEAL);
                    storyAnimateWrapper.setVisibility(View.GONE);
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_CANCEL, CONCEAL);
                }

                @Override
                public void onTransitionPause(Transition transition) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_PAUSE, CONCEAL);
                }

                @Override
                public void onTransitionResume(Transition transition) {
                    mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(TRANSITION_RESUME, CONCEAL);
                }
            });
        }
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // JS calls commands by these names, and React maps each name to the matching id.
        return MapBuilder.of("clickToPresent", COMMAND_CLICK_TO_PRESENT, "setOriginPosition", COMMAND_SET_ORIGIN_POSITION, "clickToDismiss", COMMAND_CLICK_TO_DIMISS, "prefetch", COMMAND_PREFETCH);
    }

    @Override
    public void receiveCommand(RelativeLayout root, int commandId, @Nullable ReadableArray args) {
        super.receiveCommand(root, commandId, args);
        switch (commandId) {
            case COMMAND_CLICK_TO_PRESENT:
                // android.transition needs API 21, so on older devices present and dismiss do
                // nothing and send no events.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateRevealShow(root,args);
                }
                break;
            case COMMAND_SET_ORIGIN_POSITION:
                setOriginPosition(args);
                break;
            case COMMAND_CLICK_TO_DIMISS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    animateRevealHide(root,args);
                }
                break;
            case COMMAND_PREFETCH:
                prefetchImage(args);
                break;

            default:
                // Any id outside the four listed ones is rejected with an exception that names the
                // id and this class.
                throw new IllegalArgumentException(String.format(
                        "Unsupported command %d received by %s.",
                        commandId,
                        getClass().getSimpleName()));
        }
    }
    public void setOriginPosition(ReadableArray imageInfo) {
    }

    public void prefetchImage(ReadableArray imageList){
        // args must be non-null. Null entries are skipped, and each other entry is read as a
        // string, parsed into a Uri and queued for disk caching. For example, ["a", null, "b"]
        // queues two requests.
        for (int i = 0; i < imageList.size(); i++) {
            if (!imageList.isNull(i)) {
                ImageRequest imageRequest =
                        ImageRequestBuilder
                                .newBuilderWithSource(Uri.parse(imageList.getString(i)))
                                .build();
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                // The caller context passed to Fresco is null.
                imagePipeline.prefetchToDiskCache(imageRequest, null);
            }
        }
    }

    @ReactProp(name = "avatarInfo")
    public void setAvatarInfo(final RelativeLayout root, ReadableMap avatarInfo) {
        // The URL is replaced only when show_cover_url is present and non-null; otherwise the
        // earlier value is kept.
        if (avatarInfo != null) {
            if (avatarInfo.hasKey("show_cover_url") && !avatarInfo.isNull("show_cover_url")) {
                showCoverUrl = avatarInfo.getString("show_cover_url");
            }
        }
    }
}
