/*
 * Event carrying the authCode string, assigned by the sender after construction.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

/**
 * FileDes: 微博授权返回事件
 */
public class WeiboAuthResultEvent extends Event {
    public String authCode;

    public WeiboAuthResultEvent() {
        id = "WeiboAuthResultEvent";
    }
}
