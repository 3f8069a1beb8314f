/* Stand-in for the push SDK (not served): what the host app tells the SDK about itself. */
package com.ss.android.pushmanager;

import android.content.Context;

public interface IMessageContext {

    Context getContext();

    int getAid();

    String getAppName();

    String getTweakedChannel();

    String getVersion();

    int getVersionCode();
}
