// Stand-in for the HotSoon open SDK (not served): error codes of a share request
// (-1 not installed, -2 version too low, -6 bad request).
package com.ss.android.ugc.live.module;

public interface RequestErrrorCallback {
    void errorCall(int errReqCode);
}
