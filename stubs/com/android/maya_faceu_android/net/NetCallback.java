/* Stand-in for the maya network service SDK: handle of a request in flight. */
package com.android.maya_faceu_android.net;

public interface NetCallback {

    void cancel();
}
