/* Stand-in for the maya network service SDK: the common request params a host supplies. */
package com.android.maya_faceu_android.net;

import android.content.Context;

import java.util.Map;

public interface NetworkParamsService {

    Map<String, String> getNetworkParams(Context context);
}
