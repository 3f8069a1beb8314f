/*
 * Points the base handler at the QQ app: the component and package name identify the target
 * activity, and createChooser returns the intent unchanged rather than wrapping it.
 */
package com.lm.components.share.qq;

import android.content.ComponentName;
import android.content.Intent;

import com.lm.components.share.handler.BaseShareHandler;

class QQMobileShare extends BaseShareHandler {
    @Override
    protected ComponentName getComponentName() {
        return new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
    }

    @Override
    protected String getPackageName() {
        return "com.tencent.mobileqq";
    }

    @Override
    protected Intent createChooser(Intent intent) {
        return intent;
    }
}
