/*
 * Same shape as QQMobileShare but aimed at the Qzone app's publish activity; createChooser hands
 * back the given intent as is, without wrapping it.
 */
package com.lm.components.share.qq;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.handler.BaseShareHandler;

class QZonePublishShare extends BaseShareHandler {
    @Override
    protected ComponentName getComponentName() {
        return new ComponentName("com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
    }

    @Override
    protected String getPackageName() {
        return "com.qzone";
    }

    @Override
    protected Intent createChooser(Intent intent) {
        return intent;
    }
}
