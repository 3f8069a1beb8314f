/*
 * Event carrying an Activity reference and an integer authType, both assigned by the sender after
 * construction.
 */
package com.lemon.faceu.common.events;

import android.app.Activity;

import com.lm.components.thread.event.Event;

/**
 * FileDes: 微博授权启动事件
 */
public class WeiboAuthStartEvent extends Event {
    public Activity activity;
    public int authType;

    public WeiboAuthStartEvent() {
        id = "WeiboAuthStartEvent";
    }
}
