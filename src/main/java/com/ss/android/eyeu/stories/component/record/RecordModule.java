/*
 * React Native module, exposed to JavaScript as RecordJump, that opens the recording screen and
 * settles a JavaScript promise with what the user produced. openRecord stores the promise and
 * starts VideoActivity through the StoriesFragment of the current MainActivity. The result returns
 * through onActivityResult, which either resolves with video data or passes an image to
 * uploadImage, whose callback settles the same stored promise. That field is the state shared
 * across these calls, so a second openRecord before a result arrives replaces the first promise.
 */
package com.ss.android.eyeu.stories.component.record;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.ss.android.chat.sdk.im.MessageFactory;
import com.ss.android.chat.sdk.im.message.ImageMessage;
import com.ss.android.chat.sdk.im.message.VideoMessage;
import com.ss.android.chat.upload.UploadCallback;
import com.ss.android.chat.upload.UploadHelper;
import com.ss.android.chat.upload.util.UploadUtils;
import com.ss.android.eyeu.MainActivity;
import com.ss.android.eyeu.stories.StoriesFragment;
import com.ss.android.eyeu.video.ui.VideoActivity;
import com.ss.android.mediaselector.bean.SelectorMediaBase;

import java.io.File;
import java.util.ArrayList;

public class RecordModule extends ReactContextBaseJavaModule implements ActivityEventListener{

    private static final int REQUEST_IMAGE_SELECT_CODE = 1000;
    private static final int REQUEST_IMAGE_TAKE_VIDEO = 1001;
    private static final String E_PICKER_ERROR_KEY = "E_PICKER_ERROR";
    private static final String E_PICKER_ERROR_MSG = "error";
    private static final String E_PICKER_CANCELLED_KEY = "E_PICKER_CANCELLED";
    private static final String E_PICKER_CANCELLED_MSG = "User cancelled image selection";
    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";

    private ReactContext mReactContext;
    private Promise mPickerPromise;

    public RecordModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Registering here is what lets onActivityResult receive results delivered to the React
        // activity.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "RecordJump";
    }

    @ReactMethod
    public void openRecord(ReadableMap params, final Promise promise) {
        // The cast assumes the current activity is a MainActivity; a null activity is rejected
        // just below.
        MainActivity currentActivity = (MainActivity) getCurrentActivity();

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
            return;
        }

        mPickerPromise = promise;
        Intent intent = new Intent(currentActivity, VideoActivity.class);

        StoriesFragment storiesFragment = currentActivity.getStoriesFragment();
        storiesFragment.setPickerPromise(mPickerPromise);
        storiesFragment.startActivityForResult(intent,REQUEST_IMAGE_TAKE_VIDEO);
    }




    /**
     * Uploads the file at the URI's path and settles the stored promise: success resolves with
     * image_url and type 0, and failure rejects with E_PICKER_ERROR.
     */
    public void uploadImage(Uri uri) {
        File file = new File(uri.getPath());
        UploadHelper.uploadImage(file, 1, new UploadCallback.ImageCallbackAdapter(){
            @Override
            public void onSuccess(final ImageMessage message) {
                WritableMap map = Arguments.createMap();
                map.putString("image_url",message.url);
                map.putInt("type",0);
                mPickerPromise.resolve(map);
            }
            @Override
            public void onError(Throwable e, String msg) {
                mPickerPromise.reject(E_PICKER_ERROR_KEY,E_PICKER_ERROR_MSG);
            }
        }).execute2();
    }

    @Override
    public void onActivityResult(
            Activity activity,
            int requestCode,
            int resultCode,
            Intent intent) {
        // Results are handled only while a promise is stored; a result code other than RESULT_OK
        // leaves that promise unsettled here.
        if (mPickerPromise != null) {

            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_IMAGE_SELECT_CODE) {
                    // For request 1000, each selected item's path is parsed as a URI and uploaded
                    // in turn, all against the one stored promise.
                    ArrayList<SelectorMediaBase> list = intent.getParcelableArrayListExtra("image_select_result");
                    if (!UploadUtils.isEmpty(list)) {
                        for (SelectorMediaBase selectorMediaBase : list) {
                            Uri uri = Uri.parse(selectorMediaBase.path);
                            uploadImage(uri);
                        }
                    }
                } else if (requestCode == REQUEST_IMAGE_TAKE_VIDEO) {
                    if (intent != null) {
                        // The media type defaults to 1 when the extra is absent, so such a result
                        // takes the image upload path.
                        int mediaType = intent.getIntExtra("meida_type_key", 1);
                        final Uri uri = intent.getParcelableExtra("edited_file_uri_key");

                        // Only file-scheme URIs are accepted, because uploadImage reads the URI's
                        // path as a local file.
                        if (uri == null || !"file".equals(uri.getScheme())) {
                            mPickerPromise.reject(E_PICKER_ERROR_KEY,E_PICKER_ERROR_MSG);
                            return;
                        }

                        if (mediaType == 1) {
                            uploadImage(uri);
                        } else {
                            // Any type other than 1 is handled as video: the JSON extra is parsed
                            // with the shared Gson instance and resolved with type 1, the video id
                            // and the cover URL.
                            String videoMessageJson = intent.getStringExtra("media_file_video_message");
                            VideoMessage videoMessage = MessageFactory.gson.fromJson(videoMessageJson, VideoMessage.class);
                            WritableMap map = Arguments.createMap();
                            map.putInt("type", 1);
                            map.putString("video_id", videoMessage.videoId);
                            map.putString("cover_url",videoMessage.cover);
                            mPickerPromise.resolve(map);
                            // Clearing the field makes the null check above ignore any later
                            // result until openRecord stores a new promise.
                            mPickerPromise = null;
                        }
                    }
                } else {
                    // A RESULT_OK carrying an unrecognised request code rejects the stored
                    // promise.
                    mPickerPromise.reject(E_PICKER_ERROR_KEY,E_PICKER_ERROR_MSG);
                }

            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }



}
