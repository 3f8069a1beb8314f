/*
 * Gives share callers a ShareListener whose four callbacks all do nothing. onError and onCancel
 * are final, so subclasses can override only onStart and onProgress.
 */
package com.ss.android.eyeu.common.util;

import com.ss.eyeu.share.ShareListener;
import com.ss.eyeu.share.core.SocializeMedia;

public class ShareCallbackAdapter implements ShareListener {

    @Override
    public void onStart(SocializeMedia plateform) {

    }

    @Override
    public void onProgress(SocializeMedia plateform, int progress) {

    }

    @Override
    public final void onError(SocializeMedia plateform, int stcode, Throwable error) {

    }

    @Override
    public final void onCancel(SocializeMedia plateform) {

    }
}
