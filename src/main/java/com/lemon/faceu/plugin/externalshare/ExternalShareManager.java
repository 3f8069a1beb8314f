/*
 * Lazily created singleton that, once init has subscribed it, answers each WeiboAuthStartEvent on
 * the bus by starting authorization with the event's activity and auth type.
 */
package com.lemon.faceu.plugin.externalshare;

import com.lemon.faceu.common.events.WeiboAuthStartEvent;
import com.lemon.faceu.plugin.externalshare.weibo.WeiboAuthHelper;
import com.lm.components.thread.event.Event;
import com.lm.components.thread.event.EventBus;
import com.lm.components.thread.event.EventListener;

public class ExternalShareManager {
    public static ExternalShareManager getInstance() {
        if (null == instance) {
            instance = new ExternalShareManager();
        }

        return instance;
    }

    private ExternalShareManager() {

    }
    private EventListener weiboAuthListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The cast assumes only WeiboAuthStartEvent objects arrive under this subscription
            // key.
            WeiboAuthStartEvent weiboAuthStartEvent = (WeiboAuthStartEvent)event;
            WeiboAuthHelper.startAuth(weiboAuthStartEvent.activity, weiboAuthStartEvent.authType);
        }
    };

    /**
     * Nothing is handled until this runs, so it must be called before such events are posted.
     */
    public void init() {
        EventBus.getInstance().subscribe("WeiboAuthStartEvent", weiboAuthListener);
    }

    private static ExternalShareManager instance = null;
}
