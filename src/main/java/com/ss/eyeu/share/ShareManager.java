package com.ss.eyeu.share;

import android.app.Activity;
import android.content.Intent;

import com.ss.eyeu.share.core.SocializeMedia;
import com.ss.eyeu.share.core.handler.base.ShareHandler;

/**
 * Hands out the share handler of a platform and passes the platform app's result back to it. One
 * handler is current at a time; release drops it when its screen goes.
 */
public class ShareManager {
    private static final ShareManager instance = new ShareManager();

    private ShareHandler current;

    public static ShareManager getInstance() {
        return instance;
    }

    public ShareHandler getHandler(Activity activity, SocializeMedia media) {
        if (activity == null || media == null) {
            return null;
        }
        current = new ShareHandler(activity, media);
        return current;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (current != null) {
            current.onActivityResult(requestCode, resultCode);
        }
    }

    public void release() {
        current = null;
    }
}
