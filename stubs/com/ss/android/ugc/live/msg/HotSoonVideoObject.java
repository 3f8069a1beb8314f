// Stand-in for the HotSoon open SDK (not served): a local video to share.
package com.ss.android.ugc.live.msg;

public class HotSoonVideoObject {
    public String videoPath;
}
