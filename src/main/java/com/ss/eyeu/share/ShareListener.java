package com.ss.eyeu.share;

import com.ss.eyeu.share.core.SocializeMedia;

/**
 * Hears how a share goes. onSuccess has a default that does nothing, so a listener may leave it out.
 */
public interface ShareListener {
    void onStart(SocializeMedia plateform);

    void onProgress(SocializeMedia plateform, int progress);

    default void onSuccess(SocializeMedia plateform, int code) {
    }

    void onError(SocializeMedia plateform, int stcode, Throwable error);

    void onCancel(SocializeMedia plateform);
}
