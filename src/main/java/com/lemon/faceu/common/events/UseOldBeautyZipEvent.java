/*
 * UI event carrying two flags, useOldZip and forceDownload, both false until the sender sets them.
 */
package com.lemon.faceu.common.events;

import com.lm.components.thread.event.Event;

public class UseOldBeautyZipEvent extends Event {
    public boolean useOldZip;
    public boolean forceDownload;

    public UseOldBeautyZipEvent() {
        id = "UseOldBeautyZipEvent";
        eventType = EventType.UI;
    }
}
