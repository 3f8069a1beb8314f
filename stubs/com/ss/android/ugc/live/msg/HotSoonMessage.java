// Stand-in for the HotSoon open SDK (not served): message carrying one media object.
package com.ss.android.ugc.live.msg;

public class HotSoonMessage {
    private Object mediaObject;

    public void setMediaObject(Object mediaObject) {
        this.mediaObject = mediaObject;
    }

    public Object getMediaObject() {
        return mediaObject;
    }
}
