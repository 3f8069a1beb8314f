package com.ss.android.eyeu.stories;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.transfer.StoryReleaser;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.eyeu.base.BaseFragment;
import com.ss.android.eyeu.common.main.EyeUApplication;

import java.io.File;

/**
 * The main screen's stories tab (index 2). Its page is the React Native stories script's; this
 * fragment hosts it, hands the record screen's results to the script's modules (RecordModule gets
 * them through the instance manager) and releases stories sent from the send screen.
 */
public class StoriesFragment extends BaseFragment {

    private Promise pickerPromise;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** The promise of the script's openRecord call; a cancelled record screen rejects it. */
    public void setPickerPromise(Promise promise) {
        pickerPromise = promise;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK && pickerPromise != null) {
            pickerPromise.reject("E_PICKER_CANCELLED", "User cancelled image selection");
            pickerPromise = null;
            return;
        }
        ReactInstanceManager manager = reactManager();
        if (manager != null) {
            manager.onActivityResult(getActivity(), requestCode, resultCode, data);
        }
    }

    public void onTabShown() {
        emit("storyTabShown", true);
    }

    public void onTabHidden() {
        emit("storyTabHidden", true);
    }

    /**
     * Releases a story from the send screen: a picture (type 1) is uploaded first; a video comes
     * uploaded, as the JSON of its VideoMessage.
     */
    public void postStory(String mediaJson, int mediaType, Uri mediaUri) {
        if (mediaType == 1) {
            UploadHelper.uploadImage(new File(mediaUri.getPath()), 1, new UploadCallback.ImageCallbackAdapter() {
                @Override
                public void onSuccess(ImageMessage message) {
                    StoryReleaser.releaseImageStory(message);
                    emit("refreshStory", "story");
                }
            }).execute2();
        } else {
            VideoMessage message = MessageFactory.gson.fromJson(mediaJson, VideoMessage.class);
            if (message != null) {
                StoryReleaser.releaseVideoStory(message);
                emit("refreshStory", "story");
            }
        }
    }

    private ReactInstanceManager reactManager() {
        Activity activity = getActivity();
        return activity == null ? null
                : ((EyeUApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    private void emit(String event, Object data) {
        ReactInstanceManager manager = reactManager();
        ReactContext context = manager == null ? null : manager.getCurrentReactContext();
        if (context != null) {
            context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(event, data);
        }
    }
}
