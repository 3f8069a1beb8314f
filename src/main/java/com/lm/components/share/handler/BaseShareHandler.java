/*
 * Builds share intents that hand files or text to one target app, chosen by subclasses through
 * getPackageName and an optional getComponentName. Image, image-file and video shares all run
 * shareFile with a MIME wildcard. shareFile turns the path into a Uri, picks a single or multiple
 * send, adds title and subtitle extras, and opens a chooser. Text shares send only the jump URL.
 */
package com.lm.components.share.handler;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.lm.components.share.pojo.ShareManager;
import com.lm.components.share.pojo.ShareParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseShareHandler implements ShareHandler {

    /**
     * Read once when the class is initialized, so ShareManager must have its authority configured
     * before any handler subclass is first used.
     */
    private final static String AUTHORITY = ShareManager.getInstance().getFileProviderAuthority();

    @Override
    public void shareImage(ShareParams params) {
        shareFile(params, "image/*");
    }

    @Override
    public void shareVideo(ShareParams params) {
        shareFile(params, "video/*");
    }

    @Override
    public void shareText(ShareParams params) {
        // Nothing happens when the activity is null or the jump URL is empty; unlike shareFile,
        // both package and component are set when a component exists, and the chooser comes from
        // Intent.createChooser directly, so overriding createChooser does not change text shares.
        Context activity = params.getActivity();
        if (activity == null) {
            return;
        }
        String jumpUrl = params.getJumpUrl();
        if (!TextUtils.isEmpty(jumpUrl)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(getPackageName());
            intent.putExtra(Intent.EXTRA_TEXT, params.getJumpUrl());

            ComponentName componentName = getComponentName();
            if (componentName != null) {
                intent.setComponent(componentName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(Intent.createChooser(intent, "Share to"));
        }
    }

    @Override
    public void shareImageFile(ShareParams params) {
        shareFile(params, "image/*");
    }

    /**
     * 适用于分享时弹出选择应用程序的Chooser
     */
    protected Intent createChooser(Intent intent) {
        return Intent.createChooser(intent, "Share to");
    }

    /**
     * A title is written both as EXTRA_TEXT and under the Kdescription key; an empty title or
     * subtitle adds nothing.
     */
    private void addExtras(Intent intent, ShareParams params) {
        if (!TextUtils.isEmpty(params.getTitle())) {
            intent.putExtra(Intent.EXTRA_TEXT, params.getTitle());
            intent.putExtra("Kdescription", params.getTitle());
        }

        if (!TextUtils.isEmpty(params.getSubtitle())) {
            intent.putExtra(Intent.EXTRA_SUBJECT, params.getSubtitle());
        }
    }

    private void shareFile(ShareParams params, String type) {
        Context activity = params.getActivity();
        if (activity == null) {
            return;
        }
        String filePath = params.getFilePath();
        ArrayList<Uri> imageUris = toUri(activity, filePath);
        // A missing file is skipped in toUris, so a path to a nonexistent file ends the share
        // silently here.
        if (imageUris == null || imageUris.isEmpty()) {
            return;
        }

        Intent intent = new Intent();
        intent.setType(type);
        if (imageUris.size() > 1) {
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        } else {
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUris.get(0));
        }

        // 当分享文件时，需要赋予临时的Uri的读权限，分享结束后可能就会撤销这个Uri的读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // An explicit component takes precedence, and the package restriction is then not set.
        ComponentName componentName = getComponentName();
        if (componentName != null) {
            intent.setComponent(componentName);
        } else {
            intent.setPackage(getPackageName());
        }
        addExtras(intent, params);
        intent = createChooser(intent);
        activity.startActivity(intent);
    }

    // 根据当前的版本来做不同的返回值
    private ArrayList<Uri> toUris(Context context, List<String> imagePaths) {
        // Returns null for a null or empty list and an empty list when no path exists on disk;
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        if (imagePaths == null || imagePaths.isEmpty()) {
            return null;
        }
        ArrayList<Uri> imageUris = new ArrayList<>(imagePaths.size());
        for (String path : imagePaths) {
            File file = new File(path);
            if (file.exists()) {
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, AUTHORITY, file);
                } else {
                    uri = Uri.fromFile(file);
                }
                imageUris.add(uri);
            }
        }
        return imageUris;
    }

    // 根据当前的版本来做不同的返回值
    private ArrayList<Uri> toUri(Context context, String path) {
        // Wraps one path in a list; a null path makes new File throw NullPointerException.
        List<String> imagePaths = new ArrayList<String>();
        imagePaths.add(path);
        return toUris(context, imagePaths);
    }

    protected abstract String getPackageName();

    /**
     * Default null means shares target the app by package alone.
     */
    protected ComponentName getComponentName() {
        return null;
    }
}
