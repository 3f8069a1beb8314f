/*
 * Supplies the base share handler with a target package id and a fixed activity in that package,
 * built from getPackageName so the two always agree.
 */
package com.lm.components.share.line;

import android.content.ComponentName;

import com.lm.components.share.handler.BaseShareHandler;

public class LineShareHandler extends BaseShareHandler {
    @Override
    protected String getPackageName() {
        return "jp.naver.line.android";
    }

    @Override
    protected ComponentName getComponentName() {
        return new ComponentName(getPackageName(), "jp.naver.line.android.activity.selectchat.SelectChatActivityLaunchActivity");
    }
}
