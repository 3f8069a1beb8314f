package com.ss.android.eyeu.common.helper;

import com.ss.eyeu.share.ShareListener;
import com.ss.eyeu.share.core.SocializeMedia;

/** A share listener that does nothing, so a screen overrides only what it needs. */
public class ShareListenerAdapter implements ShareListener {
    @Override
    public void onStart(SocializeMedia platform) {
    }

    @Override
    public void onProgress(SocializeMedia platform, int progress) {
    }

    @Override
    public void onError(SocializeMedia platform, int stCode, Throwable error) {
    }

    @Override
    public void onCancel(SocializeMedia platform) {
    }
}
