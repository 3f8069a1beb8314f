package com.ss.eyeu.share.core.handler.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.ss.eyeu.share.ShareListener;
import com.ss.eyeu.share.core.SocializeMedia;
import com.ss.eyeu.share.core.shareparam.BaseShareParam;
import com.ss.eyeu.share.core.shareparam.ShareImage;
import com.ss.eyeu.share.core.shareparam.ShareParamGif;
import com.ss.eyeu.share.core.shareparam.ShareParamImage;
import com.ss.eyeu.share.core.shareparam.ShareParamVideo;

import java.io.File;

/**
 * Shares to one platform by handing a send intent to the platform's app: the title, text and link,
 * with the image (or the video's thumbnail, or the gif) attached. The app's answer comes back
 * through ShareManager.onActivityResult.
 */
public class ShareHandler {
    public static final int REQUEST_CODE = 0x5348;
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_NO_APP = -1;

    private final Activity activity;
    private final SocializeMedia media;
    private ShareListener listener;

    public ShareHandler(Activity activity, SocializeMedia media) {
        this.activity = activity;
        this.media = media;
    }

    public SocializeMedia getMedia() {
        return media;
    }

    public void share(BaseShareParam param, ShareListener listener) {
        this.listener = listener;
        if (listener != null) {
            listener.onStart(media);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{param.getTitle(), param.getContent(), param.getTargetUrl()}) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(media.getPackageName());
        intent.putExtra(Intent.EXTRA_SUBJECT, param.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        File file = fileOf(param);
        if (file != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, "com.ss.android.eyeu.provider", file) : Uri.fromFile(file));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (RuntimeException e) {
            // no app of that platform
            if (listener != null) {
                listener.onError(media, CODE_NO_APP, e);
            }
        }
    }

    /**
     * Tells the listener how the platform's app ended: RESULT_OK is a success, anything else a
     * cancel. Returns whether the result was this handler's.
     */
    public boolean onActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onSuccess(media, CODE_SUCCESS);
        } else {
            listener.onCancel(media);
        }
        return true;
    }

    private static File fileOf(BaseShareParam param) {
        ShareImage image = null;
        if (param instanceof ShareParamImage) {
            image = ((ShareParamImage) param).getImage();
        } else if (param instanceof ShareParamVideo && ((ShareParamVideo) param).getVideo() != null) {
            image = ((ShareParamVideo) param).getVideo().getThumb();
        } else if (param instanceof ShareParamGif && ((ShareParamGif) param).getGif() != null) {
            return ((ShareParamGif) param).getGif().getLocalFile();
        }
        return image == null ? null : image.getLocalFile();
    }
}
