/*
 * Answers a web page's file-input request by launching a capture app or a content chooser, then
 * hands the picked or captured Uri back to the WebView. onShowFileChooser stores the WebView
 * callback and calls openFileChooser. openFileChooser works out the capture mode, checks
 * permissions and launches through startActivity with a fixed request code. The host must forward
 * its onActivityResult here. That method matches the code, reads the result or falls back to the
 * photo at cameraImagePath, and answers the stored callback once before clearing it. The
 * callbacks, cameraImagePath and pendingFallback are state shared across these steps.
 */
package com.lemon.faceu.business.web.webjs;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lemon.faceu.common.settings.AppSettings;
import com.lm.components.permission.PermissionChecker;
import com.lm.components.permission.PermissionRequest;
import com.lm.components.permission.lists.PermissionCallback;
import com.lm.components.permission.lists.PermissionLists;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 用于处理h5上传/选取文件，支持Android 5.0以上
 */
public class WebFileChooserClient extends WebChromeClient {

    private ValueCallback<Uri> fileCallback;
    private ValueCallback<Uri[]> filePathCallback; // Lollipop +
    private WeakReference<Activity> activityRef;
    private WeakReference<Fragment> fragmentRef;
    /**
     * Request code used for every launch; onActivityResult ignores results carrying any other
     * code.
     */
    private static final int FILE_CHOOSER_REQUET_CODE = 0x0400;
    /**
     * Set while the fallback chooser is open after no capture app was found; a cancel in that
     * state answers the pending callback with no result.
     */
    private boolean pendingFallback = false;
    /**
     * Path of the JPEG that the most recently built image-capture intent asks the camera to write.
     * It is reset to null each time a chooser opens, so a non-null value means a capture intent
     * was offered for the current request.
     */
    private String cameraImagePath;

    public WebFileChooserClient(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    /**
     * 只支持Android 5.0以上
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Returning true claims the request, so the stored callback must later be answered through
        // onReceiveValue, either in onActivityResult or on failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.filePathCallback = filePathCallback;
            // Capture is passed empty, so the mode comes from any "capture=" entry among the
            // accept types, or stays "filesystem".
            this.openFileChooser(fileChooserParams.getAcceptTypes(), "");
            return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // When a host activity is alive, returns a full-size FrameLayout with a centred spinner to
        // show while video loads; otherwise it uses the default view.
        Context context = getContext();
        if (context != null) {
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ProgressBar progressBar = new ProgressBar(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            frameLayout.addView(progressBar, params);
            return frameLayout;
        }
        return super.getVideoLoadingProgressView();
    }

    /**
     * Must be called from the host's onActivityResult, because the chosen file only reaches the
     * page through this method.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_REQUET_CODE) {
            return;
        }

        if (activityRef == null && fragmentRef == null)
            return;

        // A cancel from the fallback chooser, opened after no capture app was found, resolves the
        // request with no file.
        if (resultCode == Activity.RESULT_CANCELED && pendingFallback) {
            pendingFallback = false;
            answerPendingCallbacks();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && filePathCallback != null) {
            Uri[] results = null;

            // parseResult gives null on cancel or when no data is returned. A camera writing to
            // EXTRA_OUTPUT usually returns no data, so the photo at cameraImagePath is used
            // instead.
            results = FileChooserParams.parseResult(resultCode, intent);
            // 没有返回结果时，尝试使用相机拍摄的照片
            if (results == null && cameraImagePath != null) {
                File file = new File(cameraImagePath);

                if (file.exists()) {
                    Uri cameraPictureUri = getUriForPath(cameraImagePath);
                    // Tells the media scanner about the new photo so that it becomes visible in
                    // the media store.
                    Intent updateContent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraPictureUri);
                    AppSettings.getInstance().getContext().sendBroadcast(updateContent);
                    results = new Uri[]{cameraPictureUri};
                }
            }

            // A null array tells the WebView that no file was chosen; clearing the field prevents
            // a second answer.
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;

        } else if (fileCallback != null) {
            // Legacy single-Uri branch: the result is taken from the intent's data only when the
            // result is RESULT_OK.
            Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;

            if (result == null && intent == null && resultCode == Activity.RESULT_OK && cameraImagePath != null) {
                File cameraFile = new File(cameraImagePath);

                if (cameraFile.exists()) {
                    Uri cameraPictureUri = getUriForPath(cameraImagePath);
                    Intent updateContent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, cameraPictureUri);
                    AppSettings.getInstance().getContext().sendBroadcast(updateContent);
                }

            }

            fileCallback.onReceiveValue(result);
            fileCallback = null;
        }

        // Reset after any delivered result so that a later cancel is not mistaken for a fallback
        // cancel.
        pendingFallback = false;
    }

    private void openFileChooser(String[] acceptTypes, String capture) {
        try {
            String captureMode = "filesystem";
            // An empty accept array throws here; the catch below logs and answers the pending
            // callback with no result, so no chooser opens.
            final String _acceptType = acceptTypes[0];
            if (!TextUtils.isEmpty(capture)) {
                captureMode = capture;
            }

            // capture字段：accept="image/*" capture=camera，照样还是如果有video/*的话还是不能指定拍摄视频
            if (captureMode.equals("filesystem")) {
                for (String acceptTypesNode : acceptTypes) {
                    String[] acceptTypeArr = acceptTypesNode.split("=");
                    if (acceptTypeArr.length == 2 && "capture".equals(acceptTypeArr[0])) {
                        captureMode = acceptTypeArr[1];
                    }
                }
            }
            // Clears any photo path from an earlier request, so an old file is never returned for
            // this one.
            cameraImagePath = null;

            // Only these three exact types take the capture path. Others, such as "image/png", go
            // straight to the generic chooser.
            if (_acceptType.equals("image/*") || _acceptType.equals("video/*") || _acceptType.equals("audio/*")) {

                // Both CAMERA and WRITE_EXTERNAL_STORAGE are required, since image capture writes
                // into public DCIM storage.
                boolean permissionChecked = PermissionChecker.hasPermissions(AppSettings.getInstance().getContext(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE});

                if (permissionChecked) {
                    launchCaptureIntent(_acceptType, captureMode);
                } else {
                    // Final copy of the mode so that the anonymous permission callback can read
                    // it.
                    final String _capture = captureMode;
                    PermissionChecker.request(PermissionRequest.of("album", new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}).withActivity(activityRef.get()), new PermissionCallback() {
                        @Override
                        public void onResult(PermissionLists result) {
                            // Capture launches only if both permissions were granted; otherwise
                            // each pending callback receives null.
                            if (result.allowedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE) && result.allowedPermissions.contains(Manifest.permission.CAMERA)) {
                                launchCaptureIntent(_acceptType, _capture);
                            } else {
                                if (filePathCallback != null) {
                                    filePathCallback.onReceiveValue(null);
                                }

                                if (fileCallback != null) {
                                    fileCallback.onReceiveValue(null);
                                }
                            }
                        }
                    });
                }
            } else {
                Intent intent = buildGetContentChooser();
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception answers the pending callbacks with null, so the page is not left
            // waiting for a result.
            answerPendingCallbacks();
        }
    }

    /**
     * Each callback is nulled after answering so that onActivityResult cannot answer it a second
     * time.
     */
    private void answerPendingCallbacks() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
        if (fileCallback != null) {
            fileCallback.onReceiveValue(null);
            fileCallback = null;
        }
    }

    private void launchCaptureIntent(String acceptType, String capture) {
        try {
            switch (acceptType) {
                case "image/*":
                    if (capture.equals("camera")) {
                        startActivity(createImageCaptureIntent());
                    } else {
                        Intent selectIntent = createChooser(createImageCaptureIntent());
                        selectIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("image/*"));
                        startActivity(selectIntent);
                    }
                    break;
                case "video/*":
                    if (capture.equals("camcorder")) {
                        startActivity(createVideoCaptureIntent());
                    } else {
                        Intent selectIntent = createChooser(createVideoCaptureIntent());
                        selectIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("video/*"));
                        startActivity(selectIntent);
                    }
                    break;
                case "audio/*":
                    if (capture.equals("microphone")) {
                        startActivity(createAudioCaptureIntent());
                    } else {
                        Intent selectIntent = createChooser(createAudioCaptureIntent());
                        selectIntent.putExtra(Intent.EXTRA_INTENT, createGetContentIntent("audio/*"));
                        startActivity(selectIntent);
                    }
                    break;
                default:
                    break;
            }
        } catch (ActivityNotFoundException activityNotFound) {
            try {
                // Set before launching, so that a cancel in the fallback chooser is recognised in
                // onActivityResult.
                pendingFallback = true;
                startActivity(buildGetContentChooser());
            } catch (ActivityNotFoundException activityInnerNotFound) {
                activityNotFound.printStackTrace();
            }
        }
    }

    /**
     * Prefers a live fragment and then a live activity; if neither is alive, nothing is launched
     * and no result comes back.
     */
    private void startActivity(Intent intent) {
        if (fragmentRef != null && fragmentRef.get() != null) {
            fragmentRef.get().startActivityForResult(intent, FILE_CHOOSER_REQUET_CODE);
        } else if (activityRef != null && activityRef.get() != null) {
            activityRef.get().startActivityForResult(intent, FILE_CHOOSER_REQUET_CODE);
        }
    }

    /**
     * Returns the host activity as the context, or null when no host is alive.
     */
    private Context getContext() {
        Context context = null;

        if (fragmentRef != null && fragmentRef.get() != null) {
            Activity activity = fragmentRef.get().getActivity();
            context = activity;
        } else if (activityRef != null && activityRef.get() != null) {
            Activity activity = activityRef.get();
            context = activity;
        }

        return context;
    }

    /**
     * The main intent picks any openable file, and the initial intents add image, video and audio
     * capture. Building the image intent here also sets cameraImagePath.
     */
    private Intent buildGetContentChooser() {
        Intent mainIntent = new Intent(Intent.ACTION_GET_CONTENT);
        mainIntent.addCategory(Intent.CATEGORY_OPENABLE);
        mainIntent.setType("*/*");

        Intent selectIntent = createChooser(createImageCaptureIntent(), createVideoCaptureIntent(), createAudioCaptureIntent());
        selectIntent.putExtra(Intent.EXTRA_INTENT, mainIntent);
        return selectIntent;
    }

    /**
     * Adds only the initial intents; callers must put EXTRA_INTENT themselves.
     */
    private Intent createChooser(Intent... intents) {
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        return chooserIntent;
    }

    private Intent createGetContentIntent(String type) {
        Intent getContentIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType(type);
        return getContentIntent;
    }

    /**
     * Side effect: creates a DCIM subfolder and stores a new millisecond-timestamped .jpg path in
     * cameraImagePath. Every call overwrites that path, so the intent built last decides which
     * file onActivityResult looks for.
     */
    private Intent createImageCaptureIntent() {
        Intent imgIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File imageStorageDir = new File(photoDir.getAbsolutePath() + File.separator + "ad-browser-photos");
        imageStorageDir.mkdirs();

        cameraImagePath = imageStorageDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        imgIntent.putExtra(MediaStore.EXTRA_OUTPUT, getUriForPath(cameraImagePath));

        return imgIntent;
    }

    /**
     * No output location is set, so any recording comes back through the returned intent's data.
     */
    private Intent createVideoCaptureIntent() {
        Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        return videoIntent;
    }

    private Intent createAudioCaptureIntent() {
        Intent audioIntent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
        return audioIntent;
    }

    private Uri getUriForPath(String filepath) {
        Uri uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppSettings.getInstance().getContext(), "com.ss.android.eyeu.provider", new File(filepath));
        } else {
            uri = Uri.fromFile(new File(filepath));
        }

        return uri;
    }

}
