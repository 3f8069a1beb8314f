/*
 * Sets up the base share handler to target the Weibo app package with no explicit component, and
 * returns the share intent itself from createChooser rather than wrapping it.
 */
package com.lm.components.share.weibo;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.handler.BaseShareHandler;

public class WeiboSystemShare extends BaseShareHandler {
    @Override
    protected ComponentName getComponentName() {
        return null;
    }

    @Override
    protected String getPackageName() {
        return "com.sina.weibo";
    }

    @Override
    protected Intent createChooser(Intent shareIntent) {
        return shareIntent;
    }
}
