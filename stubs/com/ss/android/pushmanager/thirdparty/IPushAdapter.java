/* Stand-in for the push SDK's vendor channel adapter type (not served): what each vendor's push
 * adapter answers for its push type. */
package com.ss.android.pushmanager.thirdparty;

import android.content.Context;

public interface IPushAdapter {

    boolean isPushAvailable(Context context, int pushType);

    void registerPush(Context context, int pushType);

    void setAlias(Context context, String alias, int pushType);

    void unregisterPush(Context context, int pushType);

    void trackPush(Context context, int pushType, Object object);
}
